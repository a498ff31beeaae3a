/*
 * Shows warnings in a RecyclerView, each row picking an icon from the warning's type and active
 * flag and, for the three numbered levels, showing an ordinal split into number and suffix. After
 * the type-specific part, every row gets background and text colours from the active flag and the
 * description as its message. Typefaces are set once when a holder is created, since they do not
 * depend on the item.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import java.lang.ref.WeakReference;
import java.util.List;

import lannero.mscp4e.models.Warning;

public class WarningAdapter extends RecyclerView.Adapter<WarningAdapter.WarningViewHolder> {

    final List warnings;
    final Typeface typeface;
    final Context context;

    public WarningAdapter(Context context, List warnings) {
        this.context = context;
        this.warnings = warnings;

        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    public class WarningViewHolder extends RecyclerView.ViewHolder {

        private final TextView numberView, suffixView, messageView;
        /**
         * The icon is held through a WeakReference; each Picasso load reads it with get() at bind
         * time.
         */
        private final WeakReference<ImageView> iconRef;
        private final RelativeLayout layout;

        public WarningViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(ViewIds.warning_layout);

            numberView = itemView.findViewById(ViewIds.warning_number);
            suffixView = itemView.findViewById(ViewIds.warning_suffix);
            messageView = itemView.findViewById(ViewIds.warning_message);

            iconRef = new WeakReference<>(itemView.findViewById(ViewIds.icon_image));

            // Setting the typeface in the holder constructor applies it once per inflated row
            // instead of on every bind.
            numberView.setTypeface(typeface);
            suffixView.setTypeface(typeface);
            messageView.setTypeface(typeface);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull WarningViewHolder holder, int position) {
        this.bindWarning(holder, position);
    }

    @NonNull
    @Override
    public WarningViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                .inflate(LayoutIds.warning_item,
                        parent, false);

        return new WarningViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return warnings.size();
    }

    public void bindWarning(WarningViewHolder holder, int position) {

        // A null or empty list leaves the holder untouched, and so does a null warning.
        if (warnings == null || warnings.isEmpty()) {
            return;
        }
        Warning warning = (Warning) warnings.get(position);

        if (warning != null) {
            // The switch matches the type string exactly, so any other spelling or case falls to
            // default, which changes neither the icon nor the number views and leaves whatever a
            // reused holder showed.
            switch (warning.getType()) {
                // Each known type chooses between two drawables: the active one when isActive() is
                // true, the plain one otherwise.
                case "no warning":
                    if (warning.isActive()) {
                        Picasso.with(context).load(DrawableIds.warning_none_active).into(holder.iconRef.get());
                    } else {
                        Picasso.with(context).load(DrawableIds.warning_none).into(holder.iconRef.get());
                    }

                    // INVISIBLE rather than GONE keeps the number and suffix in the layout, so the
                    // row keeps its spacing without showing an ordinal.
                    holder.numberView.setVisibility(View.INVISIBLE);
                    holder.suffixView.setVisibility(View.INVISIBLE);
                    break;
                // The ordinal is split across two views: "first" shows "1" in numberView and "st"
                // in suffixView. Both are made visible again, as a reused holder may have hidden
                // them.
                case "first":
                    holder.numberView.setText("1");
                    holder.suffixView.setText("st");
                    holder.numberView.setVisibility(View.VISIBLE);
                    holder.suffixView.setVisibility(View.VISIBLE);

                    if (warning.isActive()) {
                        Picasso.with(context).load(DrawableIds.warning_first_active).into(holder.iconRef.get());
                    } else {
                        Picasso.with(context).load(DrawableIds.warning_first).into(holder.iconRef.get());
                    }
                    break;
                case "second":
                    holder.numberView.setText("2");
                    holder.suffixView.setText("nd");
                    holder.numberView.setVisibility(View.VISIBLE);
                    holder.suffixView.setVisibility(View.VISIBLE);

                    if (warning.isActive()) {
                        Picasso.with(context).load(DrawableIds.warning_second_active).into(holder.iconRef.get());
                    } else {
                        Picasso.with(context).load(DrawableIds.warning_second).into(holder.iconRef.get());
                    }
                    break;
                // Third follows the same pattern: "3" with "rd", with both views shown again
                // before the icon is loaded.
                case "third":
                    holder.numberView.setText("3");
                    holder.suffixView.setText("rd");
                    holder.numberView.setVisibility(View.VISIBLE);
                    holder.suffixView.setVisibility(View.VISIBLE);

                    if (warning.isActive()) {
                        Picasso.with(context).load(DrawableIds.warning_third_active).into(holder.iconRef.get());
                    } else {
                        Picasso.with(context).load(DrawableIds.warning_third).into(holder.iconRef.get());
                    }
                    break;
                case "dismissal":
                    if (warning.isActive()) {
                        Picasso.with(context).load(DrawableIds.warning_dismissal_active).into(holder.iconRef.get());
                    } else {
                        Picasso.with(context).load(DrawableIds.warning_dismissal).into(holder.iconRef.get());
                    }

                    // As with no warning, the dismissal row hides the ordinal views while keeping
                    // their space.
                    holder.numberView.setVisibility(View.INVISIBLE);
                    holder.suffixView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            // Colours are set on every bind in both branches, so a recycled holder never keeps the
            // scheme of its previous item: inactive rows get a white background and a fixed text
            // colour, and active rows get a fixed background colour behind white text.
            if (!warning.isActive()) {
                holder.layout.setBackgroundColor(Color.WHITE);
                holder.numberView.setTextColor(Color.parseColor("#000033"));
                holder.suffixView.setTextColor(Color.parseColor("#000033"));
                holder.messageView.setTextColor(Color.parseColor("#000033"));
            } else {
                holder.layout.setBackgroundColor(Color.parseColor("#ff7f00"));
                holder.numberView.setTextColor(Color.WHITE);
                holder.suffixView.setTextColor(Color.WHITE);
                holder.messageView.setTextColor(Color.WHITE);
            }

            // The message is always set from getDescription, including for types the switch does
            // not match.
            holder.messageView.setText(warning.getDescription());
        }
    }
}
