package com.dormelor.citytaxit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.model.AppHelper;
import app.model.PendingRecord;

import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the stored records as messages, with a search filter and a dialog that shows the full text
 * of the tapped one.
 */
public class Mensajes extends AppCompatActivity {

    private Context context;
    private AppHelper helper;
    private ArrayList items = new ArrayList();
    private SimpleAdapter adapter;
    private EditText searchField;
    private ListView listView;

    /**
     * Set up the views, the list adapter and the listeners, then load
     * the saved messages.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutResourceIds.activity_mensajes);

        initHelpers();
        findViews();
        setupAdapter();
        setupListeners();
        loadMessages();
    }

    /**
     * Initialize helper objects and the current context.
     */
    public void initHelpers() {
        helper = new AppHelper();
        context = this;
    }

    /**
     * Define the references for locating key interface views, the ListView that
     * displays the saved messages and the search field used to filter them.
     */
    public void findViews() {
        listView = findViewById(ResourceIds.e4);
        searchField = findViewById(ResourceIds.i0);
    }

    /**
     * Create the SimpleAdapter that binds the items in the ArrayList to the respective
     * field declared in the row layout and attach it to the ListView via call to setAdapter.
     */
    public void setupAdapter() {
        // Keys and view ids pair by position. "mensaje" shows the shortened text in n1, while
        // "mensaje_completo" keeps the whole text in o1, where the click listener reads it.
        adapter = new SimpleAdapter(context,
                items,
                LayoutResourceIds.item_mensaje,
                new String[] {
                        "mensaje",
                        "fecha",
                        "mensaje_completo"
                },
                new int[] {
                        ResourceIds.n1,
                        ResourceIds.t2,
                        ResourceIds.o1
                        });
        listView.setAdapter(adapter);
    }

    /**
     * Add the required listeners to the key interface components to enable user interaction,
     * add a TextWatcher to the search field to enable search lookups in the saved messages,
     * and set a click listener on the list items to display the selected message.
     */
    public void setupListeners() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int before, int count) {
            }
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // SimpleAdapter's filter runs asynchronously and replaces the visible rows. Empty
                // text restores all rows.
                Mensajes.this.adapter.getFilter().filter(sequence);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }

            });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Read from the tapped row's views, so the text stays correct while a filter is
                // active. The dialog shows the date on the first line and the message below it.
                String message = ((TextView)view.findViewById(ResourceIds.o1)).getText().toString();
                String date = ((TextView)view.findViewById(ResourceIds.t2)).getText().toString();
                showMessageDialog(date + "\n" + message);
            }
        });
    }
    /**
     * Define the interface components and show a dialog displaying the currently
     * selected message text.
    */
    public void showMessageDialog(String text) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(LayoutResourceIds.dialog_mensaje);
        dialog.setTitle(getResources().getString(StringIds.m3));
        TextView textView = dialog.findViewById(ResourceIds.A4);
        Button closeButton = dialog.findViewById(ResourceIds.x0);

        textView.setText(text);
        // Only the x0 button closes the dialog, and it just dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                    dialog.dismiss();
            }
        });
    }


    /**
     * Notify the list adapter that its content has changed.
     */
    public void refreshList() {
        ((SimpleAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Load the saved messages through the helper and display them in the list.
     */
    public void loadMessages() {
        List messages = helper.loadStoredRecords(context);
        // Each record is cast to PendingRecord. An empty list leaves the view empty, and
        // refreshList still runs.
        for (int i = 0;i < messages.size(); i++) {
            addMessageItem((PendingRecord)messages.get(i));
        }

        refreshList();
    }

    /**
     * Store the specific list item in the ArrayList with each message property as a
     * child to the respective adapter key, for display in the list.
     */
    public void addMessageItem(PendingRecord info) {
        HashMap item = new HashMap();
        // A null message makes truncateText throw NullPointerException.
        item.put("mensaje", truncateText(info.getMessage()));
        item.put("mensaje_completo", info.getMessage());
        item.put("fecha", info.getDate());
        this.items.add(item);
    }

    /**
     * Check that the message string contains more than fifteen characters
     * before trimming it, and return the updated or unmodified string in case
     * there were no extra characters.
     */
    public String truncateText(String message) {
        int index = 0;
        String substring;
        String target = "";
        // Keeps the first 15 characters plus "...". For example, a 20-character message becomes 15
        // characters followed by "..." (18 in total), while 15 or fewer are returned unchanged.
        if (message.length() > 15) {
            while (index < 15) {
                target += message.charAt(index);
                index++;
            }
            substring = target + "...";
        } else {
            substring = message;
        }
        return substring;
    }

}
