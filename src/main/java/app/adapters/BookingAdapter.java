/*
 * Builds one list row per TaxiService in getView: it picks a layout by price, fills the text
 * fields, then hides blocks (booking or trip, promo, tip, extras, optional features, price) from
 * the item's getters. Every decision reads the item at the given position from the list passed to
 * the constructor, which is the same list the base ArrayAdapter holds. Nearly all of the work runs
 * inside one try block. An exception at any step leaves the later sections as inflated, and the
 * row is still returned.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.TaxiService;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StringIds;

import java.util.List;

/**
 * Rows for TaxiService items. Each call inflates a fresh row and then hides the sections the item
 * does not use.
 */
public class BookingAdapter extends ArrayAdapter {

    /**
     * Supplies the inflater service and the tip_label string.
     */
    private Context context;
    /**
     * The list given to the base ArrayAdapter. It is read by index and cast to TaxiService, so
     * every element must be a TaxiService.
     */
    private List items;
    /**
     * When true, items whose price is the text "null" get the item_service_without_price layout;
     * when false, every item uses item_service. Nothing else reads it.
     */
    private boolean flag;

    public BookingAdapter(Context context, int resource,
                          List objects, boolean flag) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.flag = flag;
    }

    /**
     * convertView is never reused, so each call inflates and searches a new view tree. Passing
     * parent with attachToRoot false gives correct layout params and leaves attaching to the list.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        // The price is compared with the literal text "null", not a Java null. A getPrice() that
        // returns null would throw here, outside the try.
        if (flag && ((TaxiService) items.get(position)).getPrice().equals("null")) {
            view = inflater.inflate(LayoutResourceIds.item_service_without_price, parent,
                    false);
        } else {
            view = inflater.inflate(LayoutResourceIds.item_service, parent,
                    false);
        }

        try {
            LinearLayout layoutBooking = view.findViewById(ResourceIds.layout_booking);
            LinearLayout layoutTrip = view.findViewById(ResourceIds.layout_trip);

            // Any type other than exactly "booking" shows the trip block and hides the booking
            // block.
            if (((TaxiService) items.get(position)).getType().equals("booking")) {
                layoutTrip.setVisibility(View.GONE);
            } else {
                layoutBooking.setVisibility(View.GONE);
            }

            TextView id = view.findViewById(ResourceIds.service_id);
            TextView shortAddress = view.findViewById(ResourceIds.service_short_address);
            TextView track = view.findViewById(ResourceIds.service_track);
            TextView city = view.findViewById(ResourceIds.service_city);
            TextView time = view.findViewById(ResourceIds.service_time);
            TextView distance = view.findViewById(ResourceIds.service_distance);
            TextView hours = view.findViewById(ResourceIds.service_hours);
            TextView tip = view.findViewById(ResourceIds.service_tip);

            id.setText(((TaxiService) items.get(position)).getId());
            shortAddress.setText(((TaxiService) items.get(position)).getShortAddress());
            track.setText(((TaxiService) items.get(position)).getTrack());
            city.setText(((TaxiService) items.get(position)).getCity());
            time.setText(((TaxiService) items.get(position)).getTime());
            distance.setText(((TaxiService) items.get(position)).getDistance());
            hours.setText(((TaxiService) items.get(position)).getHours());
            // For a tip of "5", the text is the tip_label string followed by " : 5".
            tip.setText(context.getResources().getString(StringIds.tip_label) + " : " +((TaxiService) items.get(position)).getTip());


            TextView bookingAddress = view.findViewById(ResourceIds.booking_address);
            TextView bookingCity = view.findViewById(ResourceIds.booking_city);
            TextView bookingTime = view.findViewById(ResourceIds.booking_time);
            TextView bookingDate = view.findViewById(ResourceIds.booking_date);
            TextView promoDesc = view.findViewById(ResourceIds.promo_description);

            LinearLayout promoLayout = view.findViewById(ResourceIds.layout_promo);
            promoDesc.setText(((TaxiService) items.get(position)).getPromoDescription());
            // The promo block stays visible only for services with a promo.
            if(!((TaxiService) items.get(position)).hasPromo()) {
                promoLayout.setVisibility(View.GONE);
            }

            // The address and the track are joined by a newline: address "A" with track "B" shows
            // "A", then "B" on the next line.
            bookingAddress.setText(((TaxiService) items.get(position)).getAddress() + "\n" + ((TaxiService) items.get(position)).getTrack());

            bookingCity.setText(((TaxiService) items.get(position)).getCity());

            // the booking date comes as "<date> <time>"
            try {
                // An empty date leaves both views as inflated. A value with no space gives one
                // part, so the date view gets the whole string, partes[1] throws, and the catch
                // leaves the time view unset. Anything after a second space is dropped.
                if (!((TaxiService) items.get(position)).getBookingDate().isEmpty()) {
                    String[] partes = ((TaxiService) items.get(position)).getBookingDate().split(" ");
                    bookingDate.setText(partes[0]);
                    bookingTime.setText(partes[1]);
                }
            } catch (Exception exc) {
            }

            // Counts how many of the five extras (card, pet, bike, hours, voucher) were hidden.
            // The tip row is not counted.
            int count = 0;
            View payCard = view.findViewById(ResourceIds.layout_credit_card);
            View petCard = view.findViewById(ResourceIds.layout_pet);
            View bikeCard = view.findViewById(ResourceIds.layout_bike);
            View voucherLayout = view.findViewById(ResourceIds.layout_voucher);
            View hoursLayout = view.findViewById(ResourceIds.layout_hours);
            View tipLayout = view.findViewById(ResourceIds.layout_tip);

            LinearLayout layoutExtra = view.findViewById(ResourceIds.layout_extra);

            try {
                // The check compares strings, so "0" or "" hides the tip row, but "0.0" keeps it.
                if (((TaxiService) items.get(position)).getTip().equals("0") || ((TaxiService) items.get(position)).getTip().isEmpty()) {
                    tipLayout.setVisibility(View.GONE);
                }
            } catch (Exception exc) {
            }

            if (!((TaxiService) items.get(position)).isCreditCard()) {
                payCard.setVisibility(View.GONE);
                count += 1;
            }
            if (!((TaxiService) items.get(position)).isPet()) {
                petCard.setVisibility(View.GONE);
                count += 1;
            }
            if (!((TaxiService) items.get(position)).isBike()) {
                bikeCard.setVisibility(View.GONE);
                count += 1;
            }

            // hours that are not a number leave the hours row as it is
            try {
                // The hours text is parsed, so "0" and "00" both hide the row. Text such as "" or
                // "1.5" throws, keeps the row and adds nothing to count, so the extras section
                // stays visible even when the other four are hidden.
                if (Integer.valueOf( ((TaxiService) items.get(position)).getHours() ) == 0) {
                    hoursLayout.setVisibility(View.GONE);
                    count += 1;
                }
            } catch (Exception exc) {
            }

            if (!((TaxiService) items.get(position)).isVoucher()) {
                voucherLayout.setVisibility(View.GONE);
                count += 1;
            }
            // every extra is hidden, so hide the whole section
            if (count == 5) {
                layoutExtra.setVisibility(View.GONE);
            }


            View layoutTravel = view.findViewById(ResourceIds.layout_travel);
            View layoutMechanic = view.findViewById(ResourceIds.layout_mechanic);
            View layoutBilingual = view.findViewById(ResourceIds.layout_bilingual);
            View layoutWheel = view.findViewById(ResourceIds.layout_wheel);
            View layoutTourist = view.findViewById(ResourceIds.layout_tourist);
            View layoutDelivery = view.findViewById(ResourceIds.layout_delivery);
            View layoutDesignated = view.findViewById(ResourceIds.layout_designated);

            View layoutMale = view.findViewById(ResourceIds.layout_male);
            View layoutFemale = view.findViewById(ResourceIds.layout_female);

            View layoutOptional = view.findViewById(ResourceIds.layout_optional);

            TaxiService booking = (TaxiService) items.get(position);

            // The whole optional block is hidden only when all seven features are off and the
            // gender is exactly "NA"; otherwise each feature row is hidden one by one below.
            if (!booking.isTravel()
                    && !booking.isMechanic()
                    && !booking.isWheel()
                    && !booking.isBilingual()
                    && !booking.isTourist()
                    && !booking.isDelivery()
                    && !booking.isDesignated()
                    && booking.getGender().equals("NA")) {

                layoutOptional.setVisibility(View.GONE);
            } else {

                if (!booking.isTravel()) layoutTravel.setVisibility(View.GONE);
                if (!booking.isMechanic()) layoutMechanic.setVisibility(View.GONE);
                if (!booking.isWheel()) layoutWheel.setVisibility(View.GONE);
                if (!booking.isBilingual()) layoutBilingual.setVisibility(View.GONE);
                if (!booking.isTourist()) layoutTourist.setVisibility(View.GONE);
                if (!booking.isDelivery()) layoutDelivery.setVisibility(View.GONE);
                if (!booking.isDesignated()) layoutDesignated.setVisibility(View.GONE);

                // Gender "NA" hides both rows, "m" hides female and "f" hides male; any other
                // value, such as "M", leaves both visible.
                if (booking.getGender().equals("NA")) {
                    layoutMale.setVisibility(View.GONE);
                    layoutFemale.setVisibility(View.GONE);
                }
                if (booking.getGender().equals("m")) {
                    layoutFemale.setVisibility(View.GONE);
                }
                if (booking.getGender().equals("f")) {
                    layoutMale.setVisibility(View.GONE);
                }
            }


            // A real price hides the no-price block and fills the price block: price "12" with
            // currency "USD" shows "12 USD". The text "null" hides the price block instead.
            if (!((TaxiService) items.get(position)).getPrice().equals("null")) {
                LinearLayout layoutPrice = view.findViewById(ResourceIds.layout_no_price);
                layoutPrice.setVisibility(View.GONE);

                TextView shortAddressDetail = view.findViewById(ResourceIds.price_short_address);
                TextView trackDetail = view.findViewById(ResourceIds.price_track);
                TextView destination = view.findViewById(ResourceIds.price_destination);
                TextView price = view.findViewById(ResourceIds.price_value);

                shortAddressDetail.setText(((TaxiService) items.get(position)).getShortAddress());
                trackDetail.setText(((TaxiService) items.get(position)).getTrack());
                destination.setText(((TaxiService) items.get(position)).getDestinationAddress());
                price.setText(((TaxiService) items.get(position)).getPrice() + " " + ((TaxiService) items.get(position)).getCurrency());

            } else {
                LinearLayout layoutPrice = view.findViewById(ResourceIds.layout_price);
                layoutPrice.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }

        // Returned even after a swallowed exception, holding whatever was set before it.
        return view;
    }
}
