/*
 * Collects a driver's registration form, six camera or gallery photos and a geocoded city, then
 * registers them and uploads the photos. Clicks wired in setupClickListeners lead to launchCamera,
 * whose captures come back through onActivityResult into the six path fields. isFormValid gates
 * submission; after a confirm dialog, showUploadDialog opens a non-cancelable progress dialog and
 * calls uploadRegistration. That posts buildRegistrationJson on a worker thread, and on success
 * starts the six photo uploads with the returned access token, each handing its result back to the
 * main thread through handler. The shared uploadedCount rises once per successful step and opens
 * the result screen at seven.
 */
package com.dormelor.citytaxit;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import app.model.Analytics;
import app.model.AppConfig;
import app.model.AppHelper;
import app.net.ApiClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every worker thread writes its result into a field and posts back through handler, so all view
 * updates and all changes to uploadedCount run on the main thread.
 */
public class SignUpLite extends AppCompatActivity {
    /**
     * Map keys shared by the rows built in fillSuggestions and loadDefaultSuggestions and by the
     * SimpleAdapter that binds them to desc_text and id_text.
     */
    private final String descKey = "desc";
    private final String idKey = "id";
    private TextView locationText;
    /**
     * Location parts filled by applyAddressComponents or resetLocation and sent by
     * buildRegistrationJson; they stay empty until a location is picked.
     */
    private String cityName = "";
    private String provinceName = "";
    private String countryName = "";
    private Context context;
    private AppHelper alertHelper;
    private Handler handler;
    private ApiClient apiClient;
    private TextView termsLink;
    private TextView submitButton;
    private TextInputEditText documentNumberInput, nameInput, lastNameInput;
    private TextInputEditText referralCodeInput, arlInput, pensionInput, epsInput, plaqueInput, lateralInput, addressInput;
    private TextInputEditText emailInput;
    private TextView phoneText;
    private Spinner documentTypeSpinner, genderSpinner, educationSpinner;
    private ImageButton frontPhotoButton, documentFrontButton, documentRevertButton, propertyFrontButton, propertyCardFrontButton, propertyCardRevertButton;
    private ImageButton whatsappButton;
    private LinearLayout locationLayout, validatePhoneLayout;
    private ImageView frontPhotoView, documentFrontView, documentRevertView, propertyFrontView, propertyCardFrontView, propertyCardRevertView;
    private int requestCode = 11;
    /**
     * Filesystem paths of the six photos, set in onActivityResult; isFormValid requires all six to
     * be non-empty, and each upload thread sends the file at its path.
     */
    private String frontPhotoPath = "";
    private String documentFrontPath = "";
    private String documentRevertPath = "";
    private String propertyFrontPath = "";
    private String propertyCardFrontPath = "";
    private String propertyCardRevertPath = "";
    private String pendingPath = "";
    // the slot whose capture waits for the camera permission
    private int pendingType = 1;
    /**
     * MediaStore entries that launchCamera creates for the camera to write into; onActivityResult
     * reads them back by request code.
     */
    private Uri frontPhotoUri, documentFrontUri, documentRevertUri, propertyFrontUri, propertyCardFrontUri, propertyCardRevertUri;
    /**
     * HTTP status of each upload, written on the worker thread and read in the runnable it posts;
     * only 204 counts as success.
     */
    private int frontPhotoStatus;
    private int documentFrontStatus;
    private int documentRevertStatus;
    private int propertyFrontStatus;
    private int propertyCardFrontStatus;
    private int propertyCardRevertStatus;
    /**
     * Result of postJsonNoToken: index 0 is cast to the response body string and index 1 to the
     * int status.
     */
    private Object[] lastResponse;
    /**
     * Upload progress dialog; every progress helper looks up its views here, so it must exist
     * before uploadRegistration runs.
     */
    private Dialog photoDialog;
    /**
     * Successful steps so far; markUploadDone opens the result screen when this reaches seven, one
     * for the registration and six for the photos.
     */
    private int uploadedCount = 0;
    private ListView suggestionList;
    /**
     * Backing list of the location dialog's adapter, replaced each time the picker opens; each row
     * is a HashMap keyed by descKey and idKey.
     */
    private ArrayList suggestions;

    /**
     * Must run first in onCreate because the other setup methods use context, alertHelper and
     * apiClient; handler is created here on the main thread, so the runnables posted to it run
     * there.
     */
    private void initFields() {
        context = this;
        alertHelper=new AppHelper();
        handler=new Handler();
        apiClient=new ApiClient(context);
    }

    private void initEmptyHook() {
    }

    /**
     * Resolves every view by id from activity_sign_up_lite; it must run after setContentView, and
     * setupClickListeners uses every field it sets.
     */
    private void bindViews() {
        termsLink=findViewById(R.id.terms_link);
        documentNumberInput=findViewById(R.id.document_number_input);
        nameInput=findViewById(R.id.name_input);
        lastNameInput=findViewById(R.id.last_name_input);
        phoneText=findViewById(R.id.phone_text);
        validatePhoneLayout=findViewById(R.id.validate_phone_layout);
        referralCodeInput=findViewById(R.id.referral_code_input);
        arlInput=findViewById(R.id.arl_input);
        pensionInput=findViewById(R.id.pension_input);
        epsInput=findViewById(R.id.eps_input);
        plaqueInput=findViewById(R.id.plaque_input);
        lateralInput=findViewById(R.id.lateral_input);
        addressInput=findViewById(R.id.address_input);
        documentTypeSpinner=findViewById(R.id.document_type_spinner);
        emailInput=findViewById(R.id.email_input);
        genderSpinner=findViewById(R.id.gender_spinner);
        educationSpinner=findViewById(R.id.education_spinner);

        frontPhotoButton=findViewById(R.id.front_photo_button);
        documentFrontButton=findViewById(R.id.document_front_button);
        documentRevertButton=findViewById(R.id.document_revert_button);
        propertyFrontButton=findViewById(R.id.property_front_button);
        propertyCardFrontButton=findViewById(R.id.property_card_front_button);
        propertyCardRevertButton=findViewById(R.id.property_card_revert_button);

        frontPhotoView=findViewById(R.id.front_photo_view);
        documentFrontView=findViewById(R.id.document_front_view);
        documentRevertView=findViewById(R.id.document_revert_view);
        propertyFrontView=findViewById(R.id.property_front_view);
        propertyCardFrontView=findViewById(R.id.property_card_front_view);
        propertyCardRevertView=findViewById(R.id.property_card_revert_view);

        locationText=findViewById(R.id.location_text);
        locationLayout=findViewById(R.id.location_layout);

        submitButton=findViewById(R.id.submit_button);
        whatsappButton=findViewById(R.id.whatsapp_button);
    }

