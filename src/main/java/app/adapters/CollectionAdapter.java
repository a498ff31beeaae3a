/*
 * Lists CollectionItem descriptions in a RecyclerView and narrows them with a case-insensitive
 * text filter. items holds the full list and is never replaced; filteredItems is what the adapter
 * counts and binds, starting as the same list and swapped each time the filter publishes. Clicks
 * on a title go to the constructing Context when it implements OnCollectionItemClickListener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import lannero.mscp4e.models.CollectionItem;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> implements Filterable {

    public interface OnCollectionItemClickListener {
        void onItemSelected(CollectionItem collectionItem);
    }

    final Context context;
    final List items;
    List filteredItems;
    final Typeface typeface;
    OnCollectionItemClickListener listener;
    boolean filtered = false;

    /**
     * One filter instance is created per adapter and returned by getFilter, so repeated filter
     * calls share it.
     */
    private final CollectionFilter collectionFilter = new CollectionFilter();

    public CollectionAdapter(Context context, List items) {

        this.context = context;

        this.items = items;
        this.filteredItems = items;

        if (context instanceof OnCollectionItemClickListener) {
            this.listener = (OnCollectionItemClickListener)context;
        }

        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    private class CollectionFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Matching is a lowercase substring test on getDescription: constraint "Ab" matches a
            // description "cab" as well as "ABC".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final List auxItems = CollectionAdapter.this.items;
            int count = auxItems.size();
            final ArrayList<CollectionItem> filteredItems = new ArrayList<>(count);

            // An empty constraint skips matching and yields the full list; a non-empty one builds
            // the match list first.
            if (!filterString.isEmpty()) {
                CollectionItem item = null;
                for (int i = 0; i < count; i++) {
                    item = (CollectionItem)auxItems.get(i);
                    if (item.getDescription().toLowerCase().contains(filterString)) {
                        filteredItems.add(item);
                    }
                }

                results.values = filteredItems;
                results.count = filteredItems.size();

                // The string "*" is treated as show all: its match list is built but discarded,
                // and the full list is returned instead.
                if (!constraint.equals("*")) {
                    return results;
                }
            }

            results.values = CollectionAdapter.this.items;
            results.count = CollectionAdapter.this.items.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Runs on the main thread after performFiltering; swapping the list before notifying
            // makes getItemCount and binding read the new results together.
            CollectionAdapter.this.filteredItems = (ArrayList) results.values;
            CollectionAdapter.this.notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return collectionFilter;
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        public CollectionViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ViewIds.collectionTitle);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    @NonNull
    @Override
    public CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context)
                        .inflate(LayoutIds.collection_item,
                        parent, false);

        return new CollectionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not items, so the RecyclerView shows only the current matches.
        return filteredItems.size();
    }

    public void bindItem(CollectionViewHolder holder, int position) {

        if (filteredItems == null || filteredItems.isEmpty()) {
            return;
        }
        CollectionItem item = (CollectionItem) filteredItems.get(position);

        if (item != null) {
            holder.titleView.setText(item.getDescription());
            holder.titleView.setTypeface(typeface);

            // Each bind installs a listener capturing the item now shown, replacing the one from
            // the holder's previous item.
            holder.titleView.setOnClickListener((v) -> {this.onItemClick(item, v);});
        }
    }

    /**
     * Passes the selected item to the listener, which is non-null only when the Context implements
     * the interface.
     */
    private void onItemClick(CollectionItem collectionItem, View view) {
        listener.onItemSelected(collectionItem);
    }
}
