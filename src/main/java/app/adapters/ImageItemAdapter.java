/*
 * Shows each ImageItem as a row with its title, its subtitle and an icon that Picasso loads from
 * the item's image URL, showing default_image while loading and when loading fails.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import app.model.ImageItem;
import app.res.DrawableIds;
import app.res.LayoutResourceIds;
import app.res.ResourceIds;

public class ImageItemAdapter extends ArrayAdapter {

    private Context context;
    private ImageItem[] items;

    public ImageItemAdapter(Context context, int resource,
                            ImageItem[] objects) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
    }

    /**
     * Inflates a new row on each call without reusing convertView. The text is set before the
     * image request, so a failed request still leaves the title and description filled.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(LayoutResourceIds.item_image, parent,
                false);

        ImageView icon = view.findViewById(ResourceIds.image_item_icon);
        TextView title = view.findViewById(ResourceIds.image_item_title);
        TextView description = view.findViewById(ResourceIds.image_item_description);

        title.setText(items[position].getTitle());
        description.setText(items[position].getSubtitle());

        try{
            // Picasso loads in the background into the ImageView. The catch covers only exceptions
            // thrown while building or starting the request, which leave the icon as inflated.
            Picasso.get().load(items[position].getImageUrl()).placeholder(DrawableIds.default_image).error(DrawableIds.default_image).into(icon);
        }catch (Exception e){

        }
        return view;
    }

}
