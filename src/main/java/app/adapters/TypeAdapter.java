/*
 * Adapts a list of Type entries for an AdapterView, showing each entry as a name in the app's font
 * with an optional icon. The text gravity is chosen by the caller. getView reuses a recycled row
 * view when given one, otherwise inflates a new one, then fills it from the Type at that position.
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

import lannero.mscp4e.models.Type;

/*
 * Type List adapter
 *
 */
public class TypeAdapter extends BaseAdapter {

    final Context context;
    final ArrayList types;
    final Typeface typeface;
    final int gravity;

    public TypeAdapter(Context context, ArrayList types, int gravity){
        this.context = context;
        this.types = types;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        this.gravity = gravity;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports ID 0, so IDs cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.typeListItem, null);
        }

        Type type = (Type) types.get(position);
        if (type != null) {
            TextView title = convertView.findViewById(ViewIds.typeListName);
            title.setGravity(gravity);
            // TEXT_ALIGNMENT_GRAVITY makes the text alignment follow the gravity set just above.
            title.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);

            WeakReference<ImageView> iconRef = new WeakReference<>(convertView.findViewById(ViewIds.typeListIcon));

            title.setTypeface(typeface);
            // A null name becomes empty text, so a reused view drops the previous name.
            title.setText(type.getName() != null ? type.getName() : "");

            // An icon value of 0 means none, and GONE removes the icon's space. Any other value is
            // loaded by Picasso as an image resource.
            if (type.getIconImage() != 0) {
                iconRef.get().setVisibility(View.VISIBLE);
                Picasso.with(context).load(type.getIconImage()).into(iconRef.get());
            } else {
                iconRef.get().setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
