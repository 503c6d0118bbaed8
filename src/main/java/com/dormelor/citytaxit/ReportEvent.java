/*
 * Collects an incident report made of a type from a spinner, a required description and an
 * optional photo, and uploads it to the server. The photo comes from the camera or the gallery;
 * onActivityResult stores the image's path in imagePath and shows it in the preview, and the
 * preview dialog and the upload later read that path. sendReport runs the upload on a worker
 * thread and posts the result back through handler, so the result dialog and form reset run on the
 * UI thread. Request codes 2305 (camera), 827 (gallery) and 100 (camera permission) tie each
 * launch to its callback.
 */
package com.dormelor.citytaxit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import app.model.AppHelper;
import app.model.FormPages;
import app.net.ApiClient;
import app.res.DrawableIds;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.io.IOException;

public class ReportEvent extends AppCompatActivity {

    private Spinner typeSpinner;
    private TextInputEditText descriptionInput;
    private ImageButton addPhotoButton;
    private ImageView photoPreview;
    private TextView submitButton;
    /**
     * Content URI created in launchCamera before the capture; onActivityResult reads it for
     * request code 2305, because the camera writes the photo to this URI given as EXTRA_OUTPUT.
     */
    private Uri imageUri;
    private Handler handler;
    private ApiClient utilHelper;
    private ProgressDialog progressDialog;
    private FormPages imageHelper;

    /**
     * Written by the upload thread and read only by the runnable that thread posts after the
     * write.
     */
    private int responseCode;
    /**
     * Empty means no photo yet, in which case showPhotoPreview does nothing; it is cleared again
     * after a successful upload.
     */
    private String imagePath = "";

    private Context context;

    private AppHelper apiHelper;

    private void hideProgress() {
        // Any exception from dismiss is swallowed, such as the NullPointerException before the
        // first upload.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    private void bindViews() {
        descriptionInput = findViewById(ResourceIds.descriptionInput);
        typeSpinner = findViewById(ResourceIds.reportTypeSpinner);
        addPhotoButton = findViewById(ResourceIds.addPhotoButton);
        photoPreview = findViewById(ResourceIds.photoImage);
        submitButton = findViewById(ResourceIds.submitButton);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 827 is matched in onActivityResult, where the picked image's URI is read from the result
        // intent.
        startActivityForResult(intent, 827);
    }

    private void initHelpers() {
        context = this;
        apiHelper = new AppHelper();
        // The no-argument Handler binds to the calling thread's looper; this runs from onCreate on
        // the main thread, so posted runnables can touch views.
        handler = new Handler();
        utilHelper = new ApiClient(context);
        imageHelper = new FormPages(context);
    }

    private void showProgress() {
        progressDialog = ProgressDialog
                .show(context,
                        getResources().getString(StringIds.progressTitle),
                        getResources().getString(StringIds.progressMessage),
                        true, false);
    }

    private void setListeners() {
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoSourceDialog();
            }
        });

        photoPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoPreview();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the description is checked, and a string of spaces passes; the spinner's
                // current item is sent as the type whether or not a photo was chosen.
                if (!(descriptionInput.getText().toString().isEmpty())) {
                    sendReport(typeSpinner.getSelectedItem().toString(),
                            descriptionInput.getText().toString());
                } else {
                    apiHelper.showToast(getString(StringIds.missingDescriptionMessage), context);
                }
            }
        });
    }

    private void showPhotoSourceDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.dialogPhotoSource);
        dialog.setCancelable(true);
        dialog.show();

        Button cameraButton = dialog.findViewById(ResourceIds.dialogActionButton);
        Button galleryButton = dialog.findViewById(ResourceIds.galleryButton);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                launchCamera();
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openGallery();
            }
        });
    }

    private void showPhotoPreview() {
        if (!imagePath.isEmpty()) {
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(LayoutResourceIds.dialogPhotoPreview);
            dialog.setCancelable(true);
            dialog.show();
            Bitmap bitmap = imageHelper.loadBitmap(imagePath);
            ImageView photoView = dialog.findViewById(ResourceIds.photoImage);
            photoView.setImageBitmap(bitmap);

            Button closeButton = dialog.findViewById(ResourceIds.dialogActionButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    private void launchCamera() {
        // Without the camera permission this only asks for it; onRequestPermissionsResult calls
        // launchCamera again once it is granted, and the capture starts on that second pass.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] permissionRequest = new String[1];
            permissionRequest[0] = android.Manifest.permission.CAMERA;
            requestPermissions(permissionRequest, 100);
        } else {
            // Permission is already available, so do the work.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Driver Profile");
            values.put(MediaStore.Images.Media.DESCRIPTION, "RideApp");
            // Inserting an image row first gives the camera a destination URI, so the full-size
            // photo is saved there.
            imageUri = context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, 2305);
        }
    }

    private void sendReport(final String reportType, final String description) {
        showProgress();
        final String url = apiHelper.getPaymentUrl(context) + "/alert";

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // imagePath and the form values are read on the worker thread; imagePath is empty
                // when no photo was picked and is passed on empty.
                responseCode = apiHelper.uploadPhoto(url,
                        imagePath, context, reportType, description);

                //update ui
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideProgress();
                        // Only status 204 counts as success; any other value from uploadPhoto, 200
                        // included, shows the failure dialog and leaves the form filled in for
                        // another try.
                        if (responseCode == 204) {
                            // On success the form returns to its starting state: placeholder
                            // image, no photo path, empty description and the first report type.
                            photoPreview.setImageResource(DrawableIds.photoPlaceholder);
                            imagePath = "";
                            descriptionInput.setText("");
                            typeSpinner.setSelection(0);
                            apiHelper.showSimpleDialog(
                                    getString(StringIds.noticeTitle),
                                    getString(StringIds.reportSentMessage),
                                    getString(StringIds.acceptLabel),
                                    context
                            );
                        } else {
                            apiHelper.showSimpleDialog(
                                    getResources().getString(StringIds.errorTitle),
                                    getResources().getString(StringIds.reportFailedMessage),
                                    getResources().getString(StringIds.acceptLabel),
                                    context
                            );
                        }
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bitmap = null;
        // Only RESULT_OK counts, so cancelled captures or picks change nothing.
        if (requestCode == 2305 && resultCode == RESULT_OK) {
            try {
                bitmap = MediaStore.Images.Media
                        .getBitmap(context.getContentResolver(), imageUri);
                // If getBitmap throws IOException, this line and the next are skipped, so
                // imagePath and the preview keep the previous photo.
                imagePath = imageHelper.getRealPath(imageUri);
                photoPreview.setImageBitmap(bitmap);
            } catch (IOException ignored) {
            }
        } else if (requestCode == 827 && resultCode == RESULT_OK) {
            // For a gallery pick the chosen image's URI arrives in the result intent, unlike the
            // camera case.
            Uri uri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                imagePath = imageHelper.getRealPath(uri);
                photoPreview.setImageBitmap(bitmap);
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResourceIds.activityReportEvent);
        // Helpers first, since listeners and dialogs use context; views are bound before
        // setListeners attaches listeners to them.
        initHelpers();
        bindViews();
        setListeners();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // A denied or dismissed request leaves grantResults empty or not granted and nothing
            // happens; the user has to tap the camera button again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            }
        }
    }

}
