package com.selvavex.sopaletras2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's screen for a SurfaceView: its holder gives a Canvas over a Bitmap of the view's
 * size once the view has one, and null before, as a phone's holder does before its surface exists.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView
{
    @RealObject
    private SurfaceView realView;
    private final Holder holder = new Holder();
    private Bitmap frame = null;
    private boolean created = false;


    /**
     * As a phone does: surfaceCreated once the view has a size, then surfaceChanged with each new
     * size.
     */
    @Implementation
    protected void onAttachedToWindow()
    {
        realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                int width = right - left;
                int height = bottom - top;

                if ((width > 0) && (height > 0) && ((width != oldRight - oldLeft) || (height != oldBottom - oldTop)))
                {
                    if (!created)
                    {
                        created = true;
                        for (SurfaceHolder.Callback callback : holder.getCallbacks())
                        {
                            callback.surfaceCreated(holder);
                        }
                    }
                    holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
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
