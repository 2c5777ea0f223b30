/*
 * Drives the app from SplashActivity in 100 ms steps of Robolectric's main-looper clock and prints
 * a block whenever the current screen or its showing dialog changes. Each step takes a snapshot of
 * the screen class and its visible texts. It then follows the next started activity intent,
 * launching it when the intent names a component, and then advances the looper. The server field
 * and the launch helper are inherited from ScreenTestBase.
 */
package com.syvonex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The start command (see README): launches SplashActivity against the stand-in server and prints
 * each screen the app moves to, with its visible texts, for -Dstart.seconds of the app's clock.
 * Not a test of its own: its name keeps it out of the test run.
 */
public class StartApp extends ScreenTestBase {

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server: " + server.baseUrl());
        // Ten steps make one second of looper time, so the default of 20 seconds gives 200 steps
        // and -Dstart.seconds=5 gives 50.
        long steps = Long.getLong("start.seconds", 20) * 10;
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String shown = "";
        for (long step = 0; step < steps; step++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The snapshot differs from the last one only when the screen, a showing dialog or a
            // visible text changes, so only transitions are printed.
            String now = "screen " + current.getClass().getName() + texts(current.getWindow().getDecorView())
                    + (dialog != null && dialog.isShowing() ? "\n  dialog" + texts(dialog.getWindow().getDecorView()) : "");
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            // getNextStartedActivity removes the intent it returns, so each start is handled once;
            // an intent without a component, such as a view action, is only reported.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = launch(next);
            } else if (next != null) {
                System.out.println("opens " + next.getAction() + " " + next.getDataString());
            }
            // Moves the virtual clock on so posted delays run; the short real sleep lets work on
            // other threads progress between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Gathers visible TextView texts depth-first, one indented line each with inner line breaks
     * turned into spaces; hidden branches and empty texts add nothing, and a TextView's children
     * are never searched.
     */
    private static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() == 0 ? "" : "\n    | " + text.toString().replace("\n", " ");
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
