/*
 * Lets the user photograph two property images, keeps their file paths in fields, and stores the
 * paths through a FormPages store as page 6. A capture tap records the side, requests the camera
 * permission when it is missing, and otherwise launches the camera writing into a freshly inserted
 * MediaStore Uri. onActivityResult matches codes 2303 and 825 to the sides, decodes a 200x200
 * sampled preview, takes the file path and saves at once. Stored paths come back on onResume and
 * on a visible hint, and are written again on onPause. The store and views set up in
 * onActivityCreated must exist before any of these handlers run.
 */
package app.signup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dormelor.citytaxit.SignUpForm;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.LayoutResourceIds;

import app.model.FormPages;

import org.json.JSONObject;

public class PropertyPhotosFragment extends Fragment {

    // the side whose capture waits for the camera permission
    private int pendingSide = 1;
    private ImageButton firstCaptureButton, secondCaptureButton;
    private FormPages formPages;
    private ImageView firstImageView,secondImageView;
    /**
     * Current path for each side. An empty string means no photo: the preview dialog is skipped,
     * and "" is persisted for that side.
     */
    private String firstImageUrl = "", secondImageUrl = "";
    /**
     * Output Uris given to the camera. They are held here because onActivityResult needs them to
     * locate the written file.
     */
    private Uri firstPhotoUri, secondPhotoUri;
    private Context context;
    private TextView firstDocsLink, secondDocsLink;

    public PropertyPhotosFragment() {}

    public static PropertyPhotosFragment newInstance()
    {
        PropertyPhotosFragment driverCardFragment = new PropertyPhotosFragment();

        return driverCardFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: setListeners uses the views that bindViews found, and onResume's
        // loadImages relies on both the store and the views.
        initStore();
        bindViews();

        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle saveInstanceState) {
        return inflator.inflate(LayoutResourceIds.propertyPhotosLayout, container, false);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Persists both paths on each pause, empty ones included.
        saveImages();
    }

    @Override
    public void onResume(){
        super.onResume();
        loadImages();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // A hint delivered before onActivityCreated finds formPages null, and loadImages swallows
        // the exception that follows.
        if (visible) loadImages();
    }

    /**
     * Takes page 6 and applies url_a and url_b only when they are non-empty. A side whose stored
     * value is empty keeps whatever it already shows and its current path. A null page changes
     * nothing.
     */
    private void loadImages(){
        try {
            JSONObject obj = formPages.getPage(6);

            if(obj != null){
                if(!obj.getString("url_a").isEmpty()) {
                    firstImageView.setImageBitmap(formPages.loadScaledBitmap(obj.getString("url_a")));
                    firstImageUrl = obj.getString("url_a");
                }

                if(!obj.getString("url_b").isEmpty()){
                    secondImageView.setImageBitmap(formPages.loadScaledBitmap(obj.getString("url_b")));
                    secondImageUrl = obj.getString("url_b");
                }
            }
        }catch (Exception ex){
            // Reached when a key is missing or the store throws. Both paths become empty and both
            // views show the placeholder, and a failure in this reset is ignored as well.
            try {
                firstImageUrl = "";
                secondImageUrl = "";

                firstImageView.setImageDrawable(getResources().getDrawable(DrawableIds.image_placeholder));
                secondImageView.setImageDrawable(getResources().getDrawable(DrawableIds.image_placeholder));
            }catch (Exception exx){

            }
        }
    }

    /**
     * Hands both paths to savePageSix and discards any exception.
     */
    private void saveImages(){
        try {
            formPages.savePageSix(firstImageUrl, secondImageUrl);
        }catch (Exception ex){

        }
    }

    private void bindViews(){
        // These ids are resolved against the whole activity, which is why they differ from the ids
        // used by the driver card page.
        firstCaptureButton = (ImageButton) getActivity().findViewById(ResourceIds.firstCaptureButtonPropertyId);
        secondCaptureButton = (ImageButton) getActivity().findViewById(ResourceIds.secondCaptureButtonPropertyId);

        firstImageView = (ImageView) getActivity().findViewById(ResourceIds.firstPropertyImageViewId);
        secondImageView = (ImageView) getActivity().findViewById(ResourceIds.secondPropertyImageViewId);

        firstDocsLink = (TextView)getActivity().findViewById(ResourceIds.firstPropertyDocsLinkId);
        secondDocsLink = (TextView)getActivity().findViewById(ResourceIds.secondPropertyDocsLinkId);
    }

    private void initStore(){
        context = getActivity();
        formPages = new FormPages(context);
    }

    private void setListeners(){
        firstDocsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text links select tab 6 and tab 4 of the shared SignUpForm instance.
                SignUpForm.instance.selectTab(6);
            }
        });


        secondDocsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpForm.instance.selectTab(4);
            }
        });

        firstCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Side numbers 1 and 2 choose the Uri field and the request code inside
                // capturePhoto.
                capturePhoto(1);
            }
        });

        secondCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capturePhoto(2);
            }
        });

        firstImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog(1);
            }
        });

        secondImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog(2);
            }
        });
    }

    /**
     * Shows the full bitmap from loadBitmap for the tapped side, in a dialog closable by back or
     * by the confirm button. It does nothing while that side's path is empty.
     */
    private void showPhotoDialog(final int type){
        String imgPath = (type == 1 ? firstImageUrl : secondImageUrl);
        if(imgPath.isEmpty()) return;
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.imagePreviewDialogLayout);
        dialog.setCancelable(true);
        dialog.show();

        ((ImageView)dialog.findViewById(ResourceIds.previewImageViewId)).setImageBitmap(formPages.loadBitmap(imgPath));


        Button confirmButton = dialog.findViewById(ResourceIds.confirmButtonId);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void capturePhoto(int type){
        // Saved first, so that the permission callback can restart the capture for this same side.
        pendingSide = type;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {

            // The answer arrives in this fragment's onRequestPermissionsResult under code 100.
            // This tap itself takes no photo.
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 100);

        }
        else{
            // The inserted MediaStore row provides the Uri where the camera stores its full-size
            // result. Its title is "Driver Property" plus the side number, e.g. "Driver
            // Property1".
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Driver Property" + type);
            values.put(MediaStore.Images.Media.DESCRIPTION,"RideDesk");


            if(type == 1){
                firstPhotoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, firstPhotoUri);
                // 2303 identifies side 1 and 825 identifies side 2 when the result returns.
                startActivityForResult(cameraIntent, 2303);
            }else {
                secondPhotoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, secondPhotoUri);
                startActivityForResult(cameraIntent, 825);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // An interrupted request yields an empty grantResults, so its length is checked
                // first. A denial ends here without retrying.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePhoto(pendingSide);
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A non-OK result or an unknown code returns early, so nothing is saved. Since the
            // decode comes before the path assignment, a decode error keeps the earlier path.
            if (requestCode == 2303 && resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = FormPages.decodeSampledBitmap(formPages.getPathFromUri(firstPhotoUri, context), 200, 200);
                firstImageUrl = formPages.getRealPath(firstPhotoUri);
                firstImageView.setImageBitmap(bitmap);
            } else if (requestCode == 825 && resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = FormPages.decodeSampledBitmap(formPages.getPathFromUri(secondPhotoUri, context), 200, 200);
                secondImageUrl = formPages.getRealPath(secondPhotoUri);
                secondImageView.setImageBitmap(bitmap);
            } else {
                return;
            }

            // Persists immediately after a successful capture.
            saveImages();
        }catch (Exception ex){

        }
    }
}
