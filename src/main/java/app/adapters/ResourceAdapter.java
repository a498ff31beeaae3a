/*
 * Feeds a grid or list widget with Resource items, each view showing the title in a fixed typeface
 * and, when one is set, the image resource loaded through Picasso.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import res.LayoutIds;
import res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lannero.mscp4e.models.Resource;

public class ResourceAdapter extends BaseAdapter {

    private final ArrayList items;
    final Typeface typeface;
    private final Context context;

    public ResourceAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an item's id changes whenever items are
        // inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new view is inflated on every call and the passed-in view is not reused, so each cell
        // starts from the layout's defaults.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(LayoutIds.resource_item, null);

        TextView textView = gridView.findViewById(ViewIds.resourceTitle);
        WeakReference<ImageView> imageView = new WeakReference<>(gridView.findViewById(ViewIds.resourceImage));

        textView.setTypeface(typeface);

        textView.setText(((Resource)items.get(position)).getTitle());

        int image = ((Resource)items.get(position)).getImage();
        // An image id of 0 means no image, so the load is skipped and the ImageView keeps the
        // layout's default.
        if (image != 0) {
            Picasso.with(context).load(image).into(imageView.get());
        }

        return gridView;
    }

}
