/*
 * Edits a personal-details page: a date picked in a dialog, two spinners and five text fields,
 * stored through a FormPages store as page 2. onActivityCreated creates the store, binds views
 * from the activity and sets listeners, which also prefills the email field from the account
 * email. onResume and a visible hint then reload the stored page, which overwrites that prefill
 * whenever a page exists. saveForm writes edits on pause, on destroy, and when the page is hidden
 * while still resumed. The date dialog puts a year-month-day string into dateField, which is saved
 * as plain text.
 */
package app.signup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.dormelor.citytaxit.SignUpForm;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;

import app.model.AppHelper;
import app.model.FormPages;

import org.json.JSONObject;

public class SocialSecurityFragment extends Fragment {

    private Context context;
    private FormPages signUpStore;

    private TextInputEditText emailField, addressField, arlField, pensionField, epsField;
    private LinearLayout dateContainer;
    private TextView dateField, nextLink, backLink;
    private AppHelper emailSuggester;

    private Spinner bloodTypeSpinner, educationSpinner;

    /**
     * Set to true each time the dialog opens. The confirm handler reads it to decide which picker
     * the date is taken from.
     */
    private boolean firstPickerShown = false;

    public SocialSecurityFragment() {}

    private void initServices() {
        context = getActivity();
        emailSuggester = new AppHelper();
        signUpStore = new FormPages(context);
    }

