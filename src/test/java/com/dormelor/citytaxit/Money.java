package com.dormelor.citytaxit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import app.model.AppHelper;
import backend.DispatchServer;

/** Helpers of the money screens' tests: a signed-in driver on the stand-in, layout, dialogs. */
final class Money {
    static DispatchServer start() throws IOException {
        DispatchServer server = StandIn.start();
        server.drivers.get("1020304050").token = "t-1";
        set("token", "t-1");
        set("cedula", "1020304050");
        return server;
    }

    static void set(String key, String value) {
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), key, value);
    }

    /** Lays the screen out at a phone's size, so lists make their rows and spinners report. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        StandIn.until(() -> true);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the latest alert dialog, or null when none is showing. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null
                : String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }

    /** Clicks the view showing this text in the latest plain dialog. */
    static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandIn.withText(dialog.getWindow().getDecorView(), text).performClick();
    }
}
