/*
 * Runs the app's first screens as a JUnit test started from main, printing what each one shows.
 * launch starts the server through StandIn and opens WelcomeSign, then hands the intent its button
 * starts to Inicio. It logs in as the first driver the server holds and builds Principal from the
 * intent Inicio starts. show and dump print each activity's title and then the visible TextView
 * tree.
 */
package com.dormelor.citytaxit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ResourceIds;
import backend.DispatchServer;

/**
 * Starts the app outside the test suite (surefire skips this class: its name does not end in
 * Test): the backend stand-in on 127.0.0.1, the base-URL settings pointed at it, then WelcomeSign,
 * its button, and a login with the stand-in's driver, printing what each screen shows.
 *   mvn -q test-compile exec:exec@launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * JUnitCore runs launch under the class's Robolectric runner. The process exits with 0 on
     * success and 1 otherwise, after printing each failure's stack trace to stderr.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        DispatchServer server = StandIn.start();
        System.out.println("backend stand-in at " + server.baseUrl());
        WelcomeSign welcome = Robolectric.buildActivity(WelcomeSign.class).setup().get();
        show(welcome);

        welcome.findViewById(ResourceIds.J7).performClick();
        // The intent WelcomeSign starts is passed to buildActivity below, so Inicio receives
        // whatever extras the button put on it.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Granted before Inicio is built, as in InicioTest.open, so the activity starts with
        // location and notifications allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        Inicio inicio = Robolectric.buildActivity(Inicio.class, next).setup().get();
        show(inicio);

        // Takes whichever driver id the drivers map returns first.
        String driverId = server.drivers.keySet().iterator().next();
        System.out.println("> login as " + driverId);
        ((TextView) inicio.findViewById(ResourceIds.driver_id_input)).setText(driverId);
        inicio.findViewById(R.id.login_button).performClick();
        StandIn.until(() -> shadowOf(inicio).peekNextStartedActivity() != null);
        Principal principal = Robolectric.buildActivity(Principal.class, shadowOf(inicio).getNextStartedActivity()).setup().get();
        show(principal);
        server.stop();
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        dump(activity.getWindow().getDecorView(), "  ");
    }

    private static void dump(View view, String indent) {
        // Returning here for a hidden view also skips all of its children, so a hidden layout
        // prints nothing below it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // For an EditText, the hint is printed in parentheses after the text, so an empty
            // field still shows what it asks for.
            String hint = view instanceof EditText && text.getHint() != null ? " (" + text.getHint() + ")" : "";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
        }
        if (view instanceof ViewGroup) {
            // Children are printed with the same indent, so the output is a flat list in layout
            // order rather than an indented tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
