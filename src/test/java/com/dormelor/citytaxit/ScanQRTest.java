/*
 * Tests the bay scanning screen against a local server, where bay 3 has two places and bay 4 has
 * none. A code comes either from the in-app barcode capture activity or from an external QR
 * scanner app. The screen turns it into a bay number and asks the server for a turn. A free bay
 * stores the bay and turn in preferences and shows the turn, and a full bay shows the no-places
 * dialog. An unknown bay, plain text, an out-of-range number or an empty result each show the
 * scan-failed text.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.AppHelper;
import app.res.ResourceIds;
import app.res.StringIds;
import backend.DispatchServer;
import backend.MallEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ScanQRTest {
    private DispatchServer server;
    private ScanQR screen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The driver's token is set on the server and in preferences so that the mall request is
        // authorized.
        server.drivers.get("1020304050").token = "tok-mall";
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", "tok-mall");
        MallEndpoints.places.put("3", 2);
        MallEndpoints.places.put("4", 0);
        screen = Robolectric.buildActivity(ScanQR.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String result() {
        return ((TextView) screen.findViewById(ResourceIds.resultText)).getText().toString();
    }

    private void dialogSaying(int text) {
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && StandIn.withText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(text)) != null);
    }

    @Test
    public void aScannedBayCodeGetsATurn() {
        screen.findViewById(ResourceIds.barcodeButton).performClick();
        // The barcode button starts BarcodeCaptureActivity for a result. The screen reads the
        // "Barcode" extra even though the result code here is 0.
        Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("barcode.BarcodeCaptureActivity", scan.getComponent().getClassName());
        // 3 * 101229 = 303687, written in the code's letters
        shadowOf(screen).receiveResult(scan, 0, new Intent().putExtra("Barcode", new Barcode("CJCFHG")));
        dialogSaying(StringIds.placesAvailableMessage);
        assertEquals(screen.getString(StringIds.turnLabel) + " 1", result());
        // The first turn in bay 3 is stored as the strings "3" and "1".
        assertEquals("3", StandIn.pref("bay"));
        assertEquals("1", StandIn.pref("mall_turn"));
    }

    @Test
    public void theQrAppsCodeFullAndUnknownBaysAndAnEmptyScan() {
        screen.findViewById(ResourceIds.qrScanButton).performClick();
        Intent qr = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The QR button hands off to an external scanner through the zxing SCAN action, whose
        // answer comes in the SCAN_RESULT extra.
        assertEquals("com.google.zxing.client.android.SCAN", qr.getAction());
        // 4 * 101229 = 404916
        shadowOf(screen).receiveResult(qr, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "djdiaf"));
        dialogSaying(StringIds.noPlacesMessage);
        // The full-bay answer still leaves mall_turn at "1".
        assertEquals("1", StandIn.pref("mall_turn"));

        // 9 * 101229 = 911061: no such bay
        shadowOf(screen).receiveResult(qr, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "iaajfa"));
        StandIn.until(() -> result().equals(screen.getString(StringIds.scanFailedMessage)));
        // An unknown bay clears the stored turn to "".
        assertEquals("", StandIn.pref("mall_turn"));

        // an ordinary QR text and a number past int range are failed scans
        ((TextView) screen.findViewById(ResourceIds.resultText)).setText("");
        // resultText was emptied first, so the scan-failed text must be written anew by this scan.
        shadowOf(screen).receiveResult(qr, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hola"));
        assertEquals(screen.getString(StringIds.scanFailedMessage), result());
        screen.findViewById(ResourceIds.barcodeButton).performClick();
        ((TextView) screen.findViewById(ResourceIds.resultText)).setText("");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 0,
                new Intent().putExtra("Barcode", new Barcode("aaaaaaaaaaa")));
        assertEquals(screen.getString(StringIds.scanFailedMessage), result());

        screen.findViewById(ResourceIds.barcodeButton).performClick();
        ((TextView) screen.findViewById(ResourceIds.resultText)).setText("");
        // A null data intent counts as an empty scan and also yields the scan-failed text.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(screen.getString(StringIds.scanFailedMessage), result());
    }
}
