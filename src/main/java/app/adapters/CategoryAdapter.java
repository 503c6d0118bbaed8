/*
 * Feeds a RecyclerView with one card per Passenger: onCreateViewHolder inflates the card and the
 * holder looks up its views once, then onBindViewHolder passes each position to bindItem, which
 * fills those views from that Passenger. The list is kept by reference, so the row count and bound
 * data follow the caller's list, and the RecyclerView needs a notify call to see any change to it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.res.LayoutResourceIds;

import app.model.Passenger;

import java.util.ArrayList;

/**
 * Shows Passenger cards. Rows are display only; a click triggers nothing.
 */
public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * The same list object the caller passed; getItemCount and bindItem read it directly, so an
     * index past its size throws.
     */
    private ArrayList<Passenger> items;
    private Context context;

    public CategoryAdapter(ArrayList<Passenger> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Copies dni, name, address and phone of the Passenger at index. index must be within
     * items.
     */
    public void bindItem(CategoryViewHolder holder, int index){
    // Fields go to views by slot, not by label: dni to labelView, name to subtitleView, address to
    // countView and phone to valueView.
    holder.labelView.setText(items.get(index).getDni());
    holder.subtitleView.setText(items.get(index).getName());
    holder.countView.setText(items.get(index).getAddress());
    holder.valueView.setText(items.get(index).getPhone());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the card's layout params are resolved against it.
        View view= LayoutInflater.from(parent.getContext()).inflate(LayoutResourceIds.item_category,parent,false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder
        // instances.
        bindItem((CategoryViewHolder)holder, position);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
TextView labelView;
TextView subtitleView;
TextView countView;
TextView valueView;

        CategoryViewHolder(View v){
            super(v);
            cardView = v.findViewById(ResourceIds.category_card);
            labelView = v.findViewById(ResourceIds.category_label_text);
            subtitleView = v.findViewById(ResourceIds.category_subtitle_text);
            countView = v.findViewById(ResourceIds.category_count_text);
            valueView = v.findViewById(ResourceIds.category_value_text);

            v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
        }
    }
}
