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
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.dormelor.citytaxit.SignUpForm;

import app.model.AppConfig;
import app.model.AppHelper;
import app.model.DriverProfile;
import app.model.FormPages;
import app.net.ApiClient;
import app.res.DrawableIds;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The fields below are shared by the fragment and its two inner AsyncTask classes, whose pre,
 * progress and post callbacks all run on the main thread.
 */
public class DriverProfileFragment extends Fragment{
    // index 0: profile data, 1-9: document photos
    private boolean[] uploaded;
    private LinearLayout address_search_layout;
    /**
     * address_view shows "city - province - country"; search_label starts submission, help_view
     * switches the form tab and tutorial_view opens the web help dialog.
     */
    private TextView address_view,search_label,help_view,tutorial_view;
    /**
     * Map key for a suggestion's place id; it is also a SimpleAdapter source key bound to
     * suggestion_id_id, from which onItemClick reads it back.
     */
    private final String id="id";
    /**
     * Raw reply of the profile post, written by DocumentLoadTask.doInBackground and parsed in its
     * onPostExecute from this field rather than from the result argument.
     */
    private String response;
    /**
     * Loading dialog created by load_photos; DocumentLoadTask finds all of its views inside it,
     * and it is dismissed once every upload flag is set.
     */
    public Dialog dialog;
    private ImageView photo_view;
    /**
     * Map key for a suggestion's display text, bound to suggestion_description_id in each row.
     */
    private final String description="desc";
    private TextInputEditText promo_code_input;
    private ListView suggestions_listview;
    private ApiClient client;
    /**
     * Address parts as page 8 saves them; they stay empty strings until a place is picked or a
     * stored page is loaded.
     */
    private String city="",province="",country="";
    private FormPages pages;
    private Context context;
    /**
     * MediaStore entry created for a camera capture; onActivityResult decodes it on success or
     * deletes it on cancel.
     */
    private Uri photo_uri;
    private AppHelper helper;
    private  ImageButton photo_menu_button;
    /**
     * Rows of the suggestion list, each a HashMap keyed by id and description. search_place
     * replaces it with a fresh list, and the adapter built there reads this same object, so it
     * must be changed in place and followed by notify_search.
     */
    private ArrayList list;
    /**
     * Stored path of the chosen profile photo; an empty string means none, which
     * show_preview_photo checks before opening a preview.
     */
    private String photo="";
    /**
     * Profile built by collect_documents; the upload tasks read image references from it and the
     * load retry serialises it again.
     */
    public DriverProfile profile;
    public DriverProfileFragment()
    {
        // The flags start false here and again once every upload has finished.
        uploaded = new boolean[] {false,false,false,false,false,false,false,false,false,false};
    }

