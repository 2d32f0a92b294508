package com.selvavex.sopaletras2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's screen for a SurfaceView: its holder gives a Canvas over a Bitmap of the view's
 * size once the view has one, and null before, as a phone's holder does before its surface exists.
 * Once the view has its size the holder's callbacks hear of the surface.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView
{
    @RealObject
    private SurfaceView realView;
    private final Holder holder = new Holder();
    private Bitmap frame = null;


    /**
     * As a phone does once the view has its size: surfaceCreated, then surfaceChanged.
     */
    @Implementation
    protected void onAttachedToWindow()
    {
        realView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if ((realView.getWidth() > 0) && (realView.getHeight() > 0))
                {
                    for (SurfaceHolder.Callback callback : holder.getCallbacks())
                    {
                        callback.surfaceCreated(holder);
                    }
                    holder.emitSurfaceChanged(PixelFormat.RGBA_8888, realView.getWidth(), realView.getHeight());
                }
            }
        });
    }


    @Implementation
    protected SurfaceHolder getHolder()
    {
        return holder;
    }


    /**
     * The last frame drawn, null while none.
     */
    public Bitmap getFrame()
    {
        return frame;
    }


    private class Holder extends FakeSurfaceHolder
    {
        @Override
        public Canvas lockCanvas()
        {
            int width = realView.getWidth();
            int height = realView.getHeight();

            if ((width == 0) || (height == 0))
            {
                return null;
            }
            if ((frame == null) || (frame.getWidth() != width) || (frame.getHeight() != height))
            {
                frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(frame);
        }


        @Override
        public void unlockCanvasAndPost(Canvas canvas)
        {
        }
    }
}
