/*
 * Drives the eight-page driver sign-up form against the test dispatch server started by StandIn,
 * with FakeCamera delivering photos. The long test fills each page, grants the camera permission
 * on the first capture, picks a city through a search dialog and submits. It then checks the
 * applicant the server received: the profile fields and nine documents whose bytes are the names
 * given to FakeCamera. The shorter tests use FormPages, the per-page store behind the form. They
 * check that values survive pause, resume and tab changes, that validation names what is missing,
 * and how a photo URI without a media row resolves.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.model.AppHelper;
import app.model.FormPages;
import backend.DispatchServer;
import backend.SignUpEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SignUpFormTest {
    private DispatchServer server;
    private ActivityController<SignUpForm> controller;
    private SignUpForm form;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // FakeCamera is installed before the activity is built, so captures go through it.
        FakeCamera.install();
        // the number ValidatePhone hands back
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "temp", "+573005556677");
        controller = Robolectric.buildActivity(SignUpForm.class).setup();
        form = controller.get();
        // Idling lets work the form posted during setup run before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(int id, String text) {
        ((TextView) form.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * Each click idles the main looper, so any dialog or page change it posts exists before the
     * next step.
     */
    private void click(int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void shoot(int button, String photo) throws Exception {
        click(button);
        // FakeCamera answers the capture the click started with a photo whose content is the given
        // name.
        FakeCamera.shoot(form, photo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aWalkThroughTheEightPagesSendsTheProfileAndItsNineDocuments() throws Exception {
        // 1: personal data, the validated phone
        assertEquals("+573005556677", text(R.id.phone_text));
        type(R.id.document_input, "55443322");
        type(R.id.name_input, "Luis");
        type(R.id.lastname_input, "Rojas");
        click(R.id.personal_next);
        // 2: birth date from the dialog and the rest
        click(R.id.dateContainerId);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButtonId).performClick();
        assertTrue(text(R.id.dateFieldId), text(R.id.dateFieldId).matches("\\d{4}-\\d\\d-\\d\\d"));
        type(R.id.addressFieldId, "Carrera 5 # 6-7");
        type(R.id.emailFieldId, "luis@example.com");
        type(R.id.epsFieldId, "Sura");
        type(R.id.arlFieldId, "Positiva");
        type(R.id.pensionFieldId, "Porvenir");
        click(R.id.helpLinkId);
        // 3: vehicle
        type(R.id.plateFieldId, "QWE321");
        type(R.id.lateralFieldId, "0815");
        ((Switch) form.findViewById(R.id.petSwitchId)).setChecked(true);
        click(R.id.firstHelpLinkId);
        // 4: the camera permission is asked first; once granted, the side tapped is captured
        click(R.id.dni_capture_b);
        // The first capture tap only requests the permission; the test grants it and replays the
        // result, and the pending capture for the tapped back side then gets "dni-b".
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        FakeCamera.shoot(form, "dni-b");
        shoot(R.id.dni_capture_a, "dni-a");
        click(R.id.dni_next);
        // 5 to 7: two photos each
        shoot(R.id.license_capture_a, "license-a");
        shoot(R.id.license_capture_b, "license-b");
        click(R.id.license_next);
        shoot(R.id.firstCaptureButtonPropertyId, "property-a");
        shoot(R.id.secondCaptureButtonPropertyId, "property-b");
        click(R.id.firstPropertyDocsLinkId);
        shoot(R.id.firstCaptureButtonId, "card-a");
        shoot(R.id.secondCaptureButtonId, "card-b");
        click(R.id.firstDocsLinkId);
        // 8: city through the Places search, profile photo from the camera, submit
        click(R.id.address_search_layout_id);
        // The city search runs in a dialog, and typing fills its suggestion list asynchronously.
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.search_input_id)).setText("cali");
        ListView list = search.findViewById(R.id.suggestions_listviewid);
        StandIn.until(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The chosen place is shown as city, province and country; the province later goes into
        // the profile.
        StandIn.until(() -> text(R.id.address_view_id).equals("Cali - Valle del Cauca - Colombia"));
        click(R.id.photo_menu_button_id);
        // Confirming the photo menu opens the camera for the profile photo.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok_button).performClick();
        FakeCamera.shoot(form, "profile");
        // This tap and its confirmation submit the form.
        click(R.id.search_label_view);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok_button).performClick();

        String done = form.getString(R.string.upload_success_message);
        // Waits up to 60 s for the upload success message in the latest alert.
        waitFor(60, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // A successful upload clears the saved first page.
        assertEquals("", StandIn.pref("page_one"));
        SignUpEndpoints.Applicant applicant = SignUpEndpoints.applicants.values().iterator().next();
        assertFalse(applicant.lite);
        JSONObject data = applicant.data;
        assertEquals("55443322", data.getString("document"));
        // The document type, gender and education were never entered in the walk, so these are the
        // form's own values for them.
        assertEquals("CC", data.getString("type_document"));
        assertEquals("M", data.getString("gender"));
        assertEquals("PRIMARIA", data.getString("education"));
        assertEquals("+573005556677", data.getString("phone"));
        assertEquals("Valle del Cauca", data.getString("province"));
        assertTrue(data.getBoolean("pet"));
        String[][] documents = {{"photo_document_front", "dni-a"}, {"photo_document_revert", "dni-b"},
                {"photo_driver_license_front", "license-a"}, {"photo_driver_license_revert", "license-b"},
                {"photo_property_card_front", "property-a"}, {"photo_property_card_revert", "property-b"},
                {"photo_operation_card", "card-a"}, {"photo_card", "card-b"}, {"photo", "profile"}};
        assertEquals(9, applicant.documents.size());
        for (String[] document : documents) {
            // The field name is the assertion message, so a mismatch names the document.
            assertEquals(document[0], document[1], new String(applicant.documents.get(document[0]), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aPageKeepsItsValuesThroughPauseAndResume() throws Exception {
        type(R.id.document_input, "55443322");
        type(R.id.name_input, "Luis");
        // Pausing saves page one, and reading it back through FormPages shows the name was stored.
        controller.pause();
        assertEquals("Luis", new FormPages(form).getPage(1).getString("name"));
        // Clearing the field after the pause shows that resume refills it from the saved page
        // instead of keeping the live text.
        type(R.id.name_input, "");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Luis", text(R.id.name_input));
        assertEquals("55443322", text(R.id.document_input));
        assertEquals("+573005556677", text(R.id.phone_text));
    }

    @Test
    public void vehicleEditsOutliveATabChange() {
        // Tab 2 is the vehicle page; switching to 3 and back must not lose the typed plate.
        form.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.plateFieldId, "QWE321");
        form.selectTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        form.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QWE321", text(R.id.plateFieldId));
    }

    @Test
    public void validationNamesWhatIsMissingAndAcceptsAValidEmail() throws Exception {
        FormPages pages = new FormPages(form);
        pages.savePageOne("CC", 0, "1", "M", 0, "Luis", "Rojas", "+573005556677");
        pages.savePageTwo("1990-01-02", "O+", 0, "Primaria", 0, "Calle 1", "luis@example.com", "Sura", "Positiva", "Porvenir");
        pages.savePageThree("QWE321", "0815", false, false, false, false);
        // Page four's second photo is empty, so validation fails and names that photo.
        pages.savePageFour("/a", "");
        pages.savePageFive("/a", "/b");
        pages.savePageSix("/a", "/b");
        pages.savePageSeven("/a", "/b");
        pages.savePageEight("Cali", "Valle del Cauca", "Colombia", "", "/p");
        assertFalse(pages.validatePages());
        // The toast is the header followed by the message for each problem, and here there is only
        // one.
        assertEquals(form.getString(R.string.missing_fields_header) + form.getString(R.string.missing_page_four_b),
                ShadowToast.getTextOfLatestToast());

        pages.savePageFour("/a", "/b");
        assertTrue(pages.validatePages());
        // With every photo present, an email with nothing after the @ is the only problem left.
        pages.savePageTwo("1990-01-02", "O+", 0, "Primaria", 0, "Calle 1", "luis@", "Sura", "Positiva", "Porvenir");
        assertFalse(pages.validatePages());
        assertEquals(form.getString(R.string.missing_fields_header) + form.getString(R.string.invalid_email),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoWithoutAMediaRowFallsBackToItsUriPath() {
        android.net.Uri unknown = android.net.Uri.parse("content://media/external/images/media/99");
        // No media row matches this URI, so getRealPath returns the URI's own path,
        // "/external/images/media/99".
        assertEquals(unknown.getPath(), new FormPages(form).getRealPath(unknown));
    }

    /** StandIn.until with a longer limit: the nine uploads run one after another. */
    private static void waitFor(int seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline comes from nanoTime, which does not jump with wall-clock changes, and the
        // long multiplication keeps the seconds from overflowing int.
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("condition not met in " + seconds + " s");
            // Each pass idles the main looper so callbacks posted by the uploads run, then sleeps
            // 20 ms to let background work go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
