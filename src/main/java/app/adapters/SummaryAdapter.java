/*
 * Binds a list of Subscription records into summary_item cards. Each card shows four lines, each a
 * localized label joined to one field of the record. No rows are hidden and nothing responds to a
 * tap, so binding is a straight copy of text.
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
import app.res.StringIds;

import app.model.Subscription;

import java.util.ArrayList;

public class SummaryAdapter extends RecyclerView.Adapter{

    private ArrayList<Subscription> items;
    private Context context;
    /**
     * products is a raw list, and each element must be a Subscription. context is kept to read the
     * label strings at bind time.
     */
    public SummaryAdapter(ArrayList products, Context context) {
        items =products;
        this.context = context;

    }

    @Override
    public SummaryViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {

        View v;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResourceIds.summary_item,viewGroup,false);

        return new SummaryViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder personViewHolder, final int i) {
        bindView((SummaryViewHolder) personViewHolder,i);
    }

    public void bindView(SummaryViewHolder personViewHolder, final int i){

        // Id, status and redeemed date get a space after their label. The cost label is joined to
        // the cost with no separator.
        personViewHolder.nameView.setText(context.getString(StringIds.id_label)+" "+ items.get(i).getId());
        personViewHolder.countView.setText(context.getString(StringIds.cost_label)+items.get(i).getCost());
        personViewHolder.priceView.setText(context.getString(StringIds.status_label)+" "+items.get(i).getStatus());

        personViewHolder.timeView.setText(context.getString(StringIds.redeemed_at_label)+" "+items.get(i).getRedeemedAt());



    }


    @Override
    public int getItemCount() {
        // Sized from the list passed to the constructor.
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView priceView;
        TextView countView;
        TextView timeView;
        CardView card;

        /**
         * Status text goes to priceView and cost to countView, following the ids looked up here.
         */
        SummaryViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(ResourceIds.summary_card);
            nameView = itemView.findViewById(ResourceIds.name_view);
            priceView =itemView.findViewById(ResourceIds.summary_status_view);
            countView = itemView.findViewById(ResourceIds.summary_cost_view);
            timeView = itemView.findViewById(ResourceIds.summary_date_view);

        }


    }

}
