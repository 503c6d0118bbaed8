/*
 * Binds a list of InfoBundle records into detail_item cards, one card per entry. Each card shows a
 * title and an amount. Three further fields are shown together only when all three are non-empty,
 * and are hidden together otherwise.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.res.LayoutResourceIds;

import app.model.InfoBundle;

import java.util.ArrayList;

public class DetailAdapter extends RecyclerView.Adapter{

    private ArrayList<InfoBundle> items;
    /**
     * products is a raw list, and each element must be an InfoBundle or the cast in bindView
     * fails.
     */
    public DetailAdapter(ArrayList products) {
        items =products;

    }

    @Override
    public DetailViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {

        View v;
        v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResourceIds.detail_item,viewGroup,false);

        return new DetailViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder personViewHolder, final int i) {
        bindView((DetailViewHolder) personViewHolder,i);
    }

    public void bindView(DetailViewHolder personViewHolder, final int i){

        personViewHolder.titleView.setText(items.get(i).getTitle());
        personViewHolder.subtitleView.setText(items.get(i).getAmount());
        // If any one of subtitle, date or reference is empty, all three views are hidden.
        // Visibility is set in both branches because recycled holders keep the previous state.
        if(items.get(i).getSubtitle().isEmpty() || items.get(i).getDate().isEmpty() || items.get(i).getReference().isEmpty()){
            personViewHolder.priceView.setVisibility(View.GONE);
            personViewHolder.feeView.setVisibility(View.GONE);
            personViewHolder.totalView.setVisibility(View.GONE);

        }else{
            // The subtitle gets a "$" prefix, so "12.50" shows as "$12.50".
            personViewHolder.priceView.setText("$"+items.get(i).getSubtitle());
            personViewHolder.feeView.setText(items.get(i).getDate());
            personViewHolder.totalView.setText(items.get(i).getReference());
            personViewHolder.priceView.setVisibility(View.VISIBLE);
            personViewHolder.feeView.setVisibility(View.VISIBLE);
            personViewHolder.totalView.setVisibility(View.VISIBLE);

        }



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

    public class DetailViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        TextView priceView;
        TextView feeView;
        TextView totalView;
        CardView card;

        /**
         * Views are looked up once per holder. The title comes from the shared name_view id and
         * the rest from detail-specific ids.
         */
        DetailViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(ResourceIds.detail_card);
            titleView = itemView.findViewById(ResourceIds.name_view);
            subtitleView =itemView.findViewById(ResourceIds.detail_amount_view);
            priceView = itemView.findViewById(ResourceIds.detail_price_view);
            feeView = itemView.findViewById(ResourceIds.detail_date_view);
            totalView = itemView.findViewById(ResourceIds.detail_reference_view);

        }


    }

}