    private void setListeners(){
        dateContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDatePicker();
            }
        });

        nextLink.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                SignUpForm.instance.selectTab(2);
            }
        });

        backLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpForm.instance.selectTab(0);
            }
        });

        try {
            // Errors from the lookup are ignored. This runs before onResume, so an existing stored
            // page loaded later replaces the prefilled email.
            emailField.setText(emailSuggester.getAccountEmail(context));
        }catch (Exception ex){

        }
    }

    private void bindViews(){
        // Looked up on the whole activity, so these ids must not clash with views of other pages
        // it hosts.
        dateField = (TextView) getActivity().findViewById(ResourceIds.dateFieldId);
        addressField = (TextInputEditText) getActivity().findViewById(ResourceIds.addressFieldId);
        emailField = (TextInputEditText) getActivity().findViewById(ResourceIds.emailFieldId);
        epsField = (TextInputEditText) getActivity().findViewById(ResourceIds.epsFieldId);
        arlField = (TextInputEditText) getActivity().findViewById(ResourceIds.arlFieldId);
        pensionField = (TextInputEditText) getActivity().findViewById(ResourceIds.pensionFieldId);

        bloodTypeSpinner = (Spinner) getActivity().findViewById(ResourceIds.bloodTypeSpinnerId);
        educationSpinner = (Spinner) getActivity().findViewById(ResourceIds.educationSpinnerId);

        dateContainer = (LinearLayout) getActivity().findViewById(ResourceIds.dateContainerId);

        nextLink = (TextView) getActivity().findViewById(ResourceIds.helpLinkId);
        backLink = (TextView) getActivity().findViewById(ResourceIds.termsLinkId);
    }


    public static SocialSecurityFragment newInstance() {
        return new SocialSecurityFragment();
    }

    /**
     * Spinners are restored from their saved positions, not from the saved item text, so a
     * reordered entry list changes what a stored position selects. A null page leaves every field
     * as it is.
     */
    private void loadForm(){
        try {
            JSONObject obj = signUpStore.getPage(2);

            if(obj != null){
                dateField.setText(obj.getString("date"));
                bloodTypeSpinner.setSelection(obj.getInt("rh_pos"));
                educationSpinner.setSelection(obj.getInt("education_pos"));
                addressField.setText(obj.getString("address"));
                emailField.setText(obj.getString("email"));
                epsField.setText(obj.getString("eps"));
                arlField.setText(obj.getString("arl"));
                pensionField.setText(obj.getString("pension"));
            }
        }catch (Exception ex){
            // Any missing or mistyped key resets the whole page to blanks and to the first spinner
            // entries, which also clears the prefilled email.
            try {
                dateField.setText("");
                bloodTypeSpinner.setSelection(0);
                educationSpinner.setSelection(0);
                addressField.setText("");
                epsField.setText("");
                arlField.setText("");
                pensionField.setText("");
                emailField.setText("");
            }catch (Exception exx){

            }

        }
    }

    /**
     * Stores both the selected item text and its position for each spinner. If a spinner has no
     * selection, getSelectedItem returns null, toString throws, and nothing on this page is saved.
     */
    private void saveForm(){

        try {
            signUpStore.savePageTwo(
                    dateField.getText().toString(),
                    bloodTypeSpinner.getSelectedItem().toString(),
                    bloodTypeSpinner.getSelectedItemPosition(),
                    educationSpinner.getSelectedItem().toString(),
                    educationSpinner.getSelectedItemPosition(),
                    addressField.getText().toString(),
                    emailField.getText().toString(),
                    epsField.getText().toString(),
                    arlField.getText().toString(),
                    pensionField.getText().toString()

            );
        }catch (Exception ex){

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initServices();
        bindViews();


        //Listeners
        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle saveInstanceState) {
        return inflator.inflate(LayoutResourceIds.personalInfoLayout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves once more on destroy, in addition to the save in onPause.
        saveForm();
    }


    @Override
    public void onPause(){
        super.onPause();
        saveForm();
    }

    @Override
    public void onResume(){
        super.onResume();
        loadForm();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // Reloading on show picks up whatever the store holds at that moment.
            loadForm();
        } else if (isResumed()) {
            // a tab change does not pause this page, so its edits are saved here
            saveForm();
        }
    }

    /**
     * Builds the non-cancelable birth date dialog. Both pickers get the same latest selectable
     * date, and confirm writes the formatted date into dateField.
     */
    private void showDatePicker(){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.datePickerDialogLayout);
        final DatePicker firstPicker = dialog.findViewById(ResourceIds.firstDatePickerId);
        final DatePicker secondPicker = dialog.findViewById(ResourceIds.secondDatePickerId);

        // Latest selectable date lies 18 years (of 365 days) back
        firstPicker.setMaxDate(System.currentTimeMillis() - 567648000000l);
        secondPicker.setMaxDate(System.currentTimeMillis() - 567648000000l);
        // Hidden, so the first picker is the only one the user can set.
        secondPicker.setVisibility(View.GONE);

        firstPickerShown = true;

        // Not cancelable, so only the confirm or cancel button closes it.
        dialog.setCancelable(false);

        dialog.show();

        Button confirmBtn = dialog.findViewById(ResourceIds.confirmButtonId);
        Button cancelBtn = dialog.findViewById(ResourceIds.cancelButtonId);

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();

                String fullDate;
                if(firstPickerShown){
                    // DatePicker months are 0-based, hence the +1. Month and day are zero-padded
                    // to two digits and then prefixed with the year, so month index 2 with day 5
                    // becomes year-03-05.
                    fullDate = ((firstPicker.getMonth()+1 < 10) ? "0" : "") + (firstPicker.getMonth()+1);
                    fullDate += "-" + ((firstPicker.getDayOfMonth() >= 10) ? "" : "0") + firstPicker.getDayOfMonth();
                    fullDate = firstPicker.getYear() + "-" + fullDate;
                    dateField.setText(fullDate);

                    return;
                }

                // Same formatting, taken from the second picker.
                fullDate = ((secondPicker.getMonth()+1 < 10) ? "0" : "") + (secondPicker.getMonth()+1);
                fullDate += "-" + ((secondPicker.getDayOfMonth() >= 10) ? "" : "0") + secondPicker.getDayOfMonth();
                fullDate = secondPicker.getYear() + "-" + fullDate;
                dateField.setText(fullDate);

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel closes the dialog without touching dateField.
                dialog.dismiss();

            }
        });
    }
}
