package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.model.AppHelper;
import app.res.ResourceIds;
import backend.DispatchServer;
import backend.SignUpEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SignUpLiteTest {
    private DispatchServer server;
    private SignUpLite screen;

    @Before
    public void setUp() throws Exception {
        // StandIn.start points every base-URL preference at the new server, so it has to run
        // before the activity is built and reads those settings.
        server = StandIn.start();
        FakeCamera.install();
        // Granted up front so photo buttons go straight to capture; the permission test denies it
        // again inside its own body.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the number ValidatePhone hands back
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "temp_all", "+573005556677");
        // setup() runs create, start and resume, so the phone number stored just above is already
        // on screen when each test begins, as the first assertion checks.
        screen = Robolectric.buildActivity(SignUpLite.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test starts its own server in setUp, so each one is stopped here.
        server.stop();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private void fillPersonalData(String document) {
        type(R.id.document_number_input, document);
        type(R.id.name_input, "Ana");
        type(R.id.last_name_input, "Gómez");
        type(R.id.email_input, "ana@example.com");
        type(R.id.plaque_input, "XYZ987");
        type(R.id.address_input, "Calle 10 # 20-30");
    }

    /**
     * Opens the city search dialog, types a fragment, waits for suggestions, picks the first entry
     * and waits for the dialog to close. The first test shows the picked entry written as city,
     * province and country joined by " - ".
     */
    private void chooseCity(String typed) {
        screen.findViewById(R.id.location_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.search_text)).setText(typed);
        ListView list = dialog.findViewById(R.id.suggestion_list);
        // Suggestions arrive from the backend through the main looper, so clicking before the
        // adapter has rows would hit an empty list.
        StandIn.until(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StandIn.until(() -> !dialog.isShowing());
    }

    /**
     * The order matters: takePhotos labels each capture slot1 to slot6 by its index here, and the
     * first test maps those labels to the upload field names.
     */
    private static final int[] BUTTONS = {R.id.front_photo_button, R.id.document_front_button, R.id.document_revert_button,
            R.id.property_front_button, R.id.property_card_front_button, R.id.property_card_revert_button};

    private void takePhotos() throws Exception {
        for (int i = 0; i < BUTTONS.length; i++) {
            screen.findViewById(BUTTONS[i]).performClick();
            if (BUTTONS[i] == R.id.document_revert_button) { // camera or gallery: the gallery
                ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
            }
            // The label passed to the fake camera becomes the photo's bytes, which lets each
            // upload be matched back to the button that took it.
            FakeCamera.shoot(screen, "slot" + (i + 1));
        }
    }

    /**
     * Submitting first asks for confirmation, and the upload only starts after the ok button of
     * that dialog is clicked.
     */
    private void submit() {
        screen.findViewById(R.id.submit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
    }

    @Test
    public void aCompleteSignUpUploadsEachPhotoUnderItsNameAndShowsTheResult() throws Exception {
        assertEquals("+573005556677", ((TextView) screen.findViewById(R.id.phone_text)).getText().toString());
        fillPersonalData("99887766");
        chooseCity("medel");
        assertEquals("Medellín - Antioquia - Colombia", ((TextView) screen.findViewById(R.id.location_text)).getText().toString());
        takePhotos();
        submit();
        // The upload runs off the main thread; waiting until the screen finishes ensures the next
        // activity has been started and the preferences written.
        StandIn.until(() -> screen.isFinishing());

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignUpResult.class.getName(), next.getComponent().getClassName());
        // The stored phone number is emptied once the sign-up succeeds.
        assertEquals("", StandIn.pref("temp_all"));
        // applicants is static on SignUpEndpoints; the first value is the only applicant this test
        // submitted.
        SignUpEndpoints.Applicant applicant = SignUpEndpoints.applicants.values().iterator().next();
        JSONObject data = applicant.data;
        assertEquals("99887766", data.getString("document"));
        // No field sets the document type, so CC is what the screen sends without input.
        assertEquals("CC", data.getString("type_document"));
        assertEquals("+573005556677", data.getString("phone"));
        assertEquals("Antioquia", data.getString("province"));
        assertEquals("XYZ987", data.getString("lateral")); // an empty lateral takes the plate
        // Upload names follow the button order: the front photo button feeds photo_card and the
        // property front button feeds photo, so slot1 must arrive as photo_card and slot4 as
        // photo.
        String[] names = {"photo_card", "photo_document_front", "photo_document_revert", "photo",
                "photo_property_card_front", "photo_property_card_revert"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], "slot" + (i + 1), new String(applicant.documents.get(names[i]), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aMissingPhotoIsNamedAndAUsedDocumentIsRefused() throws Exception {
        fillPersonalData("1020304050");
        chooseCity("bogo");
        screen.findViewById(R.id.submit_button).performClick();
        // With fields and city set but no photos, submitting names the first missing one, the
        // front photo, in a toast.
        assertEquals(screen.getString(R.string.front_photo_required), ShadowToast.getTextOfLatestToast());

        takePhotos();
        submit();
        String used = screen.getString(R.string.error_user_alredy_used_document);
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null
                && StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), used) != null);
        assertTrue(SignUpEndpoints.applicants.isEmpty());
    }

    @Test
    public void theSlotTappedIsCapturedOnceTheCameraIsAllowed() throws Exception {
        // With the permission denied, the tap asks for it with request code 100 instead of opening
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.document_front_button).performClick();
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not answer permission requests by itself, so the test calls the
        // callback directly with a grant.
        screen.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        FakeCamera.shoot(screen, "document");
        // The test expects a showing dialog when the document front preview is tapped, taking that
        // as proof the capture went to the slot tapped before the prompt.
        screen.findViewById(R.id.document_front_view).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theResultScreenLeadsBackToTheSignUp() {
        // Built on its own, without going through the sign-up flow; its action view must start a
        // new sign-up and finish the result screen.
        SignUpResult result = Robolectric.buildActivity(SignUpResult.class).setup().get();
        result.findViewById(ResourceIds.actionView).performClick();
        assertEquals(SignUpLite.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertTrue(result.isFinishing());
    }
}
