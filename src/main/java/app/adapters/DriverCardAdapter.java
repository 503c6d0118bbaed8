/*
 * SHOWS DRIVERS AS RECYCLERVIEW CARDS AND OPENS A DETAIL POPUP WHEN ONE IS PRESSED. BINDITEM
 * WRITES EACH DRIVERINFO'S FIELDS INTO THE CARD'S TEXT VIEWS AND LOADS ITS TWO IMAGES. THE PRESS
 * LISTENER THEN READS THOSE TEXT VIEWS BACK AND HANDS THEM TO SHOWDRIVERDIALOG, SO THE CARD TEXT
 * IS THE ONLY PATH FROM THE DATA TO THE POPUP. THE POPUP CAN OPEN A LINK IN ANOTHER APP, AND
 * PRESSING THE ADDRESS FIELD SHOWS THE DATE TEXT IN A SIMPLE DIALOG.
 */
package app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.model.AppHelper;
import app.model.DriverInfo;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;
import app.res.StyleResourceIds;
import app.res.StringIds;

import java.util.ArrayList;

//CARD ADAPTER DRIVERS----------------------------------
public class DriverCardAdapter extends RecyclerView.Adapter<DriverCardAdapter.DriverViewHolder> {
    /**
     * RAW LIST THAT MUST HOLD DRIVERINFO OBJECTS. BINDITEM CASTS EACH ELEMENT IT READS.
     */
    private ArrayList items;
    private Context context;
    private AppHelper utils;

