/*
 * SHOWS BANK ACCOUNTS AS RECYCLERVIEW ROWS AND LETS THE USER DELETE ONE. A PRESS ON A ROW READS
 * THE ID AND NUMBER BACK FROM THAT ROW'S TEXT VIEWS AND OPENS A CONFIRM DIALOG. ON CONFIRM A
 * DELETE REQUEST IS SENT, AND ONLY WHEN IT SUCCEEDS IS THE MATCHING ACCOUNT TAKEN OUT OF THE ITEMS
 * LIST AND THE WHOLE LIST REDRAWN. THE ITEMS FIELD IS THE SAME LIST OBJECT THE CALLER PASSED IN,
 * SO A REMOVAL HERE ALSO CHANGES THE CALLER'S LIST.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AccountBank;
import app.model.AppHelper;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import com.android.volley.VolleyError;
import com.android.volley.Response;

import java.util.ArrayList;

//CARD ADAPTER BANK ACCOUNTS
public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.BankAccountViewHolder> {
    /**
     * RAW LIST THAT MUST HOLD ONLY ACCOUNTBANK OBJECTS. EVERY READ CASTS ITS ELEMENTS, SO ANY
     * OTHER TYPE FAILS WITH A CLASSCASTEXCEPTION WHEN IT IS BOUND OR SEARCHED.
     */
    private ArrayList items;
    private Context context;
    private ApiClient apiClient;
    private AppHelper utils;
    /**
     * HOLDS THE LAST CONFIRM DIALOG SHOWN. THE CONFIRM LISTENER READS THIS FIELD AT PRESS TIME, SO
     * OPENING A NEWER DIALOG CHANGES WHICH ONE THAT LISTENER DISMISSES.
     */
    private Dialog dialog;

    //PUBLIC==================================================
    public BankAccountAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
        apiClient = new ApiClient(context);
        utils = new AppHelper();
    }

    private void showConfirmDialog(final String id, final String number) {
        //SHOW DELETE ACCOUNT DIALOG POPUP------------------------------
        String title = context.getString(StringIds.dialog_title);
        // EXAMPLE: NUMBER "1234" GIVES THE QUESTION TEXT, A SPACE, "1234" AND A QUESTION MARK.
        String message = context.getString(StringIds.delete_account_question) + " " + number + "?";
        String confirmLabel = context.getString(StringIds.btn_confirm);
        String cancelLabel = context.getString(StringIds.btn_cancel);

        // THE RETURNED DIALOG IS STORED BEFORE ANY PRESS CAN HAPPEN, SO THE LISTENER BELOW FINDS
        // THE FIELD ALREADY SET.
        dialog = utils.showDialogWithDismiss(context, title, message, confirmLabel, cancelLabel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // THE DIALOG CLOSES FIRST, SO IT IS GONE WHILE THE REQUEST RUNS. THE ID USED IS
                // THE ONE CAPTURED WHEN THIS DIALOG OPENED.
                dialog.dismiss();
                deleteAccount(id);
            }
        });
    }

    private void deleteAccount(final String id) {
        //{base-url}/bank-accounts/{bank-id}
        String url = utils.getPaymentUrl(context) + "/bank-accounts/" + id;
        // THE LIST IS CHANGED ONLY INSIDE THIS SUCCESS CALLBACK, SO A FAILED REQUEST LEAVES THE
        // ROW IN PLACE.
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                removeFromList(id);
                utils.showToast(getContext().getString(StringIds.account_deleted), getContext());
                // REDRAWS EVERY ROW RATHER THAN ONE. IT RUNS EVEN WHEN NO ITEM MATCHED THE ID.
                notifyDataSetChanged();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
                // EVERY ERROR GETS THE SAME TOAST, WHATEVER ITS STATUS, AND THE LIST STAYS AS IT
                // WAS.
                utils.showToast(getContext().getString(StringIds.request_error), getContext());
            }
        };

        // EXAMPLE: ID "7" IS SENT AS A DELETE TO THE PAYMENT BASE URL PLUS "/bank-accounts/7",
        // WITH THE HEADERS THAT APPHELPER BUILDS.
        apiClient.delete(url, utils.buildHeaders(context), successListener, errorListener);
    }

    private void removeFromList(String id) {
        // REMOVES ONLY THE FIRST ACCOUNT WHOSE ID EQUALS THE GIVEN ONE, THEN RETURNS AT ONCE, SO
        // THE LOOP NEVER GOES ON OVER SHIFTED INDICES. WITH NO MATCH THE LIST IS LEFT UNCHANGED.
        for(int i = 0; i < items.size(); i++) {
            if(((AccountBank)items.get(i)).getId().equals(id)) {
                items.remove(i); return;
            }
        }
    }

    //GETS============================================================================================
    //PROTECTED
    protected Context getContext() { return context; }

    //OVERRIDES=======================================================================================
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BankAccountViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public BankAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResourceIds.item_bank_account, parent, false);
        return new BankAccountViewHolder(view);
    }

    //SUBCLASS=====================================================================================================
    public class BankAccountViewHolder extends RecyclerView.ViewHolder {
        /**
         * FIELD NAMES DO NOT MATCH CONTENT. BINDITEM PUTS THE ID IN TITLE, THE NUMBER IN SUBTITLE,
         * THE TYPE IN NUMBER, THE BANK IN DETAIL AND THE BANK ID IN FOOTER.
         */
        TextView title;
        TextView subtitle;
        TextView number;
        TextView detail;
        TextView footer;

        BankAccountViewHolder(View view) {
            super(view);

            //GET FIELDS ON LAYOUT-----------------------------------------------------
            title = view.findViewById(ResourceIds.txt_account_id);
            subtitle = view.findViewById(ResourceIds.txt_account_number);
            number = view.findViewById(ResourceIds.txt_account_type);
            detail = view.findViewById(ResourceIds.txt_account_bank);
            footer = view.findViewById(ResourceIds.txt_account_bank_id);

            //CONFIRM ACCOUNT DELETION ON PRESS------------------------------
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // THE DELETE ID AND THE DIALOG NUMBER ARE READ FROM THE TEXT NOW SHOWN IN
                    // TITLE AND SUBTITLE. BINDITEM MUST THEREFORE KEEP THE ID IN TITLE AND THE
                    // NUMBER IN SUBTITLE.
                    showConfirmDialog(title.getText().toString(), subtitle.getText().toString());
                }
            });
        }
    }

    //BIND FUNCTIONS============================================
    public void bindItem(BankAccountViewHolder view, int position) {
        // EACH LINE FETCHES AND CASTS THE ITEM AGAIN. POSITION MUST BE BELOW GETITEMCOUNT.
        view.title.setText(((AccountBank)items.get(position)).getId());
        view.subtitle.setText(((AccountBank)items.get(position)).getNumber());
        view.number.setText(((AccountBank)items.get(position)).getType());
        view.detail.setText(((AccountBank)items.get(position)).getBank());
        view.footer.setText(((AccountBank)items.get(position)).getBankId());
    }
}
