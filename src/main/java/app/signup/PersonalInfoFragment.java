/*
 * Edits the personal details page of the sign-up form: document type and gender spinners, document
 * number, first and last name, and a phone number set through a separate validation screen. Fields
 * are filled from getPage(1) on resume and whenever the tab is shown, and written back with
 * savePageOne on pause, on destroy and when the tab is hidden while the page is resumed. Tapping
 * the phone row opens ValidatePhone, and on return onResume shows the number kept in the "temp"
 * preference in place of the saved one.
 */
package app.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.dormelor.citytaxit.SignUpForm;
import com.dormelor.citytaxit.ValidatePhone;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;

import app.model.AppHelper;
import app.model.FormPages;

import org.json.JSONObject;

public class PersonalInfoFragment extends Fragment {

    private Context context;
    private TextView phoneText, nextText;
    private LinearLayout phoneLayout;
    private Spinner documentTypeSpinner, genderSpinner;
    private TextInputEditText documentInput, nameInput, lastnameInput;
    private FormPages formPages;
    private AppHelper helper;
    private int requestCode = 1619;

    public PersonalInfoFragment() {
    }

    public static PersonalInfoFragment newInstance() {
        return new PersonalInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(LayoutResourceIds.fragment_personal_info, viewGroup, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs first because setListeners uses context, and the views must be bound before
        // listeners are attached to them.
        init();
        bindViews();
        setListeners();
    }

    private void bindViews() {
        documentInput = (TextInputEditText) getActivity().findViewById(ResourceIds.document_input);
        nameInput = (TextInputEditText) getActivity().findViewById(ResourceIds.name_input);
        lastnameInput = (TextInputEditText) getActivity().findViewById(ResourceIds.lastname_input);
        phoneText = (TextView) getActivity().findViewById(ResourceIds.phone_text);
        phoneLayout = (LinearLayout) getActivity().findViewById(ResourceIds.phone_layout);
        documentTypeSpinner = (Spinner) getActivity().findViewById(ResourceIds.document_type_spinner);
        genderSpinner = (Spinner) getActivity().findViewById(ResourceIds.gender_spinner);
        nextText = (TextView) getActivity().findViewById(ResourceIds.personal_next);
    }

    private void init() {
        context = getActivity();
        formPages = new FormPages((FragmentActivity) context);
        helper = new AppHelper();
    }

    private void setListeners() {
        this.nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves the shared form to tab 1.
                SignUpForm.instance.selectTab(1);
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ValidatePhone.class);
                i.putExtra("from","all");
                startActivity(i);
            }
        });
    }

    private void loadPage() {
        try{
            JSONObject page = formPages.getPage(1);
            if(page != null){
                // Spinners are restored by position, so the stored indices hold only while the
                // spinner entries keep their order. A missing key throws, and the catch then
                // resets every field, including those already filled from the page.
                documentTypeSpinner.setSelection(page.getInt("selected_type"));
                documentInput.setText(page.getString("document"));
                genderSpinner.setSelection(page.getInt("selected_gender"));
                nameInput.setText(page.getString("name"));
                lastnameInput.setText(page.getString("lastname"));
                phoneText.setText(page.getString("phone"));
            }
        }catch (Exception e){
            try{
                // Falls back to the first spinner entries and empty text. A second failure, such
                // as views that are still null, is swallowed.
                documentTypeSpinner.setSelection(0);
                documentInput.setText("");
                genderSpinner.setSelection(0);
                nameInput.setText("");
                lastnameInput.setText("");
                phoneText.setText("");
            }catch (Exception e_){

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        savePage();
    }

    @Override
    public void onPause() {
        super.onPause();
        savePage();
    }

    private void savePage() {
        try{
            // Stores both the label and the position of each spinner, and trims only the document
            // type label. An empty spinner gives a null selected item, so the call throws and
            // nothing is saved.
            formPages.savePageOne(documentTypeSpinner.getSelectedItem().toString().trim(),documentTypeSpinner.getSelectedItemPosition(),
                    documentInput.getText().toString(), genderSpinner.getSelectedItem().toString(), genderSpinner.getSelectedItemPosition(),
                    nameInput.getText().toString(), lastnameInput.getText().toString(), phoneText.getText().toString());
        }catch (Exception e){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadPage must run before the "temp" check so that a freshly validated number replaces
        // the one restored from the page.
        loadPage();
        // A phone number validated in another screen is kept under "temp"
        if(!helper.getPreference(context,"temp").isEmpty()){
            phoneText.setText(helper.getPreference(context,"temp"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // Refreshes the fields whenever the tab comes into view.
            loadPage();
        }else if(isResumed()){
            // a tab change does not pause this page, so its edits are saved here
            savePage();
        }
    }
}
