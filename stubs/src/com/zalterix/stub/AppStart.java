package com.zalterix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a device would (see Host), with the stub API server on its default port, and
 * prints the launcher's screen: each visible view's class, id name and text, then the activities
 * and dialogs that opened and the app's log. Not part of the test run; see the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStubServer server = Host.start(ApiStubServer.DEFAULT_PORT);
        try {
            Host.setWifi(true);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Host.runFor(3000);
            print(activity.getWindow().getDecorView(), "");
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("activity started: " + i.getComponent().getClassName());
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                System.out.println("dialog " + (dialog.isShowing() ? "showing" : "closed") + ": " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), "  ");
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.matches("zalterix|LoggingService|StatisticsService")) {
                    System.out.println("log " + item.tag + ": " + item.msg);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // an id with no name
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
