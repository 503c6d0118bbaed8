/*
 * Lets the user photograph two images for one signup tab, keeps each photo's file path in a field,
 * and persists both paths through a FormPages store as page 7. Tapping a capture button records
 * the side in pendingSide, asks for the camera permission if needed, then starts the camera with a
 * MediaStore Uri as its output. onActivityResult tells the sides apart by request code, shows a
 * 200x200 sampled preview and saves. Paths are reloaded on onResume and when the page becomes
 * visible, and saved on onPause. onActivityCreated has to run first, because the later handlers
 * use the store and views it sets up.
 */
package app.signup;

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

public class DriverCardFragment extends Fragment {

    // the side whose capture waits for the camera permission
    private int pendingSide = 1;
    private ImageButton firstCaptureButton, secondCaptureButton;
    private FormPages formPages;
    private ImageView firstImageView,secondImageView;
    /**
     * Stored file paths of the two photos. An empty string means no photo: showPhotoDialog then
     * does nothing, and "" is what gets saved until a capture or a load sets a value.
     */
    private String firstImageUrl = "", secondImageUrl = "";
    /**
     * Uris handed to the camera as output, kept in fields so that onActivityResult can find the
     * image the camera wrote.
     */
    private Uri firstPhotoUri, secondPhotoUri;
    private Context context;
    private TextView firstDocsLink, secondDocsLink;

    public DriverCardFragment() {}

    public static DriverCardFragment newInstance()
    {
        DriverCardFragment driverCardFragment = new DriverCardFragment();

        return driverCardFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This hook runs after onCreateView, so the inflated layout is already reachable through
        // getActivity().findViewById. The store is created first, then views are bound, and
        // listeners are set last because they need the bound views.
        initStore();
        bindViews();

        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle saveInstanceState) {
        return inflator.inflate(LayoutResourceIds.driverCardLayout, container, false);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Writes both current paths on every pause, including empty ones.
        saveImages();
    }

    @Override
    public void onResume(){
        super.onResume();
        loadImages();
    }

    /**
     * Reads page 7 and, for each of url_a and url_b that is non-empty, shows a scaled bitmap and
     * adopts the path. An empty value leaves that side's path and image untouched, and a null page
     * changes nothing. For example, url_a "" with url_b "p" updates only the second side.
     */
    private void loadImages(){
        try {
            JSONObject obj = formPages.getPage(7);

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
            // A missing key makes getString throw and lands here: both paths are cleared and both
            // views get the placeholder. If the views are not bound yet, that second failure is
            // swallowed too.
            try {
                firstImageUrl = "";
                secondImageUrl = "";

                firstImageView.setImageDrawable(getResources().getDrawable(DrawableIds.image_placeholder));
                secondImageView.setImageDrawable(getResources().getDrawable(DrawableIds.image_placeholder));
            }catch (Exception exx){

            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The hint can arrive before onActivityCreated. formPages is then null, and loadImages
        // catches the resulting exception.
        if (visible) {
            loadImages();
        }
    }

    /**
     * Passes both paths to savePageSeven. Any exception is dropped, so a failed save leaves no
     * trace.
     */
    private void saveImages(){
        try {
            formPages.savePageSeven(firstImageUrl, secondImageUrl);
        }catch (Exception ex){

        }
    }

    private void bindViews(){
        // Views are looked up on the whole activity, not on this fragment's own view, so these ids
        // must not repeat elsewhere in what the activity shows.
        firstCaptureButton = (ImageButton) getActivity().findViewById(ResourceIds.firstCaptureButtonId);
        secondCaptureButton = (ImageButton) getActivity().findViewById(ResourceIds.secondCaptureButtonId);

        firstImageView = (ImageView) getActivity().findViewById(ResourceIds.firstImageViewId);
        secondImageView = (ImageView) getActivity().findViewById(ResourceIds.secondImageViewId);

        firstDocsLink = (TextView)getActivity().findViewById(ResourceIds.firstDocsLinkId);
        secondDocsLink = (TextView)getActivity().findViewById(ResourceIds.secondDocsLinkId);
    }

    private void initStore(){
        context = getActivity();
        formPages = new FormPages(context);
    }

    private void setListeners(){
        firstDocsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two text links move the shared SignUpForm instance to tab 7 and tab 5
                // respectively.
                SignUpForm.instance.selectTab(7);
            }
        });


        secondDocsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpForm.instance.selectTab(5);
            }
        });

        firstCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number 1 or 2 decides which Uri field and which request code capturePhoto
                // uses.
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
     * Opens the chosen side's stored file at full size through loadBitmap. It returns without a
     * dialog when that side's path is empty, for example before its first capture.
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
        // Recorded before the permission check, so that a grant arriving later in
        // onRequestPermissionsResult resumes the same side.
        pendingSide = type;
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {

            // Fragment.requestPermissions routes the answer, with code 100, to this fragment's
            // onRequestPermissionsResult. No photo is taken on this tap.
            requestPermissions(new String[] {android.Manifest.permission.CAMERA}, 100);
        }
        else{
            // An empty MediaStore image row is inserted to obtain a content Uri. Passed as
            // EXTRA_OUTPUT, that Uri makes the camera write the full image there. The title is
            // "Driver Card" followed by the side, e.g. "Driver Card2".
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Driver Card" + type);
            values.put(MediaStore.Images.Media.DESCRIPTION,"RideDesk");

            if(type == 1){
                firstPhotoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, firstPhotoUri);
                // 2304 marks side 1 and 826 marks side 2; onActivityResult matches on exactly
                // these values.
                startActivityForResult(cameraIntent, 2304);
            }else {
                secondPhotoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, secondPhotoUri);
                startActivityForResult(cameraIntent, 826);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // grantResults can be empty when the request is interrupted, hence the length
                // check. On a denial nothing is retried, and the user has to tap again.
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
            // Only a successful result with a known code is handled; a cancelled camera returns
            // before saveImages, keeping the old path and preview. The bitmap is decoded before
            // the path is assigned, so a decode failure also keeps the previous path.
            if (requestCode == 2304 && resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = FormPages.decodeSampledBitmap(formPages.getPathFromUri(firstPhotoUri, context), 200, 200);
                firstImageUrl = formPages.getRealPath(firstPhotoUri);
                firstImageView.setImageBitmap(bitmap);
            } else if (requestCode == 826 && resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = FormPages.decodeSampledBitmap(formPages.getPathFromUri(secondPhotoUri, context), 200, 200);
                secondImageUrl = formPages.getRealPath(secondPhotoUri);
                secondImageView.setImageBitmap(bitmap);
            } else {
                return;
            }

            // Saves right after a capture instead of waiting for onPause.
            saveImages();
        }catch (Exception ex){

        }
    }
}