    //PUBLIC====================================================================================
    public DriverCardAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
        utils = new AppHelper();
    }

    /**
     * EVERY ARGUMENT COMES FROM CARD TEXT, NOT FROM THE MODEL DIRECTLY. THE PRESS LISTENER DECIDES
     * WHICH TEXT VIEW FEEDS EACH PARAMETER.
     */
    private void showDriverDialog(String phone, String email, String link, String photo, String avatar, String status) {
        //SHOW DRIVERS INFO POPUP------------------------------
        Dialog dialog = new Dialog(context);
        dialog.setContentView(LayoutResourceIds.dialog_driver_info);
        dialog.setCancelable(true);
        //GET FIELDS FROM DIALOG MODAL----------------------------
        ImageView photoView = dialog.findViewById(ResourceIds.img_dialog_main);
        TextView phoneView = dialog.findViewById(ResourceIds.txt_dialog_phone);
        TextView emailView = dialog.findViewById(ResourceIds.txt_dialog_email);
        CircleImageView statusView = dialog.findViewById(ResourceIds.img_dialog_status);
        CircleImageView avatarView = dialog.findViewById(ResourceIds.avatar_frame);
        //SET DIALOG IMAGES---------------------------------------
        try {
            // ALL THREE LOADS SHARE ONE TRY, SO IF ONE THROWS, THE LOADS AFTER IT ARE SKIPPED AND
            // THOSE VIEWS KEEP THEIR LAYOUT IMAGE. THE STATUS IMAGE IS LOADED FROM THE STATUS
            // TEXT.
            Picasso.get().load(photo).placeholder(StyleResourceIds.image_placeholder).error(StyleResourceIds.image_placeholder).into(photoView);
            Picasso.get().load(status).placeholder(StyleResourceIds.image_placeholder).error(StyleResourceIds.image_placeholder).into(statusView);
            Picasso.get().load(avatar).placeholder(StyleResourceIds.image_placeholder).error(StyleResourceIds.image_placeholder).into(avatarView);
        }
        catch (Exception ex) {}
        //SET TEXT VALUES ON DIALOG--------------------------------
        phoneView.setText(phone);
        emailView.setText(email);
        // THE BUTTONS ARE LOOKED UP AFTER SHOW. THIS STILL FINDS THEM, BECAUSE SETCONTENTVIEW HAS
        // ALREADY CREATED THE VIEWS.
        dialog.show();
        //OPEN LINK BUTTON----------------------------------
        Button openLinkButton = dialog.findViewById(ResourceIds.btn_open_link);
        openLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // THE POPUP CLOSES BEFORE THE VIEWER STARTS. THE LINK HERE IS THE RATING TEXT THAT
                // WAS READ FROM THE CARD.
                dialog.dismiss();
                openUrl(link);
            }
        });
        //CLOSE DIALOG BUTTON----------------------------------------
        Button closeButton = dialog.findViewById(ResourceIds.btn_close_dialog);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss();
            }
        });
    }

    private void openUrl(String url) {
        // OPENS THE URL IN WHATEVER APP HANDLES VIEW INTENTS FOR IT. IF NO APP DOES, STARTACTIVITY
        // THROWS ACTIVITYNOTFOUNDEXCEPTION, AND NOTHING HERE CATCHES IT.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }


    //OVERRIDES=======================================================================================
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DriverViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutResourceIds.item_driver, parent, false);
        return new DriverViewHolder(view);
    }

    //SUBCLASS=====================================================================================================
    public class DriverViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        TextView name;
        TextView rating;
        TextView phone;
        TextView email;
        TextView address;
        TextView date;
        CircleImageView photo;
        CircleImageView avatar;
        TextView status;
        TextView plate;
        TextView model;

        DriverViewHolder(View view) {
            super(view);
            card = view.findViewById(ResourceIds.card_driver);
            name = view.findViewById(ResourceIds.txt_name);
            rating = view.findViewById(ResourceIds.txt_rating);
            phone = view.findViewById(ResourceIds.txt_phone);
            email = view.findViewById(ResourceIds.txt_email);
            address = view.findViewById(ResourceIds.txt_address);
            date = view.findViewById(ResourceIds.txt_date);
            photo = view.findViewById(ResourceIds.img_photo);
            avatar = view.findViewById(ResourceIds.avatar_frame);
            status = view.findViewById(ResourceIds.txt_status);
            plate = view.findViewById(ResourceIds.txt_plate);
            model = view.findViewById(ResourceIds.txt_model);
            //OPEN DRIVER INFO DIALOG ON PRESS------------------------------
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // THE ARGUMENTS MAP PHONE TO PHONE, EMAIL TO EMAIL, RATING TEXT TO LINK, MODEL
                    // TEXT (THE PHOTO URL) TO PHOTO, PLATE TEXT (THE AVATAR URL) TO AVATAR, AND
                    // STATUS TEXT TO STATUS. CHANGING WHAT BINDITEM WRITES INTO ANY OF THESE VIEWS
                    // CHANGES THE POPUP.
                    showDriverDialog(phone.getText().toString(), email.getText().toString(), rating.getText().toString(), model.getText().toString(), plate.getText().toString(), status.getText().toString());
                }
            });
            //SHOW DETAILS DIALOG ON PRESS----------------------------------
            address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // THE ADDRESS FIELD ACTS AS A BUTTON THAT SHOWS THE DATE TEXT. BINDITEM NEVER
                    // WRITES TO ADDRESS, SO IT SHOWS WHAT THE LAYOUT GIVES IT.
                    utils.showSimpleDialog(context.getString(StringIds.dialog_title), date.getText().toString(), context.getString(StringIds.btn_ok), context);
                }
            });
        }
    }

    //BIND FUNCTIONS============================================
    public void bindItem(DriverViewHolder view, int position) {
        view.name.setText(((DriverInfo)items.get(position)).getName());
        view.phone.setText(((DriverInfo)items.get(position)).getPhone());
        view.email.setText(((DriverInfo)items.get(position)).getEmail());
        view.rating.setText(((DriverInfo)items.get(position)).getRating());
        view.date.setText(((DriverInfo)items.get(position)).getDate());
        // MODEL AND PLATE HOLD THE PHOTO AND AVATAR URLS AS TEXT, SO THE PRESS LISTENER CAN PASS
        // THEM ON TO THE POPUP.
        view.model.setText(((DriverInfo)items.get(position)).getPhoto());
        view.plate.setText(((DriverInfo)items.get(position)).getAvatar());
        view.status.setText(((DriverInfo)items.get(position)).getStatus());
        //LOAD DRIVER IMAGES--------------
        try {
            // BOTH LOADS SHARE ONE TRY. IF THE PHOTO LOAD THROWS, THE AVATAR LOAD IS SKIPPED, AND
            // A RECYCLED CARD KEEPS WHATEVER AVATAR IT SHOWED BEFORE.
            Picasso.get().load(((DriverInfo)items.get(position)).getPhoto()).placeholder(StyleResourceIds.image_placeholder).error(StyleResourceIds.image_placeholder).into(view.photo);
            Picasso.get().load(((DriverInfo)items.get(position)).getAvatar()).placeholder(StyleResourceIds.image_placeholder).error(StyleResourceIds.image_placeholder).into(view.avatar);
        }
        catch (Exception ex) {}
    }
}
