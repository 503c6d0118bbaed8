/*
 * Tests the incident report screen against a local server. describe() picks a report type by
 * spinner position, types a description and submits. waitForDialog polls until the newest dialog
 * contains the given string. The first test picks a gallery photo and checks the multipart body of
 * POST /alert, the form reset and a second report without the photo. The second test checks that
 * an empty description is not sent and that an unreachable server gets the failure dialog.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.AppHelper;
import backend.DispatchServer;

@RunWith(RobolectricTestRunner.class)
public class ReportEventTest {
    private DispatchServer server;
    private ReportEvent screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        screen = Robolectric.buildActivity(ReportEvent.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void describe(int type, String description) {
        ((Spinner) screen.findViewById(R.id.reportTypeSpinner)).setSelection(type);
        ((TextView) screen.findViewById(R.id.descriptionInput)).setText(description);
        screen.findViewById(R.id.submitButton).performClick();
    }

    private void waitForDialog(int message) {
        // Looks through the whole decor view of the latest dialog, because the message may sit in
        // any of its text views.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && StandIn.withText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(message)) != null);
    }

    @Test
    public void aReportWithAPhotoFromTheGalleryIsPosted() throws Exception {
        List<String> received = new ArrayList<>();
        // The body is decoded as ISO-8859-1, which maps each byte to one character, so the binary
        // PNG part does not disturb searching the text parts. The handler answers 204 with no
        // body.
        server.on("POST /alert", call -> {
            received.add(new String(call.body, StandardCharsets.ISO_8859_1));
            call.status = 204;
            return null;
        });
        // A real 8x8 PNG is written so that the screen has a readable image at the returned URI.
        File photo = File.createTempFile("report", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.addPhotoButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.galleryButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The screen starts the gallery picker with request code 827. receiveResult hands back
        // RESULT_OK with the file's URI as the picker's answer.
        assertEquals(827, pick.requestCode);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        describe(1, "Vidrio roto");
        waitForDialog(R.string.reportSentMessage);
        assertEquals(1, received.size());
        String body = received.get(0);
        // Spinner position 1 is sent as type "Robo". Each form value is framed by CRLF in the
        // multipart body.
        assertTrue(body, body.contains("name=\"type\"") && body.contains("\r\nRobo\r\n"));
        assertTrue(body, body.contains("\r\nVidrio roto\r\n"));
        assertTrue(body, body.contains("name=\"photo\"; filename=\"" + photo.getName() + "\""));
        // the form starts over
        assertEquals("", ((TextView) screen.findViewById(R.id.descriptionInput)).getText().toString());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.reportTypeSpinner)).getSelectedItemPosition());
        // the next report, without a photo chosen, carries none
        describe(0, "Choque leve");
        StandIn.until(() -> received.size() == 2);
        // The second body must not mention the photo's file name, so the chosen photo is dropped
        // after a send.
        assertTrue(received.get(1), !received.get(1).contains(photo.getName()));
    }

    @Test
    public void anEmptyDescriptionIsNotSentAndAFailedPostIsReported() throws Exception {
        describe(0, "");
        assertEquals(screen.getString(R.string.missingDescriptionMessage), ShadowToast.getTextOfLatestToast());
        // Nothing reached the server's alert list.
        assertEquals(0, server.dispatch.alerts.size());

        // Binding port 0 takes a free port, and closing the socket at the end of the block leaves
        // it refusing connections. Storing it as url_pagos sends the next report there.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            new AppHelper().persistValue(screen, "url_pagos", "http://127.0.0.1:" + closed.getLocalPort());
        }
        describe(0, "Choque leve");
        waitForDialog(R.string.reportFailedMessage);
        // The failed post added nothing to the server's alerts.
        assertEquals(Arrays.asList(), server.dispatch.alerts);
    }
}
