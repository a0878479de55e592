/*
 * Runs from the command line as a Robolectric test. It invokes one bridge action, named by the
 * invoke property with the JSON in args, and lets the main looper run for three seconds. It then
 * prints the callbacks, the latest toast and dialog, and every started activity and service.
 */
package com.zenmetix.cg.zjgzhcg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (see README): launches MainActivity, invokes one bridge action with
 * -Dinvoke=ACTION -Dargs='{JSON}', runs the main looper, and prints what the callback received
 * and what the app showed or started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        JsSide js = new JsSide();
        String action = System.getProperty("invoke", "showinfo");
        // The defaults are showinfo with {"info":"你好"}.
        String args = System.getProperty("args", "{\"info\":\"你好\"}");
        System.out.println("invoke " + action + " " + args);
        js.invoke(action, args);
        // A fixed three-second window, idling every 20 ms, lets posted and background work finish;
        // anything slower than that is not reported.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            JsSide.idle();
            Thread.sleep(20);
        }
        for (Object answer : js.answers) {
            System.out.println("callback: " + answer);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            StringBuilder texts = new StringBuilder();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            // (closed) marks a dialog that was shown and has already been dismissed.
            System.out.println("dialog" + (dialog.isShowing() ? "" : " (closed)") + ":" + texts);
        }
        // getNextStartedActivity removes each intent it returns, so the loop prints every start
        // once, in order.
        for (Intent intent; (intent = shadowOf(js.activity).getNextStartedActivity()) != null; ) {
            System.out.println("started activity: " + intent);
        }
        for (Intent intent; (intent = shadowOf(js.activity).getNextStartedService()) != null; ) {
            System.out.println("started service: " + intent);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Only visible TextViews count; buttons are TextViews, so dialog button labels appear too,
        // and the walk goes depth-first in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
