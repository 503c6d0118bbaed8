/*
 * Captures photos of the front and back of an identity document and keeps their file paths in the
 * stored form data read by getPage(4). onActivityCreated runs init, bindViews and setListeners in
 * that order, since the views and listeners need the activity and formPages. A capture button
 * calls takePhoto(1 or 2), which either asks for the camera permission, resumed later through
 * pendingSide, or creates a MediaStore entry and launches the camera. onActivityResult shows a
 * small thumbnail, records the path and saves both paths with savePageFour. loadPhotos restores
 * the thumbnails on resume and whenever the tab becomes visible, and tapping a thumbnail opens a
 * full-size preview.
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
import androidx.fragment.app.FragmentActivity;

import com.dormelor.citytaxit.SignUpForm;

import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.LayoutResourceIds;

import app.model.FormPages;

import org.json.JSONObject;

public class DniImagesFragment extends Fragment {

    // the side whose capture waits for the camera permission
    private int pendingSide = 1;

    private Context context;
    private ImageButton captureButtonA, captureButtonB;
    private ImageView imageA, imageB;
    /**
     * MediaStore URIs created just before the camera is launched; onActivityResult reads them
     * back, so each must still be set when its result arrives.
     */
    private Uri photoUriA, photoUriB;
    /**
     * An empty string means that side has no photo: showPhoto then does nothing, and savePhotos
     * stores the empty value as it is.
     */
    private String pathA = "", pathB = "";
    private FormPages formPages;
    private TextView nextText,backText;

    public DniImagesFragment() {
    }

    public static DniImagesFragment newInstance() {
        return new DniImagesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The views are later looked up through the activity rather than through this root, so
        // their IDs must be unique among the pages shown in the activity.
        View root = layoutInflater.inflate(LayoutResourceIds.fragment_dni_images, viewGroup, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: init sets context and formPages before anything uses them, and
        // setListeners dereferences the views that bindViews found.
        init();
        bindViews();
        setListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads on every show of the tab as well as in onResume. If this runs before
        // onActivityCreated, formPages is still null, so loadPhotos falls into its catch, clears
        // both paths and fails quietly on the null views.
        if(isVisibleToUser){
            loadPhotos();
        }
    }

    private void bindViews() {
        nextText = (TextView) getActivity().findViewById(ResourceIds.dni_next);
        backText = (TextView) getActivity().findViewById(ResourceIds.dni_back);
        captureButtonA = (ImageButton) getActivity().findViewById(ResourceIds.dni_capture_a);
        captureButtonB = (ImageButton) getActivity().findViewById(ResourceIds.dni_capture_b);
        imageA = (ImageView) getActivity().findViewById(ResourceIds.dni_image_a);
        imageB = (ImageView) getActivity().findViewById(ResourceIds.dni_image_b);
    }

    private void init() {
        context = getActivity();
        formPages = new FormPages((FragmentActivity) context);
    }

    private void setListeners() {
        this.nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves the shared sign-up form to tab 4 and back moves it to tab 2.
                SignUpForm.instance.selectTab(4);
            }
        });
        this.backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignUpForm.instance.selectTab(2);
            }
        });
        captureButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(1);
            }
        });
        captureButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(2);
            }
        });
        imageA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoto(1);
            }
        });
        imageB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoto(2);
            }
        });
    }

    private void loadPhotos() {
        try{
            // Reads the keys url_a and url_b. An empty value leaves that side's image and path as
            // they are. For example, {"url_a":"/x.jpg","url_b":""} sets only imageA and pathA. A
            // missing key makes getString throw, which sends control to the catch below.
            JSONObject page = formPages.getPage(4);
            if(page!=null){
                if(!page.getString("url_a").isEmpty()){
                    imageA.setImageBitmap(formPages.loadScaledBitmap(page.getString("url_a")));
                    pathA = page.getString("url_a");
                }
                if(!page.getString("url_b").isEmpty()){
                    imageB.setImageBitmap(formPages.loadScaledBitmap(page.getString("url_b")));
                    pathB = page.getString("url_b");
                }
            }
        }catch (Exception e){
            // Clears both paths and shows placeholders. The inner try swallows a second failure,
            // such as getResources throwing while the fragment is detached or a view still being
            // null.
            try{
                pathA = "";
                pathB = "";
                imageA.setImageDrawable(getResources().getDrawable(DrawableIds.image_placeholder));
                imageB.setImageDrawable(getResources().getDrawable(DrawableIds.image_placeholder));
            }catch (Exception e_){

            }
        }
    }

    private void takePhoto(int side) {
        // Recorded first so that a capture interrupted by the permission request can be resumed
        // for the same side.
        pendingSide = side;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // No capture starts now. Request code 100 is the one onRequestPermissionsResult checks
            // before it calls takePhoto again.
            requestPermissions(new String[]{Manifest.permission.CAMERA},100);
        }else{
            // Inserting the row creates an empty MediaStore image whose URI the camera app writes
            // into through EXTRA_OUTPUT. The title ends with the side number, so side 2 gives
            // "Driver DNI2".
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "Driver DNI" + side);
            values.put(MediaStore.Images.Media.DESCRIPTION,"SampleCab");
            if(side==1){
                photoUriA = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUriA);
                // Request code 2301 marks side 1 and 823 marks side 2; onActivityResult uses these
                // codes to tell the sides apart.
                startActivityForResult(intent, 2301);
            }else{
                photoUriB = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUriB);
                startActivityForResult(intent,823);
            }
        }
    }

    /**
     * The preview uses the full-size loadBitmap rather than the scaled loader used for thumbnails,
     * and it opens only when the side has a recorded path.
     */
    private void showPhoto(int side) {
        if(side==1){
            if(!pathA.isEmpty()){
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(LayoutResourceIds.dialog_image_preview);
                dialog.setCancelable(true);
                dialog.show();

                ((ImageView)dialog.findViewById(ResourceIds.preview_image)).setImageBitmap(formPages.loadBitmap(pathA));
                ((Button)dialog.findViewById(ResourceIds.close_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

        }else{
            if(!pathB.isEmpty()){
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(LayoutResourceIds.dialog_image_preview);
                dialog.setCancelable(true);
                dialog.show();

                ((ImageView)dialog.findViewById(ResourceIds.preview_image)).setImageBitmap(formPages.loadBitmap(pathB));
                ((Button)dialog.findViewById(ResourceIds.close_button)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            Bitmap bitmap = null;
            // Only a RESULT_OK for one of this page's two request codes changes anything; a
            // cancelled capture returns early without saving and keeps the previous path.
            if(requestCode == 2301 && resultCode == Activity.RESULT_OK){
                // The thumbnail is decoded with sampling to about 200 by 200 from the file path
                // behind the URI, while the path that is stored comes from getRealPath.
                bitmap = FormPages.decodeSampledBitmap(formPages.getPathFromUri(photoUriA, context),200,200);
                pathA = formPages.getRealPath(photoUriA);
                imageA.setImageBitmap(bitmap);
            }else if(requestCode == 823 && resultCode == Activity.RESULT_OK){
                bitmap = FormPages.decodeSampledBitmap(formPages.getPathFromUri(photoUriB, context),200,200);
                pathB = formPages.getRealPath(photoUriB);
                imageB.setImageBitmap(bitmap);
            }else{return;}
            // Saves at once so the new path is stored even before the next pause. Any exception in
            // this method, such as a null URI, is swallowed and nothing is saved.
            savePhotos();
        }catch (Exception e){
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving happens on both pause and destroy, so a path captured just before the page is
        // torn down is not lost.
        savePhotos();
    }

    @Override
    public void onPause() {
        super.onPause();
        savePhotos();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPhotos();
    }

    /**
     * Always writes both paths, including empty ones, so an empty side overwrites whatever value
     * was stored for it. Errors from the store are ignored.
     */
    private void savePhotos() {
        try{
            formPages.savePageFour(pathA, pathB);
        }catch (Exception e){
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results
        if(requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            // Resumes the capture for the recorded side. A denial, or a result for another request
            // code, does nothing, and the user must tap the button again.
            takePhoto(pendingSide);
        }
    }
}
