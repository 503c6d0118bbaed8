/*
 * Binds AccountBank items into RecyclerView rows and tracks one selected position, marked by a
 * badge icon. Clicking a row stores its adapter position and calls notifyDataSetChanged, which
 * rebinds every visible row. bindItem then shows the badge only on the row whose position equals
 * the stored one. Because selectedPosition starts at 0, the first row shows its badge before any
 * click.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.AccountBank;
import app.model.AppHelper;
import app.net.ApiClient;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;

import java.util.ArrayList;

public class SelectableItemAdapter extends RecyclerView.Adapter {

    private int selectedPosition = 0;

    private ArrayList items;
    private Context context;
    private AppHelper helper;
    private ApiClient store;

    public SelectableItemAdapter(ArrayList items, Context context) {
        super();

        this.items = items;
        this.context = context;
        store = new ApiClient(context);
        helper = new AppHelper();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        ImageView badgeView;
        TextView nameView;
        TextView dateView;
        TextView timeView;
        TextView roleView;
        TextView countView;

        ItemViewHolder(View itemView) {
            super(itemView);

            // Each field holds the view named by its resource id, whatever its own name: nameView
            // holds account_id, dateView holds account_number, timeView holds account_type,
            // roleView holds account_bank and countView holds account_bank_id.
            nameView = itemView.findViewById(ResourceIds.account_id);
            dateView = itemView.findViewById(ResourceIds.account_number);
            timeView = itemView.findViewById(ResourceIds.account_type);
            roleView = itemView.findViewById(ResourceIds.account_bank);
            countView = itemView.findViewById(ResourceIds.account_bank_id);
            badgeView = itemView.findViewById(ResourceIds.account_selected_icon);

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row has no current
            // position, and after the rebind no row then matches the stored value.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // the selection is the position of the clicked row
                    SelectableItemAdapter.this.selectedPosition = getAdapterPosition();
                    badgeView.setVisibility(View.VISIBLE);

                    // Setting the badge above shows it at once. This full rebind is what hides the
                    // badge on the row selected before.
                    notifyDataSetChanged();
                }
            });
        }

    }

    public void bindItem(final ItemViewHolder holder, final int position) {

        holder.nameView.setText(((AccountBank) items.get(position)).getId());
        holder.dateView.setText(((AccountBank) items.get(position)).getNumber());
        holder.timeView.setText(((AccountBank) items.get(position)).getType());
        holder.roleView.setText(((AccountBank) items.get(position)).getBank());
        holder.countView.setText(((AccountBank) items.get(position)).getBankId());

        // The badge shows only on the row whose position is the stored one.
        if (this.selectedPosition != position){
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the position of the last clicked row, or 0 if no row has been clicked.
     */
    public int getSelectedPosition(){
        return this.selectedPosition;
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row view itself.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        view = LayoutInflater.from(parent.getContext()).inflate(LayoutResourceIds.item_account_bank, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        bindItem((ItemViewHolder) holder, position);
    }
}
