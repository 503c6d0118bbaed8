/*
 * LISTS CITIES AS RECYCLERVIEW CARDS, FILTERS THEM BY NAME, AND ON A PRESS FETCHES THAT CITY'S
 * DATA BEFORE OPENING THE CITY POINT SCREEN. A PRESS READS THE ID AND NAME BACK FROM THE CARD'S
 * TEXT AND SHOWS A BLOCKING PROGRESS DIALOG WHILE THE REQUEST RUNS. THE RESPONSE AND THE WHOLE
 * CITIES ARRAY ARE THEN PASSED AS STRINGS TO THE NEXT SCREEN. FILTERING SWAPS THE ITEMS FIELD FOR
 * A NEW LIST, WHILE A SNAPSHOT OF THE FIRST LIST IS KEPT AS THE SEARCH SOURCE.
 */
package app.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.citytaxit.ChangeCityPoint;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.model.AppConfig;
import app.model.AppHelper;
import app.model.RoutePair;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StyleResourceIds;
import app.res.StringIds;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;

//CARD ADAPTER CITIES---------------------------------------
public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
    private ArrayList items;
    /**
     * SNAPSHOT OF THE FULL LIST. IT IS SET ON THE FIRST FILTER RUN AND NEVER REPLACED, AND EVERY
     * SEARCH SCANS IT RATHER THAN THE LAST RESULT, SO SHORTENING A PATTERN BRINGS ITEMS BACK.
     */
    private ArrayList filtered;
    /**
     * ONLY READ WHEN A CITY IS OPENED, AND THEN PASSED ON AS A STRING.
     */
    private JSONArray cities;
    private Context context;
    /**
     * HOLDS ONLY THE LATEST PROGRESS DIALOG, SO EACH RESPONSE DISMISSES WHICHEVER ONE WAS SHOWN
     * LAST.
     */
    private ProgressDialog progressDialog;
    private AppHelper utils;

    //PUBLIC====================================================================================
    public CityAdapter(ArrayList items, JSONArray cities, Context context) {
        this.items = items;
        this.cities = cities;
        this.context = context;
        this.utils =  new AppHelper();
    }

    private void requestCityPoint(final String id, final String name) {
        //REQUEST CITY DATA ON PRESS--------------------------------------------
        showProgress();
        // A NEW CLIENT IS BUILT FOR EACH PRESS. THE URL IS THE BASE URL FOLLOWED BY THE PATH THAT
        // APPCONFIG BUILDS FROM THE ID.
        ApiClient apiClient = new ApiClient(context);
        apiClient.get(utils.getBaseUrl(context) + AppConfig.buildOfficeCategoryPath(id),
                utils.buildAuthHeaders(), new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                // BOTH THE SUCCESS AND THE ERROR CALLBACK DISMISS THE PROGRESS DIALOG FIRST, SO IT
                // CLOSES WHEN THE REQUEST COMPLETES WHETHER IT SUCCEEDED OR FAILED.
                hideProgress();
                try {
                    //OPEN CITY POINT SCREEN WITH CITY DATA------------
                    Intent intent;
                    intent = new Intent(getContext(), ChangeCityPoint.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    // THE RAW RESPONSE BODY IS PASSED UNPARSED. THE NEXT SCREEN GETS IT UNDER
                    // "json" AND THE CITIES ARRAY AS TEXT UNDER "cities".
                    intent.putExtra("json", response);
                    intent.putExtra("cities", getCities().toString());
                    getContext().startActivity(intent);
                }
                catch (Exception ex) {
                    // ANY EXCEPTION WHILE BUILDING OR STARTING THE INTENT IS SHOWN AS THE GENERIC
                    // REQUEST ERROR.
                    utils.showSimpleDialog(getContext().getString(StringIds.dialog_title), getContext().getString(StringIds.request_error), getContext().getString(StringIds.btn_ok), getContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError response) {
                hideProgress();
                try {
                    // A 404 STATUS GETS THE NOT-FOUND MESSAGE. ANY OTHER CODE GETS THE GENERIC
                    // ERROR.
                    if(utils.getErrorCode(response) == 404)
                        utils.showSimpleDialog(getContext().getString(StringIds.dialog_title), getContext().getString(StringIds.not_found_message), getContext().getString(StringIds.btn_ok),  getContext());
                    else
                        utils.showSimpleDialog(getContext().getString(StringIds.dialog_title), getContext().getString(StringIds.request_error), getContext().getString(StringIds.btn_ok),  getContext());
                }
                catch (Exception ex) {
                    // IF READING THE CODE OR SHOWING THE FIRST DIALOG THROWS, THE GENERIC ERROR
                    // DIALOG IS TRIED ONCE MORE.
                    utils.showSimpleDialog(getContext().getString(StringIds.dialog_title), getContext().getString(StringIds.request_error), getContext().getString(StringIds.btn_ok),  getContext());
                }
            }
        });
    }

    //GETS============================================================================================
    private ArrayList getItems() { return items; }

    private JSONArray getCities() { return cities; }

    private Context getContext() { return context; }

    private ArrayList getFiltered() { return filtered; }

    //SETS=======================================================================================
    private void setItems(ArrayList items) {
        this.items = items;
    }

    private void setFiltered(ArrayList filtered) { this.filtered = filtered; }

    //OVERRIDES===================================================================================
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A NEW FILTER OBJECT IS RETURNED ON EACH CALL, BUT ALL OF THEM SHARE THE ADAPTER'S ITEMS AND
     * FILTERED FIELDS.
     */
    public Filter getFilter() { return new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence forPattern) {
            FilterResults results = new FilterResults();
            ArrayList listBuilder = new ArrayList();

            // THE FIRST RUN SAVES THE CURRENT ITEMS AS THE SEARCH SOURCE. PUBLISHRESULTS LATER
            // POINTS ITEMS AT A NEW LIST, SO THE SAVED LIST STAYS WHOLE.
            if(getFiltered() == null)
                setFiltered(getItems());

            // A NULL PATTERN LEAVES RESULTS.VALUES UNSET, SO PUBLISHRESULTS PASSES NULL TO
            // SETITEMS. AN EMPTY PATTERN MATCHES EVERY ITEM, SINCE EVERY STRING CONTAINS THE EMPTY
            // STRING.
            if (forPattern != null) {
                // ONLY THE REGION TEXT (THE SECOND VALUE) IS MATCHED, BOTH LOWERCASED: "San" AND
                // "san" MATCH "San Jose".
                if ((getFiltered() != null) & (getFiltered().size() > 0)) {
                    //BIND VALUES FILTERED-----------------------------
                    for (Object objItem : getFiltered()) {
                        //SEARCH ON ITEM FIELD CONDITIONS---------------------------------------------------------------
                        if(((RoutePair)objItem).getName().toLowerCase().contains(forPattern.toString().toLowerCase()))
                            listBuilder.add(objItem);
                    }
                }
                //PUBLISH FILTERED-------------------------------
                results.values = listBuilder;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // REPLACES ITEMS WITH THE MATCHES. FROM THEN ON, GETITEMCOUNT AND BINDITEM WORK ON THE
            // FILTERED LIST.
            setItems((ArrayList) results.values);
            notifyDataSetChanged();
        }
    };
    }

    @Override
    public void onBindViewHolder(CityViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResourceIds.item_city, parent, false);
        return new CityViewHolder(view);
    }

    //SUBCLASS=====================================================================================================
    public class CityViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView name;
        TextView region;
        CircleImageView photo;
        TextView detail;

        CityViewHolder(View view) {
            super(view);
            card = view.findViewById(ResourceIds.avatar_frame);
            name = view.findViewById(ResourceIds.txt_name);
            region = view.findViewById(ResourceIds.txt_region);
            photo = view.findViewById(ResourceIds.img_city);
            detail = view.findViewById(ResourceIds.txt_detail);
            //REQUEST CITY DATA ON PRESS-----------------------------
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NAME TEXT (THE ROUTEPAIR ID) IS SENT AS THE ID AND REGION TEXT (ITS NAME)
                    // AS THE NAME. BINDITEM MUST KEEP THAT MAPPING.
                    requestCityPoint(name.getText().toString(), region.getText().toString());
                }
            });
        }
    }

    //BIND FUNCTIONS============================================
    public void bindItem(CityViewHolder view, int position) {
        // THE FILTER MATCHES GETNAME, WHICH IS WRITTEN INTO REGION, SO THE TYPED TEXT IS COMPARED
        // WITH WHAT THE USER SEES IN THAT FIELD.
        view.name.setText(((RoutePair)items.get(position)).getId());
        view.region.setText(((RoutePair)items.get(position)).getName());
        view.detail.setText(((RoutePair)items.get(position)).getDetail());
        try {
            // PICASSO SHOWS THE PLACEHOLDER WHILE THE LOGO LOADS AND AGAIN IF IT FAILS. AN
            // EXCEPTION THROWN BY THE CALL ITSELF IS SWALLOWED, AND THE IMAGE VIEW KEEPS WHATEVER
            // IT SHOWED BEFORE.
            Picasso.get().load(((RoutePair) items.get(position)).getLogo()).placeholder(StyleResourceIds.image_placeholder).error(StyleResourceIds.image_placeholder).into(view.photo);
        }
        catch (Exception ex) {}
    }

    private void hideProgress() {
        try {
            // EXCEPTIONS ARE SWALLOWED, SO A CALL MADE WHEN NO DIALOG WAS EVER SHOWN, WITH THE
            // FIELD STILL NULL, HAS NO VISIBLE EFFECT.
            progressDialog.dismiss();
        }
        catch (Exception ex) {}
    }

    private void showProgress() {
        //SHOW LOADING DIALOG-------------------------------
        try {
            // INDETERMINATE AND NOT CANCELABLE, SO THE BACK KEY DOES NOT CLOSE IT AND IT STAYS
            // UNTIL HIDEPROGRESS DISMISSES IT. IF SHOWING FAILS, THE FIELD KEEPS ITS PREVIOUS
            // VALUE.
            progressDialog = ProgressDialog.show(context, context.getResources().getString(StringIds.loading_title), context.getResources().getString(StringIds.loading_message), true, false);
        }
        catch (Exception ex) { }
    }
}
