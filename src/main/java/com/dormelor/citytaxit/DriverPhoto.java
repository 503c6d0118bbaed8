/*
 * Shows two images the user can drag around the screen, and a button that takes a photo with the
 * camera app and puts it into the front image. Each image has its own pair of offset fields, set
 * on touch-down and read on each move, so dragging one never disturbs the other's state. The
 * capture button first creates a MediaStore entry and keeps its Uri in photoUri, which
 * onActivityResult later reads back or deletes; both sides rely on the same request code.
 */
package com.dormelor.citytaxit;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AppHelper;

public class DriverPhoto extends AppCompatActivity {

    private Context context;
    private AppHelper helper;
    private ViewGroup rootLayout;
    private ImageView frontImage, backImage;
    /**
     * Distance from the finger's raw screen position to the image's left and top margins at
     * touch-down; for example, a margin of 100 with the finger at 130 gives 30.
     */
    private int frontOffsetX, frontOffsetY;
    private int backOffsetX, backOffsetY;
    private ImageButton captureButton;
    private Uri photoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_photo);
        initFields();
        bindViews();
        setupTouchListeners();
    }

    private void bindViews() {
        rootLayout = findViewById (R.id.driver_photo_root);
        frontImage = findViewById (R.id.photo_front);
        backImage = findViewById (R.id.photo_back);
        captureButton = findViewById (R.id.capture_photo);
    }

    private void initFields() {
        helper = new AppHelper ();
        context = this;
    }

    // Both images can be dragged around; the button takes a photo.
    private void setupTouchListeners() {
        frontImage.setOnTouchListener (new View.OnTouchListener () {
            public boolean onTouch (View view, MotionEvent event) {
                final int X = (int) event.getRawX ();
                final int Y = (int) event.getRawY ();
                // Masking strips the pointer index, so a second finger's down or up events match
                // neither case and pass through untouched.
                switch (event.getAction () & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The cast requires the image to be a direct child of a RelativeLayout.
                        RelativeLayout.LayoutParams lParams =
                                (RelativeLayout.LayoutParams) view.getLayoutParams ();
                        frontOffsetX = X - lParams.leftMargin;
                        frontOffsetY = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams ();
                        // The margin moves so that the finger keeps its touch-down offset: with an
                        // offset of 30 and the finger now at 200, leftMargin becomes 170.
                        layoutParams.leftMargin = X - frontOffsetX;
                        layoutParams.topMargin = Y - frontOffsetY;
                        // Negative right and bottom margins keep the image from being squeezed as
                        // it nears the right or bottom edge of the layout.
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        view.setLayoutParams (layoutParams);
                        break;
                }
                rootLayout.invalidate ();
                // Returning true claims the gesture, which keeps the later MOVE events coming to
                // this listener.
                return true;
            }
        });
        // Same drag logic as the front image, with its own offsets.
        backImage.setOnTouchListener (new View.OnTouchListener () {
            public boolean onTouch (View view, MotionEvent event) {
                final int X = (int) event.getRawX ();
                final int Y = (int) event.getRawY ();
                switch (event.getAction () & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams =
                                (RelativeLayout.LayoutParams) view.getLayoutParams ();
                        backOffsetX = X - lParams.leftMargin;
                        backOffsetY = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams ();
                        layoutParams.leftMargin = X - backOffsetX;
                        layoutParams.topMargin = Y - backOffsetY;
                        layoutParams.rightMargin = -250;
                        layoutParams.bottomMargin = -250;
                        view.setLayoutParams (layoutParams);
                        break;
                }
                rootLayout.invalidate ();
                return true;
            }
        });
        captureButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View view) {
                helper.showToast ("FOTO", context);
                ContentValues values = new ContentValues ();
                values.put (MediaStore.Images.Media.TITLE, getPhotoName ());
                values.put (MediaStore.Images.Media.DESCRIPTION, getResources ().getString (R.string.settings));
                // The empty entry is inserted before the camera starts so there is a Uri to pass
                // as EXTRA_OUTPUT; the camera app writes the photo there, and photoUri keeps the
                // Uri for onActivityResult.
                photoUri = getContentResolver ().insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra (MediaStore.EXTRA_OUTPUT, photoUri);
                // 319 must match the check in onActivityResult, or the result is ignored.
                startActivityForResult (intent, 319);
            }
        });
    }

    public String getPhotoName() {
        // Joins AppHelper's current date and time with an underscore and adds ".jpg"; used as the
        // MediaStore title.
        return helper.getCurrentDate () + "_" + helper.getCurrentTime () + ".jpg";
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // A cancelled capture drops its empty MediaStore entry, and any failure to read the photo
        // leaves frontImage as it was. The photo always goes to the front image, never the back
        // one.
        if (reqCode == 319) {
            try {
                if (resCode != RESULT_OK) {
                    getContentResolver ().delete (photoUri, null, null);
                    return;
                }
                // Loads the image the camera wrote at photoUri; any exception from this read or
                // from the delete above is swallowed.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap (getContentResolver (), photoUri);
                frontImage.setImageBitmap (bitmap);
            }
            catch (Exception e) {}
        }
    }
}
