/*
 * Shows TaxiService records as RecyclerView cards and turns a tap on a card into a screen change
 * in Principal. onCreateViewHolder inflates the same layout for every row, chosen once by
 * cardPlus, and BookingViewHolder looks up all views once per holder. bindView then sets text and
 * shows or hides rows from that item's flags, so a recycled holder is reset on every bind. A tap
 * reads the id that binding put in idView, looks the booking up again through Principal, and picks
 * a screen from the stored account state, the item type and its price and corresponsal flags.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dormelor.citytaxit.Principal;

import app.res.AnimRes;
import app.res.ResourceIds;
import app.res.LayoutResourceIds;
import app.res.StringIds;

import app.model.TaxiService;
import app.model.AppHelper;
import app.model.ServiceRequest;

import java.util.List;

/**
 * Adapter over TaxiService rows. cardPlus picks one of two row layouts for every row, binding shows
 * or hides rows per item flag, and a tap routes the row to Principal by account state and item
 * type.
 */
public class BookingCardAdapter extends RecyclerView.Adapter{

    /**
     * Backing list, read by position during binding and sized by getItemCount.
     */
    private List<TaxiService> items;
    private Context context;
    /**
     * Used for stored preferences, the current date and time, and the blocked-account dialog.
     */
    private AppHelper session;
    private Animation mAnimation;
    /**
     * Fixed at construction, so every row of one adapter uses the same layout.
     */
    private boolean cardPlus;
    /**
     * Resolves bookings by id on tap and opens the next screen.
     */
    private Principal activity;

    /**
     * products is a raw List. Every element must be a TaxiService, or the cast inserted at
     * items.get(i) fails during binding. The animation is loaded once here, and the same instance
     * is started on every row that shows waitRow.
     */
    public BookingCardAdapter(List products, Context context,boolean cardPlus,Principal activity) {
        items =products;
        this.context = context;
        this.session = new AppHelper();
        this.cardPlus = cardPlus;
        this.activity = activity;
        mAnimation = AnimationUtils.loadAnimation(context, AnimRes.wait_row_animation);



    }



