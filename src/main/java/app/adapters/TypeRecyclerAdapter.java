/*
 * Binds a list of Type entries to RecyclerView rows that show a description and, per type, either
 * a colored badge or an icon. onCreateViewHolder inflates the row, and TypeViewHolder finds its
 * three views. onBindViewHolder passes each position to bindType, which fills those views. Only
 * one of the badge and the icon is visible on a bound row.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.List;

import lannero.mscp4e.models.Type;

public class TypeRecyclerAdapter extends RecyclerView.Adapter<TypeRecyclerAdapter.TypeViewHolder> {

    final Context context;
    final List types;
    final Typeface typeface;
    boolean showIcons = false;

    public TypeRecyclerAdapter(Context context, List types) {
        this.context = context;
        this.types = types;
        // The font is loaded from assets once per adapter and reused by every bind.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        bindType(holder, position);
    }

    public void bindType(TypeViewHolder holder, int position) {

        if (types != null && !types.isEmpty()) {
            Type type = (Type) types.get(position);

            if (type != null) {

                // With no description, the name view's text and font are left as they are.
                if (type.getDescription() != null) {
                    holder.nameView.setText(type.getDescription());
                    holder.nameView.setTypeface(this.typeface);
                }

                // The background is set from the drawable resource first, so the cast in the color
                // branch finds a GradientDrawable. It is mutated before its color is set, so the
                // badges of other rows, which share its state, keep their own color.
                holder.colorView.setBackgroundResource(DrawableIds.typeColorBackground);

                // Types with a color code show a colored badge, the others their icon
                if (type.getColorCode() != null) {
                    ((GradientDrawable) holder.colorView.getBackground().mutate()).setColor(Color.parseColor(type.getColorCode()));
                    // A color code such as "#3366CC" fills the badge, and the icon is hidden, so a
                    // recycled row that showed an icon drops it.
                    holder.colorView.setVisibility(View.VISIBLE);
                    holder.iconRef.get().setVisibility(View.GONE);
                }  else {
                    holder.colorView.setVisibility(View.GONE);
                    holder.iconRef.get().setVisibility(View.VISIBLE);
                    // Types without a color code hide the badge, and Picasso loads their
                    // getIconImage value into the icon view.
                    Picasso.with(this.context).load(type.getIconImage()).into(holder.iconRef.get());
                }
            }
        }
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(LayoutIds.typeItem, parent, false);
        return new TypeViewHolder(view);
    }

    /**
     * Holds a row's views, looked up once when the row is created so that each bind skips
     * findViewById.
     */
    public class TypeViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView colorView;

        /**
         * The icon is held through a WeakReference, unlike the other two views, so each bind reads
         * it with get().
         */
        final WeakReference<ImageView> iconRef;

        public TypeViewHolder(View view) {
            super(view);

            this.nameView =  view.findViewById(ViewIds.typeItemDescription);
            this.colorView =  view.findViewById(ViewIds.typeItemColor);
            this.iconRef = new WeakReference<>( view.findViewById(ViewIds.typeItemIcon));
        }
    }



}