    /**
     * The dialog field must hold the new dialog before execute, because execute runs onPreExecute
     * at once on this thread and that looks up the progress views inside this dialog. It is not
     * cancellable, and the only dismissal is in DocumentUploadTask after all flags are set.
     */
    private void load_photos(DriverProfile profile) throws JSONException {
        dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.loading_file_layout);
        dialog.setCancelable(false);
        dialog.show();
        DocumentLoadTask task = new DocumentLoadTask();
        task.execute(profile.toJson());

    }

    /**
     * Opens a cancellable dialog with a WebView on the terms page, built from the AppHelper base
     * URL plus AppConfig.termsPath, with JavaScript and zoom controls enabled.
     */
    private void help_dialog()
    {
        // A local dialog, separate from the loading dialog field.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.help_dialog_layout);
        dialog.setCancelable(true);
        dialog.show();
        WebView webview = dialog.findViewById(ResourceIds.help_webview);
        // HelpWebViewClient keeps links followed from this page inside the same WebView.
        webview.setWebViewClient(new HelpWebViewClient());
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDisplayZoomControls(true);
        webview.loadUrl(helper.getTaxiaUrl(context)+AppConfig.termsPath);
        Button bt_cancel = dialog.findViewById(ResourceIds.help_close_button);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Asks for confirmation before submitting; only the OK button leads to collect_documents.
     */
    private void show_confirm_dialog()
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.confirm_dialog_layout);
        dialog.setCancelable(true);
        dialog.show();
        TextView message_body = dialog.findViewById(ResourceIds.confirm_message_text);
        // Labels are set here because photo_menu reuses the same layout and keeps its default
        // labels.
        message_body.setText(getResources().getString(StringIds.confirm_submit_message));
        Button bt_ok = dialog.findViewById(ResourceIds.confirm_ok_button);
        bt_ok.setText(getResources().getString(StringIds.ok_label));
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before collecting, so that the loading dialog opened by load_photos is
                // the only one on screen. A JSONException while building the profile is dropped,
                // which leaves nothing shown.
                dialog.dismiss();
                try {
                    collect_documents();
                }catch (JSONException e)
                {

                }
            }
        });
        Button bt_cancel = dialog.findViewById(ResourceIds.confirm_cancel_button);
        bt_cancel.setText(getResources().getString(StringIds.cancel_label));
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


    }

    /**
     * Reads long_name from address_components at indexes 0, 2 and 3 for city, province and
     * country; index 1 is not read. Each lookup has its own try, so a short array still sets what
     * it can. With three components, city and province update, index 3 throws and country keeps
     * its previous value. The label is then rebuilt from all three fields.
     */
    private void show_details(JSONArray array)
    {
        try{
            city=array.getJSONObject(0).getString("long_name");
        }catch (Exception e)
        {

        }
        try{
            province=array.getJSONObject(2).getString("long_name");
        }catch (Exception e)
        {

        }
        try{
            country=array.getJSONObject(3).getString("long_name");
        }catch (Exception e)
        {

        }
        address_view.setText(city+" - "+province+" - "+country);
    }

    /**
     * Geocodes one place id into address components. The success handler dismisses the search
     * dialog before parsing, so a reply that fails to parse closes the dialog yet leaves the
     * address unchanged. On a network error the handler does nothing and the dialog stays open.
     */
    private void load_place_details(String place_id, final Dialog dialog)
    {
        String url="https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_API_KEY&place_id="+place_id;
        Response.Listener success=new Response.Listener()
        {

            @Override
            public void onResponse(Object response)
            {
                // The client hands the body over as a String, so the raw Listener's Object is cast
                // back.
                String res = (String) response;
                dialog.dismiss();
                try{
                    JSONObject object = new JSONObject(res);
                    JSONArray array =object.getJSONArray("results");
                    // Only the first geocoding result is used.
                    JSONArray address_components = array.getJSONObject(0).getJSONArray("address_components");
                    show_details(address_components);
                }catch (Exception e)
                {

                }
            }
        };
        Response.ErrorListener error=new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {


            }
        };
        client.get(url,client.defaultHeaders(),success,error);
    }

    /**
     * Sends an autocomplete request for the typed text, URI-encoded so that spaces and symbols
     * survive in the query. Predictions feed search_show; an empty array, a parse failure or a
     * network error each fall back to clear_search and its single placeholder row.
     */
    private void show_searching_place(String place_id)
    {
        String url="https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_API_KEY&input="+Uri.encode(place_id);
        Response.Listener success=new Response.Listener()
        {

            @Override
            public void onResponse(Object response)
            {
                String res=(String)response;
                try{
                    JSONObject object = new JSONObject(res);
                    JSONArray array =object.getJSONArray("predictions");
                    if(array.length()>0)
                        search_show(array);
                    else{
                        clear_search();

                    }
                }catch (JSONException e)
                {
                    clear_search();
                }
            }
        };
        Response.ErrorListener error=new Response.ErrorListener()
        {

            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                clear_search();

            }
        };
        client.get(url,client.defaultHeaders(),success,error);
    }

    /**
     * Fills the views from page 8. When getPage returns null nothing changes. A non-empty url is
     * shown scaled and kept as photo. A non-empty city sets all three address fields and the
     * label, while an empty city leaves them as they were. promo_code is always written. getString
     * throws on a missing key, so any absent key or other failure drops to the catch, which blanks
     * every field and view and shows the default photo.
     */
    private void load()
    {

        try {
            JSONObject object = pages.getPage(8);
            if(object!=null)
            {
                if(!object.getString("url").isEmpty())
                {
                    photo_view.setImageBitmap(pages.loadScaledBitmap(object.getString("url")));
                    photo=object.getString("url");
                }

                if(!object.getString("city").isEmpty())
                {
                    address_view.setText(object.getString("city")+" - "+object.getString("province")+" - "+object.getString("country"));
                    city=object.getString("city");
                    province=object.getString("province");
                    country=object.getString("country");
                }
                promo_code_input.setText(object.getString("promo_code"));
            }

        }catch (Exception e)
        {
            // The inner try absorbs failures of the reset itself, for example when load runs while
            // the view fields are still null.
            try{
                city="";
                province="";
                country="";
                photo="";
                address_view.setText("");
                promo_code_input.setText("");
                photo_view.setImageDrawable(getResources().getDrawable(DrawableIds.default_photo));
            }catch (Exception u)
            {

            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads page 8 on every resume, so values saved elsewhere, or the reset after a submit,
        // show up.
        load();
    }

    private void setListeners()
    {
        search_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first so that validatePages checks the values now on screen. When
                // validation fails nothing happens here, and exceptions from validation are
                // dropped.
                save();
                try{
                    if(pages.validatePages())
                    {
                        show_confirm_dialog();
                    }
                }catch (Exception e)
                {

                }
            }
        });
        help_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the static SignUpForm.instance being set; selectTab(6) switches the
                // form to that tab.
                SignUpForm form  = SignUpForm.instance;
                form.selectTab(6);
            }
        });
        photo_menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photo_menu();
            }
        });
        address_search_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_place();
            }
        });
        photo_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_preview_photo();
            }
        });
        tutorial_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                help_dialog();
            }
        });

    }

    public static DriverProfileFragment newInstance(){


        return new DriverProfileFragment();
    }

    private void search_show(JSONArray array) throws JSONException
    {
        // Replaces the rows in place, because the adapter holds this same list. A prediction
        // missing place_id or description throws out of the loop, and the caller then falls back
        // to clear_search.
        list.clear();
        for (int i=0;i<array.length();i++)
        {
            String place_id= array.getJSONObject(i).getString("place_id");
            String show =array.getJSONObject(i).getString("description");
            HashMap map=new HashMap();

            map.put(id,place_id);
            map.put(description,show);
            list.add(map);

        }
        notify_search();
    }

    /**
     * Shows one placeholder row with an empty id, which onItemClick recognises by its text and
     * ignores. The try absorbs failures such as getResources throwing on a reply that arrives
     * after the fragment is detached.
     */
    private void clear_search()
    {
        try{
            list.clear();
            HashMap map=new HashMap();
            map.put(id,"");
            map.put(description,getResources().getString(StringIds.select_placeholder));
            list.add(map);
            notify_search();
        }catch (Exception e)
        {

        }
    }

    /**
     * Writes page 8. It is called on pause, on leaving the tab, before validation and after a
     * photo is picked.
     * Exceptions are swallowed, so a failed save is silent.
     */
    private void save()
    {
        try{
            pages.savePageEight(city,province,country,promo_code_input.getText().toString(),photo);
        }catch (Exception e)
        {

        }
    }

    /**
     * Each call builds a fresh dialog, list and SimpleAdapter and binds them to the shared fields,
     * so replies from an earlier search write into the list of the latest one.
     */
    private void search_place()
    {
        final Dialog alert_dialog = new Dialog(context);
        alert_dialog.setContentView(LayoutResourceIds.search_place_dialog_layout);
        suggestions_listview=alert_dialog.findViewById(ResourceIds.suggestions_listviewid);
        final TextInputEditText search_input=alert_dialog.findViewById(ResourceIds.search_input_id);
        list = new ArrayList();
        ListAdapter adapter = new SimpleAdapter(
                context,list, LayoutResourceIds.suggestion_item_layout, new String[]{description, id},
                new int[]{ResourceIds.suggestion_description_id, ResourceIds.suggestion_id_id});
        suggestions_listview.setAdapter(adapter);
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A request goes out on each change once the text is longer than 3 characters.
                // Typing "Lima" sends one at the fourth letter and another for every later edit,
                // while "Lim" sends none. Replies can finish in any order and each refills the
                // list, so the last to finish decides what is shown.
                if(s.toString().length()>3)
                {
                    show_searching_place(search_input.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        suggestions_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The place id is read back from the row's own TextView rather than from list by
                // position; the parameter named id shadows the field of that name and is not used.
                TextView text_idlabel= view.findViewById(ResourceIds.suggestion_id_id);
                TextView text_descriptionlabel= view.findViewById(ResourceIds.suggestion_description_id);
                String ids=text_idlabel.getText().toString();
                // Rows whose text equals the placeholder are skipped; any other click starts a
                // geocoding request that closes this dialog when it succeeds.
                if(!text_descriptionlabel.getText().toString().equals(getResources().getString(StringIds.select_placeholder)))
                    load_place_details(ids,alert_dialog);
            }
        });
        alert_dialog.setCancelable(true);
        alert_dialog.show();

    }

    /**
     * Reuses the confirm dialog layout without setting its labels: OK opens the camera and Cancel
     * opens the gallery, with the button text taken from the layout itself.
     */
    private void photo_menu()
    {
        final Dialog dialog_menu = new Dialog(context);
        dialog_menu.setContentView(LayoutResourceIds.confirm_dialog_layout);
        dialog_menu.setCancelable(true);
        dialog_menu.show();
        Button bt_ok = dialog_menu.findViewById(ResourceIds.confirm_ok_button);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_menu.dismiss();
                open_camera();
            }
        });
        Button bt_cancel = dialog_menu.findViewById(ResourceIds.confirm_cancel_button);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_menu.dismiss();
                open_gallery();
            }
        });


    }

    /**
     * Pages 1 to 8 go into one DriverProfile kept in the profile field, because the upload tasks
     * read image references from it and the load retry serialises it again.
     */
    private void collect_documents() throws JSONException
    {
        JSONObject base = pages.getPage(1);
        JSONObject license = pages.getPage(2);
        JSONObject property = pages.getPage(3);
        JSONObject operation = pages.getPage(4);
        JSONObject card = pages.getPage(5);
        JSONObject insurance = pages.getPage(6);
        JSONObject controller = pages.getPage(7);
        JSONObject profile_model = pages.getPage(8);
        profile = new DriverProfile(base,license,property,operation,card,insurance,controller,profile_model,context);
        load_photos(profile);

    }

    private void show_preview_photo()
    {
        // Opens only when a photo path is stored. The preview decodes the file with loadBitmap,
        // while load() and onActivityResult use scaled or sampled decodes for the small view.
        if(!photo.isEmpty())
        {
            final Dialog preview_dialog = new Dialog(context);
            preview_dialog.setContentView(LayoutResourceIds.photo_preview_layout);
            preview_dialog.setCancelable(true);
            preview_dialog.show();
            ImageView photo_preview=preview_dialog.findViewById(ResourceIds.photo_preview_image_id);
            photo_preview.setImageBitmap(pages.loadBitmap(photo));
            Button bt_ok = preview_dialog.findViewById(ResourceIds.confirm_ok_button);
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preview_dialog.dismiss();
                }
            });
        }

    }

    public void notify_search()
    {
        // Valid only after search_place has set an adapter on suggestions_listview; the cast
        // assumes the SimpleAdapter built there.
        ListAdapter adapter = (ListAdapter) suggestions_listview.getAdapter();
        SimpleAdapter simpleAdapter = (SimpleAdapter)adapter;
        simpleAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads page 8 whenever this tab becomes visible, in addition to onResume, and saves it when
     * the tab is left.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            load();
        } else if (isResumed()) {
            // a tab change does not pause this page, so its edits are saved here
            save();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap ;
        // 2305 is the request code open_camera uses. The picture was written to photo_uri, so data
        // is not read. The file is decoded with sampling at 200 by 200 for the small view, and its
        // path is kept in photo.
        if (requestCode == 2305 && resultCode == Activity.RESULT_OK) {
            try {
                bitmap  = FormPages.decodeSampledBitmap(pages.getPathFromUri(photo_uri, context), 200, 200);
                photo = pages.getRealPath(photo_uri);
                photo_view.setImageBitmap(bitmap);
            }catch (Exception e)
            {
                // A decode or path failure returns before save, so page 8 keeps its earlier photo.
                return;
            }
        } else if (requestCode == 827 && resultCode == Activity.RESULT_OK) {
            // 827 matches open_gallery; the chosen image arrives as the intent's data Uri.
            Uri uri = data.getData();
            try {
                bitmap = FormPages.decodeSampledBitmap(pages.getPathFromUri(uri, context), 200, 200);
                photo = pages.getRealPath(uri);

                photo_view.setImageBitmap(bitmap);
            }catch (Exception e)
            {
                return;
            }
        } else {
            // Cancelled or unknown results return without saving. A cancelled capture drops the
            // MediaStore entry made for it.
            if (requestCode == 2305 && photo_uri != null) {
                context.getContentResolver().delete(photo_uri, null, null);
            }
            return;
        }
        try {
            // Reached only after a successful capture or pick, so the new photo path is written to
            // page 8 at once instead of waiting for a pause or a tab change.
            save();
        }catch (Exception e)
        {

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the code open_camera requests with. When the first result is a grant, open_camera
        // runs again and this time starts the capture; a denial or an empty result does nothing.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    open_camera();

                }
            }
        }

    }


    /**
     * Null views and other failures are ignored, so a view missing from a layout only leaves that
     * control out; show_view below works the same way.
     */
    private void hide_view(View v)
    {
        try{
            v.setVisibility(View.GONE);
        }catch (Exception e)
        {

        }
    }

    private void show_view(View v)
    {
        try{
            v.setVisibility(View.VISIBLE);
        }catch (Exception e)
        {

        }
    }

    /**
     * The camera permission is checked first; without it the request goes out and
     * onRequestPermissionsResult calls back here. With it, a new MediaStore image row is inserted
     * and its Uri passed as EXTRA_OUTPUT, so the camera writes the full image there and
     * onActivityResult can read it back or delete it.
     */
    private void open_camera()
    {
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.TITLE, "Driver Profile");
            values.put(MediaStore.Images.Media.DESCRIPTION, "Sample Rides");
            photo_uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
            startActivityForResult(intent, 2305);
        }
    }

    private void open_gallery()
    {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pickPhoto, 827);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(LayoutResourceIds.fragment_driver_profile_layout,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        context= getActivity();
        helper =new AppHelper();
        client = new ApiClient(context);
        pages=new FormPages(context);
        photo_menu_button=(ImageButton)getActivity().findViewById(ResourceIds.photo_menu_button_id);
        search_label=(TextView)getActivity().findViewById(ResourceIds.search_label_view);
        help_view=(TextView)getActivity().findViewById(ResourceIds.help_view_id);
        address_view=(TextView)getActivity().findViewById(ResourceIds.address_view_id);
        address_search_layout=(LinearLayout)getActivity().findViewById(ResourceIds.address_search_layout_id);
        promo_code_input=(TextInputEditText)getActivity().findViewById(ResourceIds.promo_code_input_id);
        photo_view=(ImageView)getActivity().findViewById(ResourceIds.photo_view_id);
        tutorial_view=(TextView)getActivity().findViewById(ResourceIds.tutorial_view_id);
        setListeners();
    }

    /**
     * True only when all ten flags are set: index 0 by DocumentLoadTask and indexes 1 to 9 by the
     * upload tasks. Each successful upload calls this right after marking its own flag.
     */
    public boolean all_uploaded()
    {
        for (int i=0;i<uploaded.length;i++)
        {
            if(!uploaded[i])
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving on pause keeps the current values when leaving; setUserVisibleHint saves them on
        // a tab change.
        save();
    }


    /**
     * Uploads one document photo and then animates its own bar. The constructor's url argument
     * receives the access token and id receives the profile's image reference, and both go to
     * uploadPhoto as given. Tasks started with execute share AsyncTask's serial executor, so the
     * nine uploads run one after another rather than at once.
     */
    class DocumentUploadTask extends AsyncTask {
        ProgressBar progressBar;
        String id;
        String type;
        String url;
        ImageView preview;
        ImageView retry;
        ImageView icon;

        public DocumentUploadTask(ProgressBar progressBar, ImageView preview,ImageView icon, ImageView retry,
                                  String url, String type, String id)
        {
            this.progressBar=progressBar;
            this.preview=preview;
            this.icon=icon;
            this.retry=retry;
            this.url=url;
            this.type=type;
            this.id=id;
        }

        @Override
        protected Integer doInBackground(Object [] ob) {
            // The upload runs first and blocks, and the bar animation starts only when it returns.
            // From 10 to 100 in steps of 2 there are 46 updates of 50 ms, about 2.3 seconds per
            // document, so nine documents spend roughly 21 seconds in animation alone.
            int status = client.uploadPhoto(helper.getPaymentUrl(context) + "/vinculation/document", this.type, this.id, this.url);
            int i = 10;
            while (i <= 100) {
                try {
                    Thread.sleep(50);
                    publishProgress(i);
                    i += 2;
                } catch (Exception e) {

                }
            }
            return status;

        }

        @Override
        protected void onPreExecute() {
            progressBar.setMax(100);
            progressBar.setProgress(10);
        }

        @Override
        protected void onProgressUpdate(Object ... progress) {
            int value=((Integer)progress[0]).intValue();
            progressBar.setProgress(value);
        }

        @Override
        protected void onPostExecute(Object response)
        {
            // 204 is the only status treated as success; any other value goes to the retry branch.
            int code = ((Integer)response).intValue();
            if(code==204)
            {
                progressBar.setProgress(100);
                show_view(progressBar);
                hide_view(icon);
                hide_view(retry);
                show_view(preview);
                // The type string picks which flag is set and matches the types DocumentLoadTask
                // passes; a type with no match sets no flag, and all_uploaded then stays false.
                if(type.equals("photo_document_front"))
                {
                    uploaded[1]=true;
                }else if (type.equals("photo_document_revert")){
                    uploaded[2]=true;
                }else if (type.equals("photo_driver_license_front"))
                {
                    uploaded[3]=true;
                }else if (type.equals("photo_driver_license_revert"))
                {
                    uploaded[4]=true;
                }else if (type.equals("photo_property_card_front"))
                {
                    uploaded[5]=true;
                }else if (type.equals("photo_property_card_revert"))
                {
                    uploaded[6]=true;
                }else if (type.equals("photo_operation_card"))
                {
                    uploaded[7]=true;
                } else if(type.equals("photo_card"))
                {
                    uploaded[8]=true;
                }else if (type.equals("photo"))
                {
                    uploaded[9]=true;
                }
            // uploaded[0] is already true here, because DocumentLoadTask sets it at the end of its
            // onPostExecute, which runs on the main thread before any upload result can be
            // delivered.
            if(all_uploaded())
            {
                // resetPages runs before load(). load() then reads page 8 after the reset and
                // refills the views, or clears them if reading throws. The flags start over for a
                // later submit.
                pages.resetPages();
                java.util.Arrays.fill(uploaded, false);
                try{
                    dialog.dismiss();
                }catch (Exception e)
                {

                }
                load();
                helper.showSimpleDialog(getResources().getString(StringIds.upload_success_title),
                        getResources().getString(StringIds.upload_success_message),
                        getResources().getString(StringIds.success_button), context);

            }
            }else{
                // A failed upload resets its bar, shows the icon and retry control, and binds
                // retry to a new task with the same arguments, since an AsyncTask instance can run
                // only once.
                progressBar.setProgress(0);
                helper.showToast(getResources().getString(StringIds.upload_error_message),context);
                hide_view(progressBar);
                hide_view(preview);
                show_view(icon);
                show_view(retry);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide_view(preview);
                        hide_view(icon);
                        hide_view(retry);
                        show_view(progressBar);
                        DocumentUploadTask upload_task = new DocumentUploadTask(progressBar,preview,icon,retry,url,type,id);
                        upload_task.execute();
                    }
                });
            }
        }

    }

    /**
     * Posts the whole profile as JSON and, when the reply holds an access token, starts the nine
     * uploads. Its view fields are looked up in the loading dialog in onPreExecute, so the dialog
     * field must be set first. payment_url is built when the task object is created, from the
     * AppHelper base URL.
     */
    class DocumentLoadTask extends AsyncTask {

        ProgressBar photo_document_front;
        ProgressBar photo_document_revert;
        ProgressBar photo_driver_license_front;
        ProgressBar photo_driver_license_revert;
        ProgressBar photo_property_card_front;
        ProgressBar photo_property_card_revert;
        ProgressBar photo_card;
        ProgressBar load_progress_bar;
        ProgressBar photo_operation_card;
        ProgressBar photo_progress_bar;
        ImageView photo_document_front_revert;
        ImageView photo_document_revert_revert;
        ImageView photo_driver_license_front_revert;
        ImageView photo_driver_license_revert_revert;
        ImageView photo_property_card_front_revert;
        ImageView photo_property_card_revert_revert;
        ImageView photo_card_revert;
        ImageView photo_file_view;
        ImageView photo_operation_card_revert;
        ImageView photo_photo_revert;
        ImageView photo_document_front_buttom;
        ImageView photo_document_revert_buttom;
        ImageView photo_driver_license_front_buttom;
        ImageView photo_driver_license_revert_buttom;
        ImageView photo_property_card_front_buttom;
        ImageView photo_property_card_revert_buttom;
        ImageView photo_card_buttom;
        ImageView error_view;
        ImageView photo_operation_card_buttom;
        ImageView photo_other_buttom;
        ImageView photo_document_front_retry;
        ImageView photo_document_revert_retry;
        ImageView photo_driver_license_front_retry;
        ImageView photo_driver_license_revert_retry;
        ImageView photo_property_card_front_retry;
        ImageView photo_property_card_revert_retry;
        ImageView photo_card_retry;
        ImageView continue_button;
        ImageView photo_operation_card_image;
        ImageView photo_photo_image;

        String payment_url=helper.getPaymentUrl(context)+"/vinculation";

        @Override
        protected Object doInBackground(Object[] ob) {
            // The reply goes to the outer response field, which onPostExecute parses. After the
            // post returns, the bar animates from 0 to 100 in steps of 5: 21 updates of 50 ms,
            // about one second.
            response = helper.postJson((JSONObject) ob[0], payment_url);
            int i=0;
            while(i<=100)
            {
                try {
                    Thread.sleep(50);
                    publishProgress(i);
                    i+=5;
                }catch (Exception e)
                {

                }
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            photo_document_front = dialog.findViewById(ResourceIds.photo_document_front);
            photo_document_revert = dialog.findViewById(ResourceIds.photo_document_revert);
            photo_driver_license_front= dialog.findViewById(ResourceIds.photo_driver_license_front);
            photo_driver_license_revert = dialog.findViewById(ResourceIds.photo_driver_license_revert);
            photo_property_card_front = dialog.findViewById(ResourceIds.photo_property_card_front);
            photo_property_card_revert = dialog.findViewById(ResourceIds.photo_property_card_revert);
            photo_card = dialog.findViewById(ResourceIds.photo_card);
            load_progress_bar= dialog.findViewById(ResourceIds.load_progress_bar);
            photo_operation_card = dialog.findViewById(ResourceIds.photo_operation_card);
            photo_progress_bar = dialog.findViewById(ResourceIds.photo_progress_bar);
            photo_document_front_revert = dialog.findViewById(ResourceIds.photo_document_front_revert);
            photo_document_revert_revert = dialog.findViewById(ResourceIds.photo_document_revert_revert);
            photo_driver_license_front_revert = dialog.findViewById(ResourceIds.photo_driver_license_front_revert);
            photo_driver_license_revert_revert  = dialog.findViewById(ResourceIds.photo_driver_license_revert_revert);
            photo_property_card_front_revert = dialog.findViewById(ResourceIds.photo_property_card_front_revert);
            photo_property_card_revert_revert = dialog.findViewById(ResourceIds.photo_property_card_revert_revert);
            photo_card_revert = dialog.findViewById(ResourceIds.photo_card_revert);
            photo_file_view = dialog.findViewById(ResourceIds.photo_file_view);
            photo_operation_card_revert = dialog.findViewById(ResourceIds.photo_operation_card_revert);
            photo_photo_revert = dialog.findViewById(ResourceIds.photo_photo_revert);
            photo_document_front_buttom = dialog.findViewById(ResourceIds.photo_document_front_buttom);
            photo_document_revert_buttom = dialog.findViewById(ResourceIds.photo_document_revert_buttom);
            photo_driver_license_front_buttom  = dialog.findViewById(ResourceIds.photo_driver_license_front_buttom);
            photo_driver_license_revert_buttom  = dialog.findViewById(ResourceIds.photo_driver_license_revert_buttom);
            photo_property_card_front_buttom = dialog.findViewById(ResourceIds.photo_property_card_front_buttom);
            photo_property_card_revert_buttom = dialog.findViewById(ResourceIds.photo_property_card_revert_buttom);
            photo_card_buttom = dialog.findViewById(ResourceIds.photo_card_buttom);
            error_view = dialog.findViewById(ResourceIds.error_view);
            photo_operation_card_buttom  = dialog.findViewById(ResourceIds.photo_operation_card_buttom);
            photo_other_buttom = dialog.findViewById(ResourceIds.photo_other_buttom);
            photo_document_front_retry = dialog.findViewById(ResourceIds.photo_document_front_retry);
            photo_document_revert_retry = dialog.findViewById(ResourceIds.photo_document_revert_retry);
            photo_driver_license_front_retry = dialog.findViewById(ResourceIds.photo_driver_license_front_retry);
            photo_driver_license_revert_retry = dialog.findViewById(ResourceIds.photo_driver_license_revert_retry);
            photo_property_card_front_retry = dialog.findViewById(ResourceIds.photo_property_card_front_retry);
            photo_property_card_revert_retry = dialog.findViewById(ResourceIds.photo_property_card_revert_retry);
            photo_card_retry = dialog.findViewById(ResourceIds.photo_card_retry);
            continue_button = dialog.findViewById(ResourceIds.continue_button);
            photo_operation_card_image=dialog.findViewById(ResourceIds.photo_operation_card_image);
            photo_photo_image=dialog.findViewById(ResourceIds.photo_photo_image);
            // Every view starts hidden except load_progress_bar, which is set to 0 of 100;
            // onPostExecute then chooses between the upload views and the error state.
            load_progress_bar.setMax(100);
            load_progress_bar.setProgress(0);
            hide_view(photo_document_front);
            hide_view(photo_document_revert);
            hide_view(photo_driver_license_front);
            hide_view(photo_driver_license_revert);
            hide_view(photo_property_card_front);
            hide_view(photo_property_card_revert);
            hide_view(photo_card);
            hide_view(photo_operation_card);
            hide_view(photo_progress_bar);
            hide_view(photo_document_front_revert);
            hide_view(photo_document_revert_revert);
            hide_view(photo_driver_license_front_revert);
            hide_view(photo_driver_license_revert_revert);
            hide_view(photo_property_card_front_revert);
            hide_view(photo_property_card_revert_revert);
            hide_view(photo_card_revert);
            hide_view(photo_file_view);
            hide_view(photo_operation_card_revert);
            hide_view(photo_photo_revert);
            hide_view(photo_document_front_buttom);
            hide_view(photo_document_revert_buttom);
            hide_view(photo_driver_license_front_buttom);
            hide_view(photo_driver_license_revert_buttom);
            hide_view(photo_property_card_front_buttom);
            hide_view(photo_property_card_revert_buttom);
            hide_view(photo_card_buttom);
            hide_view(error_view);
            hide_view(photo_operation_card_buttom);
            hide_view(photo_other_buttom);
            hide_view(photo_document_front_retry);
            hide_view(photo_document_revert_retry);
            hide_view(photo_driver_license_front_retry);
            hide_view(photo_driver_license_revert_retry);
            hide_view(photo_property_card_front_retry);
            hide_view(photo_property_card_revert_retry);
            hide_view(photo_card_retry);
            hide_view(continue_button);
            hide_view(photo_operation_card_image);
            hide_view(photo_photo_image);

        }

        @Override
        protected void onProgressUpdate(Object ... progress) {
            Integer i= (Integer)progress[0];
            load_progress_bar.setProgress(i);
        }

        @Override
        protected void onPostExecute(Object o) {
            try{
                // A null or unparsable response, or a reply without access, throws to the catch
                // and shows the error state instead of uploading.
                JSONObject object = new JSONObject(response);
                String token = object.getString("access");
                hide_view(photo_document_front_revert);
                hide_view(photo_document_revert_revert);
                hide_view(photo_driver_license_front_revert);
                hide_view(photo_driver_license_revert_revert);
                hide_view(photo_property_card_front_revert);
                hide_view(photo_property_card_revert_revert);
                hide_view(photo_card_revert);
                hide_view(photo_operation_card_revert);
                hide_view(photo_photo_revert);
                show_view(load_progress_bar);
                show_view(photo_file_view);
                hide_view(photo_document_front_buttom);
                hide_view(photo_document_revert_buttom);
                hide_view(photo_driver_license_front_buttom);
                hide_view(photo_driver_license_revert_buttom);
                hide_view(photo_property_card_front_buttom);
                hide_view(photo_property_card_revert_buttom);
                hide_view(photo_card_buttom);
                hide_view(error_view);
                hide_view(photo_operation_card_buttom);
                hide_view(photo_other_buttom);
                hide_view(photo_document_front_retry);
                hide_view(photo_document_revert_retry);
                hide_view(photo_driver_license_front_retry);
                hide_view(photo_driver_license_revert_retry);
                hide_view(photo_property_card_front_retry);
                hide_view(photo_property_card_revert_retry);
                hide_view(photo_card_retry);
                hide_view(continue_button);
                hide_view(photo_operation_card_image);
                hide_view(photo_photo_image);
                // Only the nine per-document bars become visible; each task later reveals its
                // preview on success, or its icon and retry control on failure.
                show_view(photo_document_front);
                show_view(photo_document_revert);
                show_view(photo_driver_license_front);
                show_view(photo_driver_license_revert);
                show_view(photo_property_card_front);
                show_view(photo_property_card_revert);
                show_view(photo_card);
                show_view(photo_operation_card);
                show_view(photo_progress_bar);
                // Each upload pairs a type string with one of the profile's image references and
                // the shared token; the type decides which uploaded flag it sets.
                DocumentUploadTask upload_task_1 = new DocumentUploadTask(photo_document_front,
                        photo_document_front_revert,photo_document_front_buttom,photo_document_front_retry,
                        token,"photo_document_front",profile.getImage1UrlA());
                upload_task_1.execute();
                DocumentUploadTask upload_task_2 = new DocumentUploadTask(photo_document_revert,
                        photo_document_revert_revert,photo_document_revert_buttom,photo_document_revert_retry,
                        token,"photo_document_revert",profile.getImage1UrlB());
                upload_task_2.execute();

                DocumentUploadTask upload_task_3 = new DocumentUploadTask(photo_driver_license_front,
                        photo_driver_license_front_revert,photo_driver_license_front_buttom,photo_driver_license_front_retry,
                        token,"photo_driver_license_front",profile.getImage2UrlA());
                upload_task_3.execute();

                DocumentUploadTask upload_task_4 = new DocumentUploadTask(photo_driver_license_revert,
                        photo_driver_license_revert_revert,photo_driver_license_revert_buttom,photo_driver_license_revert_retry,
                        token,"photo_driver_license_revert",profile.getImage2UrlB());
                upload_task_4.execute();

                DocumentUploadTask upload_task_5 = new DocumentUploadTask(photo_property_card_front,
                        photo_property_card_front_revert,photo_property_card_front_buttom,photo_property_card_front_retry,
                        token,"photo_property_card_front",profile.getImage3UrlA());
                upload_task_5.execute();

                DocumentUploadTask upload_task_6 = new DocumentUploadTask(photo_property_card_revert,
                        photo_property_card_revert_revert,photo_property_card_revert_buttom,photo_property_card_revert_retry,
                        token,"photo_property_card_revert",profile.getImage3UrlB());
                upload_task_6.execute();

                // For the operation card and the profile photo, the fourth view passed is the
                // image view, which then serves as the retry control. The serial executor runs the
                // tasks in the order execute is called.
                DocumentUploadTask upload_task_8 = new DocumentUploadTask(photo_operation_card,
                        photo_operation_card_revert,photo_operation_card_buttom,photo_operation_card_image,
                        token,"photo_operation_card",profile.getImage4UrlA());
                upload_task_8.execute();

                DocumentUploadTask upload_task_7 = new DocumentUploadTask(photo_card,
                        photo_card_revert,photo_card_buttom,photo_card_retry,
                        token,"photo_card",profile.getImage4UrlB());
                upload_task_7.execute();

                DocumentUploadTask upload_task_9 = new DocumentUploadTask(photo_progress_bar,
                        photo_photo_revert,photo_other_buttom ,photo_photo_image,
                        token,"photo",profile.getUrl());
                upload_task_9.execute();
                load_progress_bar.setProgress(100);
                // Set last, after all nine tasks are queued, marking the profile post itself as
                // done.
                uploaded[0]=true;
            }catch (Exception e)
            {
                // On failure no upload starts; the error view and continue button replace the file
                // view and load bar.
                load_progress_bar.setProgress(0);
                helper.showToast(getResources().getString(StringIds.upload_error_message),context);
                hide_view(photo_file_view);
                show_view(error_view);
                show_view(continue_button);
                hide_view(load_progress_bar);
                continue_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hide_view(photo_file_view);
                        hide_view(error_view);
                        hide_view(continue_button);
                        show_view(load_progress_bar);
                        try{
                            // A new task is needed because an AsyncTask can execute only once; it
                            // rebuilds the JSON from profile and reuses the same dialog views.
                            DocumentLoadTask task = new DocumentLoadTask();
                            task.execute(profile.toJson());
                        }catch (JSONException e)
                        {

                        }
                    }
                });
            }
        }


    }


    /**
     * Returning true after loading the URL itself keeps every followed link inside the help
     * WebView instead of handing it to another app.
     */
    private class HelpWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