    @Override
    public BookingViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {

        View v;

        // The view type i is ignored; only cardPlus picks the layout.
        if(cardPlus){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResourceIds.booking_item_plus,viewGroup,false);

        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutResourceIds.booking_item,viewGroup,false);
        }
        return new BookingViewHolder(v);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder personViewHolder, final int i) {


        // The cast holds because onCreateViewHolder only ever returns BookingViewHolder.
        bindView((BookingViewHolder) personViewHolder,i);

    }

    public void bindView(BookingViewHolder personViewHolder, final int i){
        // Any exception not caught by an inner try ends binding for this row silently, and views
        // not yet set keep the state left by the holder's previous item.
        try {

            // Every branch below sets visibility both ways because holders are recycled and may
            // carry the previous item's state. Type "booking" hides bookingRow and shows offerRow;
            // any other type does the reverse.
            if(items.get(i).getType().equals("booking")){
                personViewHolder.bookingRow.setVisibility(View.GONE);
                personViewHolder.offerRow.setVisibility(View.VISIBLE);
            }else{
                personViewHolder.offerRow.setVisibility(View.GONE);
                personViewHolder.bookingRow.setVisibility(View.VISIBLE);
            }
            // idView holds the id that onItemClick later reads back to find the booking, so it
            // must be set on every bind.
            personViewHolder.idView.setText(items.get(i).getId());
            personViewHolder.titleView.setText(items.get(i).getShortAddress());
            personViewHolder.subtitleView.setText(items.get(i).getTrack());
            personViewHolder.dateView.setText(items.get(i).getCity());
            personViewHolder.priceView.setText(items.get(i).getTime());
            personViewHolder.timeView.setText(items.get(i).getDistance());
            personViewHolder.addressView.setText(items.get(i).getHours());

            // The tip is shown after the localized label and " : ".
            personViewHolder.statusView.setText(context.getResources().getString(StringIds.tip_label)+" : "+items.get(i).getTip());
            personViewHolder.noteView.setText(items.get(i).getPromoDescription());
            // noteView gets the promo description even when extraRow is hidden.
            if(!items.get(i).hasPromo()){
                personViewHolder.extraRow.setVisibility(View.GONE);

            }else{
                personViewHolder.extraRow.setVisibility(View.VISIBLE);

            }

            // Address and track are shown on two lines, joined by a newline.
            personViewHolder.summaryView.setText(items.get(i).getAddress()+"\n"+items.get(i).getTrack());
            personViewHolder.detailView.setText(items.get(i).getCity());
            try{
                // An empty date leaves both part views unchanged. Otherwise the text is split on
                // spaces: "A B" puts "A" in secondPartView and "B" in firstPartView. A date with
                // no space sets secondPartView and then throws on parts[1], and the inner catch
                // stops binding of these two views there.
                if(!items.get(i).getBookingDate().isEmpty()){
                    String[] parts = items.get(i).getBookingDate().split(" ");
                    personViewHolder.secondPartView.setText(parts[0]);
                    personViewHolder.firstPartView.setText(parts[1]);
                }
            }catch (Exception e){}

            try{
                // waitRow is shown, and the shared animation started, only when the tip is neither
                // "0" nor empty. A null tip throws, and waitRow keeps its earlier visibility.
                if(!items.get(i).getTip().equals("0") && !items.get(i).getTip().isEmpty()){
                    personViewHolder.waitRow.setVisibility(View.VISIBLE);
                    personViewHolder.waitRow.startAnimation(mAnimation);

                }else{
                    personViewHolder.waitRow.setVisibility(View.GONE);
                }
            }catch (Exception e){}

            // Counts the hidden option rows; the divider goes away when all five are hidden
            int countRefs = 0;
            // Each of the five option rows below adds one to countRefs when it is hidden.
            if(!items.get(i).isCreditCard()){
                personViewHolder.promoRow.setVisibility(View.GONE);
                countRefs++;
            }else{
                personViewHolder.promoRow.setVisibility(View.VISIBLE);
            }

            if(!items.get(i).isPet()){
                personViewHolder.tollRow.setVisibility(View.GONE);
                countRefs++;
            }else{
                personViewHolder.tollRow.setVisibility(View.VISIBLE);
            }

            if(!items.get(i).isBike()){
                personViewHolder.airportRow.setVisibility(View.GONE);
                countRefs++;
            }else{
                personViewHolder.airportRow.setVisibility(View.VISIBLE);
            }
            try{
                // The hours text is parsed as an int. "0" hides zeroCostRow and counts toward the
                // five. A non-numeric value throws before either branch runs, so the row keeps its
                // earlier visibility and is not counted, and the divider then stays visible.
                int hours = Integer.valueOf(items.get(i).getHours()).intValue();

                if(hours == 0){
                    personViewHolder.zeroCostRow.setVisibility(View.GONE);
                    countRefs++;
                }else{
                    personViewHolder.zeroCostRow.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){}


            if(!items.get(i).isVoucher()){
                personViewHolder.nightRow.setVisibility(View.GONE);
                countRefs++;
            }else{
                personViewHolder.nightRow.setVisibility(View.VISIBLE);
            }

            // Only when all five rows were hidden, for example no credit card, pet, bike or
            // voucher and hours "0", does the divider go.
            if(countRefs==5){
                personViewHolder.divider.setVisibility(View.GONE);
            }else{
                personViewHolder.divider.setVisibility(View.VISIBLE);
            }



            // The whole extras block is hidden only when all seven flags are false and gender is
            // "NA". Otherwise each of its rows is set from its own flag.
            if(!items.get(i).isTravel() && !items.get(i).isMechanic() && !items.get(i).isWheel() && !items.get(i).isBilingual() && !items.get(i).isTourist() &&  !items.get(i).isDelivery() && !items.get(i).isDesignated() && items.get(i).getGender().equals("NA")){
                personViewHolder.extrasContainer.setVisibility(View.GONE);
            }else{

                personViewHolder.extrasContainer.setVisibility(View.VISIBLE);

                if(!items.get(i).isTravel()){
                    personViewHolder.vipRow.setVisibility(View.GONE);
                }else{
                    personViewHolder.vipRow.setVisibility(View.VISIBLE);
                }

                if(!items.get(i).isMechanic()){
                    personViewHolder.petRow.setVisibility(View.GONE);
                }else{
                    personViewHolder.petRow.setVisibility(View.VISIBLE);
                }

                if(!items.get(i).isWheel()){
                    personViewHolder.luggageRow.setVisibility(View.GONE);
                }else{
                    personViewHolder.luggageRow.setVisibility(View.VISIBLE);
                }

                if(!items.get(i).isBilingual()){
                    personViewHolder.childRow.setVisibility(View.GONE);
                }else{
                    personViewHolder.childRow.setVisibility(View.VISIBLE);
                }

                if(!items.get(i).isTourist()){
                    personViewHolder.wheelchairRow.setVisibility(View.GONE);
                }else{
                    personViewHolder.wheelchairRow.setVisibility(View.VISIBLE);
                }

                if(!items.get(i).isDelivery()){
                    personViewHolder.babyRow.setVisibility(View.GONE);
                }else{
                    personViewHolder.babyRow.setVisibility(View.VISIBLE);
                }

                if(!items.get(i).isDesignated()){
                    personViewHolder.babySeatRow.setVisibility(View.GONE);
                }else{
                    personViewHolder.babySeatRow.setVisibility(View.VISIBLE);
                }

                // "NA" hides both gender rows, "m" hides femaleRow and "f" hides maleRow; any
                // other value shows both.
                personViewHolder.maleRow.setVisibility(View.VISIBLE);
                personViewHolder.femaleRow.setVisibility(View.VISIBLE);
                if (items.get(i).getGender().equals("NA")) {
                    personViewHolder.maleRow.setVisibility(View.GONE);
                    personViewHolder.femaleRow.setVisibility(View.GONE);
                }
                if (items.get(i).getGender().equals("m")) {
                    personViewHolder.femaleRow.setVisibility(View.GONE);
                }
                if (items.get(i).getGender().equals("f")) {
                    personViewHolder.maleRow.setVisibility(View.GONE);
                }
            }
            // price is compared with the text "null", not with a Java null. That value on a
            // non-corresponsal item shows the plain card. Anything else shows the offer container,
            // which onItemClick mirrors when choosing a screen.
            if(items.get(i).getPrice().equals("null") && !items.get(i).isCorresponsal()){
                personViewHolder.offerContainer.setVisibility(View.GONE);
                personViewHolder.standardCard.setVisibility(View.VISIBLE);

            }else {
                personViewHolder.standardCard.setVisibility(View.GONE);
                personViewHolder.offerContainer.setVisibility(View.VISIBLE);

                personViewHolder.offerTitleView.setText(items.get(i).getShortAddress());
                personViewHolder.offerSubtitleView.setText(items.get(i).getTrack());
                // Distance is followed by a space and the localized unit.
                personViewHolder.offerAmountView.setText(items.get(i).getDistance() + " " + context.getString(StringIds.distance_unit));

                // Non-corresponsal offers clear the label and show destination and price;
                // corresponsal ones show the transaction label, the transaction and its value.
                // Each is followed by the currency.
                if(!items.get(i).isCorresponsal()){
                    personViewHolder.offerLabelView.setText("");
                    personViewHolder.offerPriceView.setText(items.get(i).getDestinationAddress());
                    personViewHolder.offerInfoView.setText("" + items.get(i).getPrice() + " " + items.get(i).getCurrency());

                }else{
                    personViewHolder.offerLabelView.setText(context.getString(StringIds.transaction_label));
                    personViewHolder.offerPriceView.setText(items.get(i).getTransaction());
                    personViewHolder.offerInfoView.setText("" + items.get(i).getTransactionValue() + " " + items.get(i).getCurrency());

                }
            }

        }catch (Exception e){}

    }

    @Override
    public int getItemCount() {
        // Size is read from the list given to the constructor, so changes to that list show after
        // the adapter is notified.
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates to the superclass.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds one card's views. Both layouts are looked up with the same ids, and findViewById gives
     * null for an id the inflated layout lacks.
     */
    public class BookingViewHolder extends RecyclerView.ViewHolder {
        TextView idView;
        TextView titleView;
        TextView subtitleView;
        TextView dateView;
        TextView priceView;
        TextView timeView;
        TextView addressView;
        TextView statusView;
        TextView summaryView;
        TextView detailView;
        TextView firstPartView;
        TextView secondPartView;
        TextView noteView;
        LinearLayout bookingRow;
        LinearLayout extraRow;
        LinearLayout promoRow;
        LinearLayout tollRow;
        LinearLayout airportRow;
        LinearLayout nightRow;
        LinearLayout zeroCostRow;
        LinearLayout divider;
        LinearLayout waitRow;
        LinearLayout vipRow;
        LinearLayout petRow;
        LinearLayout childRow;
        LinearLayout luggageRow;
        LinearLayout wheelchairRow;
        LinearLayout babyRow;
        LinearLayout babySeatRow;
        LinearLayout maleRow;
        LinearLayout femaleRow;
        LinearLayout extrasContainer;

        LinearLayout offerRow;
        LinearLayout standardCard;
        LinearLayout offerContainer;
        TextView offerTitleView;
        TextView offerSubtitleView;
        TextView offerAmountView;
        TextView offerPriceView;
        TextView offerLabelView;
        TextView offerDetailView;
        TextView offerInfoView;

        BookingViewHolder(View itemView) {
            super(itemView);
            bookingRow = itemView.findViewById(ResourceIds.booking_row);
            offerRow = itemView.findViewById(ResourceIds.offer_row);
            idView = itemView.findViewById(ResourceIds.id_view);
            titleView = itemView.findViewById(ResourceIds.title_view);
            subtitleView = itemView.findViewById(ResourceIds.subtitle_view);
            dateView = itemView.findViewById(ResourceIds.date_view);
            priceView = itemView.findViewById(ResourceIds.price_view);
            timeView = itemView.findViewById(ResourceIds.time_view);
            addressView = itemView.findViewById(ResourceIds.address_view);
            statusView = itemView.findViewById(ResourceIds.status_view);
            summaryView = itemView.findViewById(ResourceIds.summary_view);
            detailView = itemView.findViewById(ResourceIds.detail_view);
            firstPartView = itemView.findViewById(ResourceIds.first_part_view);
            secondPartView = itemView.findViewById(ResourceIds.second_part_view);
            noteView = itemView.findViewById(ResourceIds.note_view);
            extraRow = itemView.findViewById(ResourceIds.extra_row);
            promoRow = itemView.findViewById(ResourceIds.promo_row);
            tollRow = itemView.findViewById(ResourceIds.toll_row);
            airportRow = itemView.findViewById(ResourceIds.airport_row);
            nightRow = itemView.findViewById(ResourceIds.night_row);
            zeroCostRow = itemView.findViewById(ResourceIds.zero_cost_row);
            divider = itemView.findViewById(ResourceIds.divider);
            waitRow = itemView.findViewById(ResourceIds.wait_row);
            vipRow = itemView.findViewById(ResourceIds.vip_row);
            petRow = itemView.findViewById(ResourceIds.pet_row);
            childRow = itemView.findViewById(ResourceIds.child_row);
            luggageRow = itemView.findViewById(ResourceIds.luggage_row);
            wheelchairRow = itemView.findViewById(ResourceIds.wheelchair_row);
            babyRow = itemView.findViewById(ResourceIds.baby_row);
            babySeatRow = itemView.findViewById(ResourceIds.baby_seat_row);
            maleRow = itemView.findViewById(ResourceIds.male_row);
            femaleRow = itemView.findViewById(ResourceIds.female_row);

            extrasContainer = itemView.findViewById(ResourceIds.extras_container);
            standardCard = itemView.findViewById(ResourceIds.standard_card);

            offerTitleView = itemView.findViewById(ResourceIds.offer_title_view);
            offerSubtitleView = itemView.findViewById(ResourceIds.offer_subtitle_view);
            offerPriceView = itemView.findViewById(ResourceIds.offer_price_view);
            offerLabelView = itemView.findViewById(ResourceIds.offer_label_view);
            offerDetailView = itemView.findViewById(ResourceIds.offer_detail_view);
            offerInfoView = itemView.findViewById(ResourceIds.offer_info_view);
            offerAmountView = itemView.findViewById(ResourceIds.offer_amount_view);

            offerContainer = itemView.findViewById(ResourceIds.offer_container);
            // The listener is set once per holder and works on whatever item is bound to it at tap
            // time.
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        /**
         * The booking comes from the id text in idView rather than from the adapter position, so a
         * tap acts on what the card currently shows. A preference "estado" of "sin_saldo" or
         * "suspendido" shows the blocked dialog. Any other value continues, and an id that
         * Principal cannot find does nothing.
         */
        private void onItemClick(View v) {

            String bookingId = this.idView.getText().toString();
            TaxiService packageBooking = activity.findBookingById(bookingId);
            if(!session.getPreference(context,"estado").equals("sin_saldo") && !session.getPreference(context,"estado").equals("suspendido")){
                if(packageBooking != null){
                    // Type "booking" opens the take-booking screen. Other types follow the same
                    // price and corresponsal rule as binding: a price of "null" on a
                    // non-corresponsal item opens the new-service screen and builds a
                    // ServiceRequest, and all other items go to payment with destination, price
                    // and currency.
                    if(packageBooking.getType().equals("booking")){
                        activity.openTakeBooking(packageBooking);

                    }else{
                        if(packageBooking.getPrice().equals("null") && !packageBooking.isCorresponsal()){
                            activity.openNewService(packageBooking,false,"offer");
                            // Arguments: the booking id and address, the stored latitude and
                            // longitude preferences, the booking's coordinates, the current date
                            // and time joined by a space, a fixed label, and the track.
                            new ServiceRequest(packageBooking.getId(),packageBooking.getAddress()
                                    ,session.getPreference(context,"latitud"),session.getPreference(context,"longitud")
                                    ,packageBooking.getLatitude(),packageBooking.getLongitude()
                                    ,session.getCurrentDate()+" "+session.getCurrentTime(),"Servicio Oferta"
                                    ,packageBooking.getTrack());

                        }else{
                            activity.openPaymentService(packageBooking,packageBooking.getDestinationAddress(),packageBooking.getPrice(),packageBooking.getCurrency());
                        }
                    }
                }

            }else{
                session.showSimpleDialog(context.getString(StringIds.account_blocked_title),context.getString(StringIds.account_blocked_message),context.getString(StringIds.dialog_button),context);

            }
        }

    }

}