    private void setupClickListeners() {
        // Prefills the email with the account email, trimmed, so the user usually only has to
        // confirm it.
        emailInput.setText(alertHelper.getAccountEmail(context).trim());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFormValid shows its own toast on failure, so a rejected submit needs nothing
                // more here.
                if (isFormValid()) {
                    showConfirmDialog();
                }
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationPicker();
            }
        });


        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebDialog();
            }
        });
        // Slot numbers 1 to 6 mean the same photo here, in showPhotoPreview and in launchCamera,
        // so the button and the thumbnail of one photo must pass the same number.
        frontPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera(1);
            }
        });
        documentFrontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera(2);
            }
        });
        // Slot 3 alone goes through a choice dialog that offers the camera or the gallery.
        documentRevertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCameraPermissionDialog();
            }
        });
        propertyFrontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera(4);
            }
        });
        propertyCardFrontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera(5);
            }
        });
        propertyCardRevertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera(6);
            }
        });
        // Tapping a thumbnail opens a full-size preview of the same slot; nothing opens until that
        // slot has a photo.
        frontPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPreview(1);
            }
        });
        documentFrontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPreview(2);
            }
        });
        documentRevertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPreview(3);
            }
        });
        propertyFrontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPreview(4);
            }
        });
        propertyCardFrontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPreview(5);
            }
        });
        propertyCardRevertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPreview(6);
            }
        });
        // phoneText is a TextView and is not typed into; onResume fills it from the temp_all
        // preference.
        validatePhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, ValidatePhone.class);
                intent.putExtra("from","all");
                startActivity(intent);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsApp();
            }
        });
    }

    /**
     * Shows the terms page in a WebView dialog, loading the terms path appended to the base URL
     * that alertHelper returns.
     */
    private void showWebDialog() {
        final Dialog dialog=new Dialog(context);
        dialog.setContentView(R.layout.web_dialog);
        dialog.setCancelable(true);
        dialog.show();
        WebView web = dialog.findViewById(R.id.web_view);
        // Without this client, links tapped inside the terms page would open outside the dialog;
        // the override loads them in place instead.
        web.setWebViewClient(new UrlLoadingWebViewClient());
        final WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(true);
        web.loadUrl(alertHelper.getTaxiaUrl(context)+ AppConfig.termsPath);

        Button closeWebButton=dialog.findViewById(R.id.close_web_button);
        closeWebButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Returning true after loadUrl tells the WebView the navigation was handled, so every link
     * opens inside the same view.
     */
    private class UrlLoadingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            webView.loadUrl(s);
            return true;
        }
    }

    /**
     * Only the accept button leads on to showUploadDialog; cancel or back just closes the dialog
     * and leaves the form unchanged.
     */
    private void showConfirmDialog() {
        final Dialog dialog=new Dialog(context);
        dialog.setContentView(R.layout.confirm_dialog);
        dialog.setCancelable(true);
        dialog.show();
        TextView messageText=dialog.findViewById(R.id.confirm_message);
        messageText.setText(getResources().getString(R.string.confirm_sign_up_message));
        Button confirmButton=dialog.findViewById(R.id.ok_button);
        confirmButton.setText(getResources().getString(R.string.lbl_accept));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showUploadDialog();
            }
        });
        Button cancelButton=dialog.findViewById(R.id.cancel_button);
        cancelButton.setText(getResources().getString(R.string.lbl_cancel));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Checks in a fixed order and stops at the first failure with one toast: required text fields,
     * then photos from slot 1 to 6, then referral code, location and email format. Example: with
     * every field filled but no document revert photo, it returns false with
     * document_revert_required, and the later slots are not checked.
     */
    private boolean isFormValid(){
        if(
                !documentNumberInput.getText().toString().isEmpty()&&
                        !nameInput.getText().toString().isEmpty()&&
                        !lastNameInput.getText().toString().isEmpty()&&
                        !phoneText.getText().toString().isEmpty()&&
                        !emailInput.getText().toString().isEmpty()&&
                        !plaqueInput.getText().toString().isEmpty()&&
                        !addressInput.getText().toString().isEmpty()
        ){
            // Runs before the photo checks, so an empty lateral field is filled with the plaque
            // even when validation then fails.
            if(lateralInput.getText().toString().isEmpty()){
                lateralInput.setText(plaqueInput.getText().toString());
            }
            if(!frontPhotoPath.isEmpty()){
                if(!documentFrontPath.isEmpty()){
                    if(!documentRevertPath.isEmpty()){
                        if(!propertyFrontPath.isEmpty()){
                            if(!propertyCardFrontPath.isEmpty()){
                                if(!propertyCardRevertPath.isEmpty()){
                                    // A referral code equal to the applicant's own document
                                    // number, both trimmed, is rejected.
                                    if(documentNumberInput.getText().toString().trim().equals(referralCodeInput.getText().toString().trim())){
                                        alertHelper.showToast(getString(R.string.referral_code_invalid),context);
                                        return false;
                                    }else{
                                        // locationText stays empty until a place is geocoded or
                                        // resetLocation fills it.
                                        if(!locationText.getText().toString().isEmpty()){
                                            if(alertHelper.isValidEmail(emailInput.getText().toString())) {
                                                return true;
                                            }else{
                                                alertHelper.showToast(getString(R.string.email_invalid),context);
                                                return false;
                                            }
                                        }else{
                                            alertHelper.showToast(getString(R.string.location_required),context);
                                            return false;
                                        }
                                    }
                                }else{
                                    alertHelper.showToast(getString(R.string.property_card_revert_required),context);
                                    return false;
                                }
                            }else{
                                alertHelper.showToast(getString(R.string.property_card_front_required),context);
                                return false;
                            }
                        }else{
                            alertHelper.showToast(getString(R.string.property_front_required),context);
                            return false;
                        }
                    }else{
                        alertHelper.showToast(getString(R.string.document_revert_required),context);
                        return false;
                    }
                }else{
                    alertHelper.showToast(getString(R.string.document_front_required),context);
                    return false;
                }
            }else{
                alertHelper.showToast(getString(R.string.front_photo_required),context);
                return false;
            }
        }else{
            alertHelper.showToast(getString(R.string.all_fields_required),context);
            // A missing phone gets a second toast because phoneText cannot be typed into here and
            // is only filled from the temp_all preference.
            if(phoneText.getText().toString().isEmpty()){
                alertHelper.showToast(getString(R.string.error_anonymous_phone),context);
            }
            return false;
        }
    }

    /**
     * Hides the indicators of every photo row before the dialog shows; uploadRegistration sets up
     * the registration row itself. Because the dialog cannot be cancelled, it stays until seven
     * steps succeed or a 412 or 422 response dismisses it.
     */
    private void showUploadDialog() {
        photoDialog =new Dialog(context);
        photoDialog.setContentView(R.layout.upload_photo_dialog);
        photoDialog.findViewById(R.id.upload_card_photo_progress).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_card_photo_progress1).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_card_photo_done).setVisibility(View.GONE);

        photoDialog.findViewById(R.id.upload_document_front_photo_progress).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_document_front_photo_progress1).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_document_front_photo_done).setVisibility(View.GONE);

        photoDialog.findViewById(R.id.upload_document_revert_photo_progress).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_document_revert_photo_progress1).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_document_revert_photo_done).setVisibility(View.GONE);

        photoDialog.findViewById(R.id.upload_property_front_photo_progress).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_property_front_photo_progress1).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_property_front_photo_done).setVisibility(View.GONE);

        photoDialog.findViewById(R.id.upload_property_card_front_photo_progress).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_property_card_front_photo_progress1).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_property_card_front_photo_done).setVisibility(View.GONE);

        photoDialog.findViewById(R.id.upload_property_card_revert_photo_progress).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_property_card_revert_photo_progress1).setVisibility(View.GONE);
        photoDialog.findViewById(R.id.upload_property_card_revert_photo_done).setVisibility(View.GONE);

        photoDialog.setCancelable(false);
        photoDialog.show();
        uploadRegistration();
    }

    /**
     * Clears temp_all so a later visit does not reuse the validated phone, then opens SignUpResult
     * and finishes this screen.
     */
    private void goToSignUpResult(){
        alertHelper.persistValue(context,"temp_all", "");
        Intent intent=new Intent(this, SignUpResult.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A grant calls launchCamera again with the slot that was stored before the request; a denial
     * does nothing, and the user must tap the slot again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Responds only to code 100, the code launchCamera requests with, and only when the first
        // result is a grant: the slot tapped is captured then.
        if(requestCode==100&& grantResults.length>0&& grantResults[0]==PackageManager.PERMISSION_GRANTED){
            launchCamera(pendingType);
        }
    }

    /**
     * Each request code pairs with one slot in launchCamera. The camera wrote into the Uri field
     * stored there, so data is not read, except under code 7, where the gallery returns the picked
     * image in data. Thumbnails are decoded within 200 by 200, while the stored path points at the
     * full file used for preview and upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture matches no branch and changes nothing; an exception is swallowed,
        // and the slot keeps its old path unless the failure came after the new path was stored.
        try{
            if ((requestCode == 2301) && (resultCode == RESULT_OK)) {
                Bitmap bitmap = decodeSampledBitmap(getFilePathFromUri(frontPhotoUri), 200, 200);
                frontPhotoPath = getRealPathFromUri(frontPhotoUri);
                frontPhotoView.setImageBitmap(bitmap);
            }else if ((requestCode == 823) && (resultCode == RESULT_OK)) {
                Bitmap bitmap = decodeSampledBitmap(getFilePathFromUri(documentFrontUri), 200, 200);
                documentFrontPath = getRealPathFromUri(documentFrontUri);
                documentFrontView.setImageBitmap(bitmap);
            }else if ((requestCode == 511) && (resultCode == RESULT_OK)) {
                Bitmap bitmap = decodeSampledBitmap(getFilePathFromUri(documentRevertUri), 200, 200);
                documentRevertPath = getRealPathFromUri(documentRevertUri);
                documentRevertView.setImageBitmap(bitmap);
            }else if ((requestCode == 619) && (resultCode == RESULT_OK)) {
                Bitmap bitmap = decodeSampledBitmap(getFilePathFromUri(propertyFrontUri), 200, 200);
                propertyFrontPath = getRealPathFromUri(propertyFrontUri);
                propertyFrontView.setImageBitmap(bitmap);
            }else if ((requestCode == 7) && (resultCode == RESULT_OK)) {
                Uri uri = data.getData();
                try {
                    Bitmap bitmap = decodeSampledBitmap(getFilePathFromUri(uri), 200, 200);
                    documentRevertPath = getRealPathFromUri(uri);
                    documentRevertView.setImageBitmap(bitmap);
                } catch (Exception exception) {
                }
            }else if ((requestCode == 914) && (resultCode == RESULT_OK)) {
                Bitmap bitmap = decodeSampledBitmap(getFilePathFromUri(propertyCardFrontUri), 200, 200);
                propertyCardFrontPath = getRealPathFromUri(propertyCardFrontUri);
                propertyCardFrontView.setImageBitmap(bitmap);
            }else if ((requestCode == 23) && (resultCode == RESULT_OK)) {
                Bitmap bitmap = decodeSampledBitmap(getFilePathFromUri(propertyCardRevertUri), 200, 200);
                propertyCardRevertPath = getRealPathFromUri(propertyCardRevertUri);
                propertyCardRevertView.setImageBitmap(bitmap);
            }
        }catch (Exception exception){
        }
    }

    /**
     * Slots 1 to 5 map to their own paths and any other number maps to the property card revert
     * path; an empty path means no photo yet, so no dialog opens.
     */
    private void showPhotoPreview(int type){
        String path;
        if(type==1){
            path=frontPhotoPath;
        }else if(type==2){
            path=documentFrontPath;
        }else if(type==3){
            path=documentRevertPath;
        }else if(type==4){
            path=propertyFrontPath;
        }else if(type==5){
            path=propertyCardFrontPath;
        }else{
            path=propertyCardRevertPath;
        }
        if(!path.isEmpty()){
            final Dialog dialog=new Dialog(context);
            dialog.setContentView(R.layout.show_photo);
            dialog.setCancelable(true);
            dialog.show();
            final ImageView photoImage=dialog.findViewById(R.id.photo_image);
            // Decodes the full-size file without sampling; a null result, for a missing or
            // unreadable file, leaves the ImageView empty.
            Bitmap bitmap=loadBitmapFromPath(path);
            photoImage.setImageBitmap(bitmap);
            Button okButton=dialog.findViewById(R.id.ok_button);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Returns null instead of throwing when the file is absent or cannot be decoded, so callers
     * must accept a null bitmap.
     */
    private Bitmap loadBitmapFromPath(String path) {
        File file=new File(path);
        if(file.exists()){
            try{
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }catch (Exception e) {
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Every upload method follows one pattern: reset its row and wire its retry with the same
     * token, send the file on a new thread to the shared document endpoint under its own field
     * name, then on the main thread mark it done on 204 or toast the status and show the retry
     * views. Here the front photo goes as photo_card, with retry step 5.
     */
    private void uploadCardPhoto(final String accessToken) {
        showUploadProgress(accessToken, R.id.upload_card_photo_progress, R.id.upload_card_photo_progress1, R.id.upload_card_photo_done, R.id.validate_card_photo_button,5);
        final String url = alertHelper.getPaymentUrl(context) + "/lite/vinculation/document";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread because uploadPhoto returns the status directly, so it
                // waits for the whole request.
                frontPhotoStatus = apiClient.uploadPhoto(url, "photo_card", frontPhotoPath, accessToken);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only 204 is success; any other status is shown raw as a toast.
                        if (frontPhotoStatus == 204) {
                            markUploadDone(R.id.upload_card_photo_done, R.id.validate_card_photo_button);
                        } else {
                            alertHelper.showToast("" + frontPhotoStatus, context);
                            showOnlyFirst(R.id.upload_card_photo_progress, R.id.upload_card_photo_progress1, R.id.validate_card_photo_button);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Same pattern as uploadCardPhoto for the document front, sent as photo_document_front with
     * retry step 2.
     */
    private void uploadDocumentFrontPhoto(final String accessToken) {
        showUploadProgress(accessToken, R.id.upload_document_front_photo_progress, R.id.upload_document_front_photo_progress1, R.id.upload_document_front_photo_done, R.id.validate_document_front_photo_button,2);
        final String url = alertHelper.getPaymentUrl(context) + "/lite/vinculation/document";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                documentFrontStatus = apiClient.uploadPhoto(url, "photo_document_front", documentFrontPath, accessToken);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (documentFrontStatus == 204) {
                            markUploadDone(R.id.upload_document_front_photo_done, R.id.validate_document_front_photo_button);
                        } else {
                            alertHelper.showToast("" + documentFrontStatus, context);
                            showOnlyFirst(R.id.upload_document_front_photo_progress, R.id.upload_document_front_photo_progress1, R.id.validate_document_front_photo_button);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Same pattern for the document revert, sent as photo_document_revert with retry step 3.
     */
    private void uploadDocumentRevertPhoto(final String accessToken) {
        showUploadProgress(accessToken, R.id.upload_document_revert_photo_progress, R.id.upload_document_revert_photo_progress1, R.id.upload_document_revert_photo_done, R.id.validate_document_revert_photo_button,3);
        final String url = alertHelper.getPaymentUrl(context) + "/lite/vinculation/document";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                documentRevertStatus = apiClient.uploadPhoto(url, "photo_document_revert", documentRevertPath, accessToken);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (documentRevertStatus == 204) {
                            markUploadDone(R.id.upload_document_revert_photo_done, R.id.validate_document_revert_photo_button);
                        } else {
                            alertHelper.showToast("" + documentRevertStatus, context);
                            showOnlyFirst(R.id.upload_document_revert_photo_progress, R.id.upload_document_revert_photo_progress1, R.id.validate_document_revert_photo_button);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Same pattern for the property front, sent under the plain photo field with retry step 4.
     */
    private void uploadPropertyFrontPhoto(final String accessToken) {
        showUploadProgress(accessToken, R.id.upload_property_front_photo_progress, R.id.upload_property_front_photo_progress1, R.id.upload_property_front_photo_done, R.id.validate_property_front_photo_button,4);
        final String url = alertHelper.getPaymentUrl(context) + "/lite/vinculation/document";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                propertyFrontStatus = apiClient.uploadPhoto(url, "photo", propertyFrontPath, accessToken);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (propertyFrontStatus == 204) {
                            markUploadDone(R.id.upload_property_front_photo_done, R.id.validate_property_front_photo_button);
                        } else {
                            alertHelper.showToast("" + propertyFrontStatus, context);
                            showOnlyFirst(R.id.upload_property_front_photo_progress, R.id.upload_property_front_photo_progress1, R.id.validate_property_front_photo_button);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Same pattern for the property card front, sent as photo_property_card_front with retry step
     * 6.
     */
    private void uploadPropertyCardFrontPhoto(final String accessToken) {
        showUploadProgress(accessToken, R.id.upload_property_card_front_photo_progress, R.id.upload_property_card_front_photo_progress1, R.id.upload_property_card_front_photo_done, R.id.validate_property_card_front_photo_button,6);
        final String url = alertHelper.getPaymentUrl(context) + "/lite/vinculation/document";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                propertyCardFrontStatus = apiClient.uploadPhoto(url, "photo_property_card_front", propertyCardFrontPath, accessToken);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (propertyCardFrontStatus == 204) {
                            markUploadDone(R.id.upload_property_card_front_photo_done, R.id.validate_property_card_front_photo_button);
                        } else {
                            alertHelper.showToast("" + propertyCardFrontStatus, context);
                            showOnlyFirst(R.id.upload_property_card_front_photo_progress, R.id.upload_property_card_front_photo_progress1, R.id.validate_property_card_front_photo_button);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Same pattern for the property card revert, sent as photo_property_card_revert with retry
     * step 7.
     */
    private void uploadPropertyCardRevertPhoto(final String accessToken) {
        showUploadProgress(accessToken, R.id.upload_property_card_revert_photo_progress, R.id.upload_property_card_revert_photo_progress1, R.id.upload_property_card_revert_photo_done, R.id.validate_property_card_revert_photo_button,7);
        final String url = alertHelper.getPaymentUrl(context) + "/lite/vinculation/document";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                propertyCardRevertStatus = apiClient.uploadPhoto(url, "photo_property_card_revert", propertyCardRevertPath, accessToken);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (propertyCardRevertStatus == 204) {
                            markUploadDone(R.id.upload_property_card_revert_photo_done, R.id.validate_property_card_revert_photo_button);
                        } else {
                            alertHelper.showToast("" + propertyCardRevertStatus, context);
                            showOnlyFirst(R.id.upload_property_card_revert_photo_progress, R.id.upload_property_card_revert_photo_progress1, R.id.validate_property_card_revert_photo_button);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Posts the registration JSON without a token on a worker thread; the token in the response is
     * what the six uploads send, so none of them start until this succeeds.
     */
    private void uploadRegistration() {
        resetRegistrationProgress(R.id.upload_registration_photo_progress,R.id.upload_registration_photo_progress1,R.id.upload_registration_photo_done,R.id.validate_registration_button);
        final String url = alertHelper.getPaymentUrl(context) + "/lite/vinculation";
        final Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {

                // buildRegistrationJson reads the form views from this worker thread, once the
                // upload dialog is already showing.
                lastResponse=alertHelper.postJsonNoToken(buildRegistrationJson(), url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A body that cannot be parsed, or one with no access field, lands in
                            // the catch, where the status decides the message.
                            JSONObject jsonObject = new JSONObject((String) lastResponse[0]);
                            String token = jsonObject.getString("access");

                            // The six uploads start together, each on its own thread. Each
                            // receives the registration's access token, and a retry resends
                            // that same captured value.
                            uploadDocumentFrontPhoto(token);
                            uploadDocumentRevertPhoto(token);
                            uploadPropertyFrontPhoto(token);
                            uploadCardPhoto(token);
                            uploadPropertyCardFrontPhoto(token);
                            uploadPropertyCardRevertPhoto(token);

                            // Counts the registration as one of the seven steps, after the six
                            // upload threads have been started.
                            markUploadDone(R.id.upload_registration_photo_done,R.id.validate_registration_button);


                        } catch (Exception e) {
                            // 412 reports the phone and 422 the document as already in use; both
                            // close the progress dialog and return the user to the form.
                            if ((int) lastResponse[1] == 412) {
                                photoDialog.dismiss();
                                alertHelper.showSimpleDialog(getString(R.string.lbl_app_name), getString(R.string.error_user_alredy_used_phone), getString(R.string.lbl_ok),context);
                            } else if ((int) lastResponse[1] == 422) {
                                photoDialog.dismiss();
                                alertHelper.showSimpleDialog(getString(R.string.lbl_app_name), getString(R.string.error_user_alredy_used_document), getString(R.string.lbl_ok),context);
                            } else {
                                // Any other status is shown raw and the retry views appear; their
                                // listener calls uploadRegistration again.
                                alertHelper.showToast("" + lastResponse[1], context);
                                showOnlyFirst(R.id.upload_registration_photo_progress, R.id.upload_registration_photo_progress1, R.id.validate_registration_button);
                            }
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Opens a fixed WhatsApp chat link through ACTION_VIEW, handled by whatever app accepts the
     * link.
     */
    private void openWhatsApp(){
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+570000000000"));
        startActivity(intent);
    }

    /**
     * Without camera permission this only requests it with code 100; the grant captures this type.
     * Otherwise it creates a new MediaStore entry, keeps its Uri in the matching field for
     * onActivityResult, and asks the camera to write there. Types run 1 to 6, and any other value
     * falls to property card revert.
     */
    private void launchCamera(int type){
        pendingType = type;
        int status= ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if(status!= PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        }else {
            int code;
            // Every call inserts a new MediaStore entry, a retake included, and overwrites that
            // slot's Uri field with it.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Driver DNI"+type);
            values.put(MediaStore.Images.Media.DESCRIPTION, "CityTaxista");
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(type==1){
                frontPhotoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, frontPhotoUri);
                code=2301;
            }else if(type==2) {
                documentFrontUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, documentFrontUri);
                code=823;
            }else if(type==3) {
                documentRevertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, documentRevertUri);
                code=511;
            }else if(type==4) {
                propertyFrontUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, propertyFrontUri);
                code=619;
            }else if(type==5) {
                propertyCardFrontUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, propertyCardFrontUri);
                code=914;
            }else {
                propertyCardRevertUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, propertyCardRevertUri);
                code=23;
            }
           // The request code chosen above is how onActivityResult tells which slot the result
           // belongs to.
           startActivityForResult(cameraIntent, code);
        }
    }

    /**
     * Reuses confirm_dialog without setting its texts: OK captures slot 3 with the camera, and
     * cancel opens the gallery instead. Closing the dialog by back or by an outside tap does
     * neither.
     */
    private void showCameraPermissionDialog(){
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.confirm_dialog);
        dialog.setCancelable(true);
        dialog.show();
        Button confirmButton=dialog.findViewById(R.id.ok_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                launchCamera(3);
            }
        });
        Button cancelButton=dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openGalleryPicker();
            }
        });
    }

    /**
     * The result returns under request code 7, where onActivityResult reads the picked Uri from
     * the returned intent and fills slot 3.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 7);
    }

    /**
     * Creates a fresh suggestion list and adapter each time it opens, so earlier results do not
     * carry over. Typing triggers searches; tapping a row either geocodes it or, for the two
     * fallback rows, sets a placeholder location.
     */
    private void showLocationPicker(){
        final Dialog dialog=new Dialog(context);
        dialog.setContentView(R.layout.dialog_select_location);
        suggestionList=dialog.findViewById(R.id.suggestion_list);
        final TextInputEditText searchField=dialog.findViewById(R.id.search_text);
        suggestions =new ArrayList();
        SimpleAdapter suggestionAdapter=new SimpleAdapter(context, suggestions,R.layout.simple_list_item_1,new String[]{descKey,idKey},new int[]{R.id.desc_text,R.id.id_text});
        suggestionList.setAdapter(suggestionAdapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends a request on every change once the text is longer than three characters,
                // so typing abcde sends two, at abcd and at abcde; each response refills the same
                // list when it arrives.
                if (s.toString().length() > 3) {
                    searchPlaces(searchField.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView idText = view.findViewById(R.id.id_text);
                TextView descText = view.findViewById(R.id.desc_text);
                // The fallback rows carry an empty id, so they are recognized by their text and
                // are never geocoded.
                if(descText.getText().toString().equals(getResources().getString(R.string.no_result)) || descText.getText().toString().equals(getResources().getString(R.string.no_result_use_this))){
                    resetLocation(dialog);
                }else {
                    geocodePlace(idText.getText().toString(), dialog);
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Builds the place autocomplete query with the input URL-encoded; getMapsService handles the
     * response.
     */
    private void searchPlaces(String input) {
        final String key="YOUR_GOOGLE_MAPS_API_KEY";
        final  String url = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" + key + "&input=" + Uri.encode(input);
        getMapsService(url);
    }
    
    /**
     * Replaces the list with one row per prediction, holding its place_id and description; a
     * prediction missing either field throws, and getMapsService then falls back to the default
     * rows.
     */
    private void fillSuggestions(JSONArray suggestionArray) throws JSONException {
        suggestions.clear();
        for (int i = 0; i < suggestionArray.length(); i++) {
            String id=suggestionArray.getJSONObject(i).getString("place_id");
            String desc=suggestionArray.getJSONObject(i).getString("description");
            HashMap<String, String> map=new HashMap<>();
            map.put(idKey,id);
            map.put(descKey,desc);
            suggestions.add(map);
        }
        refreshSuggestionList();
    }
    
    /**
     * Shows the two fallback rows, each with an empty id, when the search fails, returns nothing
     * or cannot be parsed.
     */
    private void loadDefaultSuggestions(){
        try {
            suggestions.clear();
            HashMap<String, String> map;

            map=new HashMap<>();
            map.put(idKey,"");
            map.put(descKey,getResources().getString(R.string.no_result));
            suggestions.add(map);

            map=new HashMap<>();
            map.put(idKey,"");
            map.put(descKey,getResources().getString(R.string.no_result_use_this));
            suggestions.add(map);

            refreshSuggestionList();
        }catch (Exception e){
        }
    }

    /**
     * An empty, missing or malformed predictions array and any network error all end in the
     * fallback rows.
     */
    private void getMapsService(String url) {
        Response.Listener response = new Response.Listener() {
            @Override
            public void onResponse(Object serverResponse) {
                handleResponse((String) serverResponse);
            }

            public void handleResponse(String response) {
                try {
                    JSONObject mapsObject = new JSONObject(response);
                    JSONArray mapsArray = mapsObject.getJSONArray("predictions");
                    if (mapsArray.length() > 0) {
                        fillSuggestions(mapsArray);
                    } else {
                        loadDefaultSuggestions();
                    }
                } catch (JSONException exception) {
                    loadDefaultSuggestions();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                loadDefaultSuggestions();
            }
        };
        apiClient.get(url, apiClient.defaultHeaders(), response, error);
    }

    /**
     * Looks up the chosen place_id and fills the location from the address components of the first
     * result. Any response closes the dialog; a parse failure or a network error leaves the
     * location unchanged, and after a network error the dialog stays open.
     */
    private void geocodePlace(String id,Dialog dialog){
        String key="YOUR_GOOGLE_MAPS_API_KEY";
        final String url="https://maps.googleapis.com/maps/api/geocode/json?key=" + key + "&place_id=" + id;
        Response.Listener response = new Response.Listener() {
            @Override
            public void onResponse(Object serverResponse) {
                handleResponse((String) serverResponse);
            }

            public void handleResponse(String response) {
                dialog.dismiss();
                try {
                    JSONObject mapsObject = new JSONObject(response);
                    JSONArray mapsArray = mapsObject.getJSONArray("results");
                    JSONObject resultObject=mapsArray.getJSONObject(0);
                    JSONArray componentsArray=resultObject.getJSONArray("address_components");
                    applyAddressComponents(componentsArray);
                } catch (Exception exception) {
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
            }
        };
        apiClient.get(url, apiClient.defaultHeaders(), response, error);
    }

    /**
     * Reads positions 0, 2 and 3 of the component list as city, province and country, each in its
     * own try. Example: with only two components, city becomes the first long_name, while province
     * and country keep their earlier values, empty on first use.
     */
    private void applyAddressComponents(JSONArray componentsArray) {
        try{
            cityName=componentsArray.getJSONObject(0).getString("long_name");
        }catch (Exception e){}
        try{
            provinceName=componentsArray.getJSONObject(2).getString("long_name");
        }catch (Exception e){}
        try{
            countryName=componentsArray.getJSONObject(3).getString("long_name");
        }catch (Exception e){}
        locationText.setText(cityName+" - "+provinceName+" - "+countryName);
    }

    /**
     * Used for the fallback rows: stores a no-city marker and dashes and shows last_location_text,
     * which also passes the location check in isFormValid.
     */
    private void resetLocation(Dialog dialog) {
        dialog.dismiss();
        cityName=getString(R.string.no_city_selected);
        provinceName="-";
        countryName="-";
        locationText.setText(getString(R.string.last_location_text));
    }

    /**
     * Needs the adapter that showLocationPicker sets on suggestionList; only the methods that fill
     * the suggestion list call it.
     */
    public void refreshSuggestionList(){((SimpleAdapter)suggestionList.getAdapter()).notifyDataSetChanged();}

    /**
     * Order matters: layout, then fields, then views, then listeners, since each step uses what
     * the one before it set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_lite);
        initFields();
        bindViews();
        setupClickListeners();
        initEmptyHook();
        Analytics.getInstance(context).logItemSelected("SignUpLite");
    }

    /**
     * Reads every form view and the location parts into the registration body; device fields come
     * from positions 0, 1 and 3 of getDeviceInfo. If any put throws, the rest is skipped, and the
     * partly filled object is still returned and sent.
     */
    private JSONObject buildRegistrationJson() {
        String[] deviceInfo = alertHelper.getDeviceInfo();
        String uuid = alertHelper.getDeviceId(context);
        String os = deviceInfo[3];
        String make = deviceInfo[0];
        String reference = deviceInfo[1];
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", uuid);
            json.put("so", os);
            json.put("make", make);
            json.put("reference", reference);
            // A location part that was never picked is sent as an empty string.
            if(provinceName.isEmpty()) {
                json.put("province", "");
            }else{
                json.put("province", provinceName);
            }
            if(countryName.isEmpty()) {
                json.put("country", "");
            }else{
                json.put("country", countryName);
            }
            if(cityName.isEmpty()) {
                json.put("city", "");
            }else{
                json.put("city", cityName);
            }
            json.put("document", documentNumberInput.getText().toString());
            // Spinner labels are mapped to the codes sent to the server; a label that matches none
            // is sent as shown.
            json.put("type_document", mapDocumentType(documentTypeSpinner.getSelectedItem().toString()));
            json.put("gender", mapGender(genderSpinner.getSelectedItem().toString()));
            json.put("name", nameInput.getText().toString());
            json.put("last_name", lastNameInput.getText().toString());
            json.put("phone", phoneText.getText().toString());
            json.put("email", emailInput.getText().toString());
            // These six options are always sent as the string false.
            json.put("pet", "false");
            json.put("credit_card", "false");
            json.put("voucher", "false");
            json.put("air", "false");
            json.put("glasses", "false");
            json.put("bike_rack", "false");
            json.put("lateral", lateralInput.getText().toString());
            json.put("plaque", plaqueInput.getText().toString());
            json.put("refered_code", referralCodeInput.getText().toString());
            json.put("eps",epsInput.getText().toString());
            json.put("arl",arlInput.getText().toString());
            json.put("pension",pensionInput.getText().toString());
            json.put("education",mapEducationLevel());
            json.put("address",addressInput.getText().toString());
            json.put("push", getPushToken());
            json.put("origin", "APP");
        } catch (Exception e) {

        }
        return json;
    }

    /**
     * Falls back to an empty string when reading the push preference throws.
     */
    private String getPushToken() {
        String push = "";
        try {
            push = alertHelper.getPreference(context, "push");
        } catch (Exception e) {
            push = "";
        }
        return push;
    }

    /**
     * Compares against the same string resources the labels use, so the mapping does not depend on
     * the display language; any other label is returned unchanged.
     */
    public String mapDocumentType(String value){
        if(value.equals(context.getResources().getString(R.string.document_type_cc))){
            return "CC";
        }else if(value.equals(context.getResources().getString(R.string.document_type_ce))){
            return "CE";
        }else if(value.equals(context.getResources().getString(R.string.document_type_ti))){
            return "TI";
        }else if(value.equals(context.getResources().getString(R.string.document_type_pa))){
            return "PP";
        }else{
            return value;
        }
    }

    /**
     * Unlike the other two mappers, this one reads its spinner itself; a label that matches none
     * passes through unchanged.
     */
    public String mapEducationLevel(){
        String value=educationSpinner.getSelectedItem().toString();
        if(value.equals(context.getResources().getString(R.string.education_lv1))){ //primaria
            return "PRIMARIA";
        }else if(value.equals(context.getResources().getString(R.string.education_lv2))){ //secundaria
            return "SECUNDARIA";
        }else if(value.equals(context.getResources().getString(R.string.education_lv3))){ //tecnico
            return "TECNICO";
        }else if(value.equals(context.getResources().getString(R.string.education_lv4))){ //tecnologico
            return "TECNOLOGO";
        }else if(value.equals(context.getResources().getString(R.string.education_lv5))){ //pregrado
            return "PREGRADO";
        }else if(value.equals(context.getResources().getString(R.string.education_lv6))){ //posgrado
            return "POSGRADO";
        }else{
            return value;
        }
    }

    /**
     * Maps the two gender labels to single letters; any other label passes through unchanged.
     */
    public String mapGender(String value){
        if(value.equals(context.getResources().getString(R.string.gender_male))){
            return "M";
        }else if(value.equals(context.getResources().getString(R.string.gender_female))){
            return "F";
        }else{
            return value;
        }
    }

    /**
     * Used on failure: makes the first two views visible, where the first carries the retry
     * listener, and hides the third.
     */
    private void showOnlyFirst(int firstViewId,int secondViewId,int hiddenViewId){
        photoDialog.findViewById(firstViewId).setVisibility(View.VISIBLE);
        photoDialog.findViewById(secondViewId).setVisibility(View.VISIBLE);
        photoDialog.findViewById(hiddenViewId).setVisibility(View.GONE);
    }

    /**
     * Each success counts once, so the seven steps may finish in any order.
     */
    private void markUploadDone(int doneViewId,int buttonViewId){
        uploadedCount++;
        photoDialog.findViewById(doneViewId).setVisibility(View.VISIBLE);
        photoDialog.findViewById(buttonViewId).setVisibility(View.GONE);
        // registration plus the six photo uploads
        if(uploadedCount==7){
            // Every increment runs in a runnable posted to handler, so increments happen one at a
            // time and the count reaches seven only once.
            goToSignUpResult();
        }
    }

    /**
     * Resets one upload row before its request: hides the retry and done views and wires the retry
     * view to rerun the upload matching step, reusing the captured token. A retry first shows the
     * row's button again, which the failure had hidden.
     */
    private void showUploadProgress(final String accessToken, int retryViewId, int secondViewId, int doneViewId, final int buttonViewId, final int step){
        photoDialog.findViewById(retryViewId).setVisibility(View.GONE);
        photoDialog.findViewById(retryViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.findViewById(buttonViewId).setVisibility(View.VISIBLE);
                if(step==1){
                    uploadRegistration();
                }else if(step==2){
                    uploadDocumentFrontPhoto(accessToken);
                }else if(step==3){
                    uploadDocumentRevertPhoto(accessToken);
                }else if(step==4){
                    uploadPropertyFrontPhoto(accessToken);
                }else if(step==5){
                    uploadCardPhoto(accessToken);
                }else if(step==6){
                    uploadPropertyCardFrontPhoto(accessToken);
                }else if(step==7){
                    uploadPropertyCardRevertPhoto(accessToken);
                }
            }
        });
        photoDialog.findViewById(secondViewId).setVisibility(View.GONE);
        photoDialog.findViewById(doneViewId).setVisibility(View.GONE);
    }

    /**
     * The registration row's version of the reset; its retry reruns uploadRegistration, which
     * needs no token.
     */
    private void resetRegistrationProgress(int retryViewId,int secondViewId,int doneViewId,final int buttonViewId){
        photoDialog.findViewById(retryViewId).setVisibility(View.GONE);
        photoDialog.findViewById(retryViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.findViewById(buttonViewId).setVisibility(View.VISIBLE);
                uploadRegistration();
            }
        });
        photoDialog.findViewById(secondViewId).setVisibility(View.GONE);
        photoDialog.findViewById(doneViewId).setVisibility(View.GONE);
    }

    /**
     * Falls back to the Uri's own path when the resolver returns no cursor; otherwise reads the
     * DATA column of the first row.
     */
    private String getRealPathFromUri(Uri uri) {
        String result;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            result = uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Decodes twice: first only the bounds, to learn the image size, then the pixels with the
     * power-of-two sample size from calculateInSampleSize.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Doubles the sample size while both half dimensions divided by it still exceed the request.
     * Example: 4000 by 3000 against 200 by 200 gives halves of 2000 by 1500; sizes 1, 2 and 4
     * pass, and at 8 the height gives 1500/8 = 187, not above 200, so 8 is returned for a decode
     * of about 500 by 375. An image no larger than the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int inSampleSize = 1;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Queries only the DATA column; any failure, including a null cursor, falls back to the Uri's
     * own path.
     */
    public String getFilePathFromUri(Uri data) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return data.getPath();
        }
    }

    /**
     * Runs on every return to this screen, so a phone stored in temp_all meanwhile shows up here;
     * an empty preference leaves the text as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!alertHelper.getPreference(context,"temp_all").isEmpty()){
            phoneText.setText(alertHelper.getPreference(context,"temp_all"));
        }
    }
}
