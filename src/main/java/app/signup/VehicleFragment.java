/*
 * Edits a vehicle page, made of two text fields and four switches, stored through a FormPages
 * store as page 3. Each switch listener copies its state into a boolean field, and saveVehicle
 * sends those booleans, not the switches, along with the two texts. Listeners are attached in
 * onActivityCreated, before onResume calls loadVehicle, so setChecked during a load updates the
 * booleans too. Saving happens on pause, on destroy, and when the page is hidden while resumed.
 */
package app.signup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.dormelor.citytaxit.SignUpForm;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;

import app.model.FormPages;

import org.json.JSONObject;

public class VehicleFragment extends Fragment {
    private TextInputEditText plateField, lateralField;
    private Switch airSwitch, glassesSwitch, petSwitch, bikeSwitch;
    private FormPages formPages;
    private Context context;
    private TextView firstHelpLink, secondHelpLink;

    /**
     * Copies of the switch states, kept current by the listeners. They start false and are the
     * values savePageThree receives.
     */
    private boolean airSelected=false, glassesSelected=false, petSelected=false, bikeSelected=false;

    public VehicleFragment() {}

    public static VehicleFragment newInstance()
    {
        VehicleFragment vehicleFragment = new VehicleFragment();
        return vehicleFragment;
    }

    private void bindViews(){
        // Resolved on the whole activity, so these ids must be unique among the views it contains.
        plateField = (TextInputEditText) getActivity().findViewById(ResourceIds.plateFieldId);
        lateralField = (TextInputEditText) getActivity().findViewById(ResourceIds.lateralFieldId);

        firstHelpLink = (TextView)getActivity().findViewById(ResourceIds.firstHelpLinkId);
        secondHelpLink = (TextView)getActivity().findViewById(ResourceIds.secondHelpLinkId);

        airSwitch = (Switch)getActivity().findViewById(ResourceIds.airSwitchId);
        petSwitch = (Switch)getActivity().findViewById(ResourceIds.petSwitchId);
        bikeSwitch = (Switch)getActivity().findViewById(ResourceIds.bikeSwitchId);
        glassesSwitch = (Switch)getActivity().findViewById(ResourceIds.glassesSwitchId);
    }

    private void initStore(){
        context = getActivity();
        formPages = new FormPages(context);
    }

    private void setListeners(){
        firstHelpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help links select tab 3 and tab 1 of the shared SignUpForm instance.
                SignUpForm.instance.selectTab(3);
            }
        });

        secondHelpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpForm.instance.selectTab(1);
            }
        });

        petSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The listener fires only on a real change, so setChecked with the current state
                // leaves the flag as it is.
                petSelected = b;
            }
        });

        airSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                airSelected = b;
            }
        });
        bikeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                bikeSelected = b;
            }
        });

        glassesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                glassesSelected = b;
            }
        });
    }

    private void loadVehicle(){
        try {
            JSONObject obj = formPages.getPage(3);

            // A null page leaves the texts and switches unchanged.
            if(obj != null){
                plateField.setText(obj.getString("plaque"));
                lateralField.setText(obj.getString("lateral"));

                petSwitch.setChecked(obj.getBoolean("pet"));
                bikeSwitch.setChecked(obj.getBoolean("bike"));
                airSwitch.setChecked(obj.getBoolean("air"));
                glassesSwitch.setChecked(obj.getBoolean("glasses"));
            }
        }catch (Exception ex){
            // A missing key or a non-boolean value throws and lands here. The texts are cleared
            // and the switches unchecked, and their listeners set the flags back to false.
            try {
                plateField.setText("");
                lateralField.setText("");

                petSwitch.setChecked(false);
                bikeSwitch.setChecked(false);
                airSwitch.setChecked(false);
                glassesSwitch.setChecked(false);
            }catch (Exception exx){

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The store and views must be ready, and the listeners attached, before onResume's first
        // loadVehicle applies stored switch states.
        initStore();
        bindViews();

        setListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle saveInstanceState) {
        return inflator.inflate(LayoutResourceIds.vehicleLayout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        saveVehicle();
    }

    @Override
    public void onPause(){
        super.onPause();
        saveVehicle();
    }

    private void saveVehicle(){
        try {
            // Arguments go in this order: plate text, lateral text, then the pet, bike, air and
            // glasses flags. Any exception is dropped without saving.
            formPages.savePageThree(plateField.getText().toString(), lateralField.getText().toString(), petSelected, bikeSelected, airSelected, glassesSelected);
        }catch (Exception ex){

        }
    }

    @Override
    public void onResume(){
        super.onResume();
        loadVehicle();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // Reloads whenever the page is shown, so it reflects the current stored page 3.
            loadVehicle();
        } else if (isResumed()) {
            // a tab change does not pause this page, so its edits are saved here
            saveVehicle();
        }
    }
}
