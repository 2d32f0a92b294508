/*
 * Runs the real game for a set span of wall-clock time and saves what it drew. setup() brings
 * MainActivity to resumed, then a loop pairs a real 50 ms sleep with moving the main looper's
 * clock on by 50 ms, so other threads get time and delayed messages come due. Each pass takes at
 * most one started intent and reports a newly shown latest dialog. At the end the GameView's
 * SurfaceView shadow, cast to ShadowScreen, supplies the bitmap that is written out.
 */
package com.selvavex.sopaletras2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts MainActivity under Robolectric as a phone would, runs the main looper for some seconds of
 * real time, writes the last frame of the board to target/screen.png and prints each activity
 * the app started and each dialog it showed. It asserts nothing.
 *
 * Run: mvn test -Dtest=Launch (-Dlaunch.seconds=N, -Dmypubli.url=..., -Dparse.data=...)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
    @Test
    public void launch() throws Exception
    {
        // Defaults to 12 seconds; a value that isn't a number throws NumberFormatException before
        // the activity is built.
        long seconds = Long.parseLong(System.getProperty("launch.seconds", "12"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper looper = Shadows.shadowOf(activity.getMainLooper());
        Dialog lastDialog = null;

        // The deadline is on wall-clock time, so with the default the loop stops after 12000 ms,
        // at most about 240 passes of at least 50 ms each.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end)
        {
            // The real sleep lets threads outside the looper run, and idleFor then advances the
            // paused looper's clock by the same 50 ms so their posted results and timed posts are
            // handled.
            Thread.sleep(50);
            looper.idleFor(Duration.ofMillis(50));

            // getNextStartedActivity removes what it returns, so each start prints once; if
            // several start in one pass, the rest print on later passes.
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            if (started != null)
            {
                System.out.println("Started: " + started);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only the latest dialog is seen and is compared by identity, so a dialog replaced
            // within the same 50 ms pass is never printed.
            if ((dialog != null) && (dialog != lastDialog))
            {
                lastDialog = dialog;
                System.out.println("Dialog: " + dialog + " " + Shadows.shadowOf(dialog).getTitle());
            }
        }

        GameView gameView = (GameView) ((ViewGroup) activity.findViewById(R.id.gameSurface)).getChildAt(0);
        // The frame is null until the view has locked a canvas, and compress would then throw
        // NullPointerException.
        Bitmap frame = ((ShadowScreen) Shadow.extract(gameView)).getFrame();
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath() + " (" + frame.getWidth() + "x" + frame.getHeight() + ")");
        controller.pause().stop().destroy();
    }
}
