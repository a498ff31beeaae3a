/*
 * Feeds a sectioned header list with menu categories, each a P4eoMenuItem holding ChildItem
 * entries, and filters them by text. Every section has one header, built from the category name,
 * and exactly one row. getRowView lays out all of a section's children side by side in that row,
 * each with an icon chosen by its icon file name. The adapter keeps the full list in items and
 * shows visibleItems, which starts as the same list and is replaced by the ItemFilter's results
 * before the view refreshes. Tapping a child sends its icon name to the ItemClickListener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.squareup.picasso.Picasso;

import res.LayoutIds;
import res.ViewIds;

import app.util.MenuIcons;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import lannero.mscp4e.models.ChildItem;
import lannero.mscp4e.models.P4eoMenuItem;

public class SectionedMenuAdapter extends SectionAdapter implements Filterable {

    @Override
    public boolean hasSectionHeaderView(int sectionIndex) {
        // Every visible section gets a header showing its category title.
        return true;
    }

    public interface ItemClickListener {
        /**
         * Receives the icon file name of the tapped child, which is also the value that picks its
         * icon in getRowView.
         */
        void onChildSelected(String registryIcon);
    }

    /**
     * The full, unfiltered menu. Filtering reads from it and does not change it.
     */
    private final ArrayList items;
    /**
     * The list being shown. It is the same list as items until a filter publishes other results.
     */
    private ArrayList visibleItems;
    private LayoutInflater inflater;
    final Context context;
    final Typeface typeface;

    private final ItemFilter filter = new ItemFilter();

    final ItemClickListener listener;

    public SectionedMenuAdapter(Context context, ArrayList items, ItemClickListener listener){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.visibleItems = items;
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        this.listener = listener;
    }

    private void onChildClicked(ChildItem child, View view){
        listener.onChildSelected(child.getRegistryIcon());
    }

    @Override
    public Object getRowItem(int sectionIndex, int rowIndex) {
        Log.d("HEADER_LIST_VIEW",  "getRowItem  = " + rowIndex );
        // Looks the child up in the visible, possibly filtered, list, so indices match what is on
        // screen.
        return ((P4eoMenuItem) visibleItems.get(sectionIndex)).getChildren().get(rowIndex);
    }

    @Override
    public View getRowView(int sectionIndex, int rowIndex, View view, ViewGroup parent) {
        Log.d("HEADER_LIST_VIEW", "getRowView: " + rowIndex);

        // Only row 0 builds a view, and numberOfRows reports one row per section. That single row holds every
        // child of the section.
        if(rowIndex == 0) {
            // A fresh row view is inflated on every call instead of reusing the view passed in, so
            // children from an earlier bind are never added twice to the same row.
            view = inflater.inflate(LayoutIds.menuSectionRow, parent, false);

            ArrayList children = ((P4eoMenuItem) visibleItems.get(sectionIndex)).getChildren();

            // Child rows are laid out side by side, each to the right of the previous one
            int rowId = 1000;
            for (int i = 0; i < children.size(); i++) {
                // The increment runs first, so IDs start at 1001. For example, three children get
                // 1001, 1002 and 1003, and the third is placed to the right of 1002 through rowId
                // - 1.
                rowId += 1;

                ChildItem child = (ChildItem) children.get(i);

                // Inflated with the row view as parent so layout attributes resolve, but not
                // attached; it is added at the end of the loop after its own layout parameters are
                // set.
                RelativeLayout itemRow = (RelativeLayout) inflater.inflate(LayoutIds.menuChildItem, (ViewGroup) view, false);

                TextView nameView = itemRow.findViewById(ViewIds.menuChildName);
                WeakReference<ImageView> iconRef = new WeakReference<>(itemRow.findViewById(ViewIds.menuChildIcon));

                // Child names are shown upper-cased; filtering compares them lower-cased, so case
                // never affects matching.
                nameView.setText(child.getSection().toUpperCase());
                nameView.setTypeface(typeface);
                itemRow.setId(rowId);

                // Each known icon file name maps to one image in MenuIcons, loaded by Picasso into
                // the child's icon view. A name with no case leaves the icon view as the layout
                // defines it.
                switch (child.getRegistryIcon()) {
                    case "gufeedback.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.guFeedback).into(iconRef.get());
                        break;

                    case "ebook.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.ebook).into(iconRef.get());
                        break;

                    case "warnings.png":
                        Picasso.with(view.getContext()).load(MenuIcons.warnings).into(iconRef.get());
                        break;

                    case "main_doc.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.mainDoc).into(iconRef.get());
                        break;

                    case "docwithsignature.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.docWithSignature).into(iconRef.get());
                        break;

                    case "docwithoutsignature.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.docWithoutSignature).into(iconRef.get());
                        break;

                    case "ourvalues.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.ourValues).into(iconRef.get());
                        break;

                    case "links.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.links).into(iconRef.get());
                        break;

                    case "to_be_approved.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.toBeApproved).into(iconRef.get());
                        break;

                    case "to_be_evaluated.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.toBeEvaluated).into(iconRef.get());
                        break;

                    case "ipm.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.ipm).into(iconRef.get());
                        break;

                    case "bpass.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.bpass).into(iconRef.get());
                        break;

                    case "registry.png":
                        Picasso.with(view.getContext()).load(MenuIcons.registry).into(iconRef.get());
                        break;

                    case "dpass.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.dpass).into(iconRef.get());
                        break;

                    case "contact.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.contact).into(iconRef.get());
                        break;

                    case "survey.png":
                        Picasso.with(view.getContext()).load(MenuIcons.survey).into(iconRef.get());
                        break;

                    case "payslip.png":
                        Picasso.with(view.getContext()).load(MenuIcons.payslip).into(iconRef.get());
                        break;

                    case "availability.png":
                        Picasso.with(view.getContext()).load(MenuIcons.availability).into(iconRef.get());
                        break;

                    case "hrp.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.hrp).into(iconRef.get());
                        break;

                    case "account.png":
                        Picasso.with(view.getContext()).load(MenuIcons.account).into(iconRef.get());
                        break;

                    case "news.png":
                        Picasso.with(view.getContext()).load(MenuIcons.news).into(iconRef.get());
                        break;

                    case "shipmoney.png":
                        Picasso.with(view.getContext()).load(MenuIcons.shipMoney).into(iconRef.get());
                        break;

                    case "whours.png":
                        Picasso.with(view.getContext()).load(MenuIcons.workHours).into(iconRef.get());
                        break;

                    case "setting.png":
                        Picasso.with(view.getContext()).load(MenuIcons.setting).into(iconRef.get());
                        break;

                    case "info.png":
                        Picasso.with(view.getContext()).load(MenuIcons.info).into(iconRef.get());
                        break;

                    case "complaint.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.complaint).into(iconRef.get());
                        break;

                    case "approved.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.approved).into(iconRef.get());
                        break;

                    case "jointome.png":
                        Picasso.with(iconRef.get().getContext()).load(MenuIcons.joinToMe).into(iconRef.get());
                        break;
                }

                // Each child wraps its content, so its width follows its name and icon.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // The first child has no placement rule and sits at the left edge. Each later
                // child goes to the right of the child with the previous ID.
                if(i > 0)
                    params.addRule(RelativeLayout.RIGHT_OF, rowId - 1);

                // Margin values are in pixels: 5 on top, 0 on the other sides.
                params.setMargins(0, 5, 0, 0);
                itemRow.setLayoutParams(params);
                // Each listener captures its own child, so a tap reports that child's icon name.
                itemRow.setOnClickListener(v -> onChildClicked(child, v));

                ((ViewGroup)view).addView(itemRow);
            }

            return view;
        }

        return parent;
    }

    @Override
    public int numberOfRows(int sectionIndex) {
        // One row per section however many children it has, because getRowView puts them all into
        // row 0.
        return 1;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getSectionHeaderItem(int sectionIndex) {
        Log.d("HEADER_LIST_VIEWITEM", " ID= " +  sectionIndex);
        Log.d("HEADER_LIST_VIEWITEM", " HEADER = " + visibleItems.get(sectionIndex).toString());
        return visibleItems.get(sectionIndex);
    }

    @Override
    public View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent) {
        // With nothing visible no header is inflated, and the view passed in is returned
        // unchanged.
        if(!visibleItems.isEmpty()) {
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(LayoutIds.menuSectionHeader, parent, false);

            convertView.destroyDrawingCache();
            convertView.setDrawingCacheEnabled(false);
            convertView.setWillNotCacheDrawing(false);

            TextView sectionTitle = convertView.findViewById(ViewIds.menuSectionTitle);
            // The category is shown upper-cased, as child names are in getRowView.
            sectionTitle.setText(((P4eoMenuItem) visibleItems.get(sectionIndex)).getCategory().toUpperCase());
            sectionTitle.setTypeface(typeface);

            Log.d("HEADER_LIST_VIEW","Section Header" + ((P4eoMenuItem) visibleItems.get(sectionIndex)).getCategory());
            Log.d("HEADER_LIST_VIEW","SecLIST = " + visibleItems.toString());
            Log.d("HEADER_LIST_VIEW","Section = " + sectionIndex);
        }

        return convertView;
    }

    @Override
    public int numberOfSections() {
        // One section per visible category, so after filtering only categories with a match are
        // counted.
        return visibleItems.size();
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is case-insensitive: the filter text and every name are lower-cased before
            // the contains checks, so "pay" matches "Payslip".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            int count = items.size();
            ArrayList filteredList = new ArrayList();

            // An empty filter skips matching and falls through to the full list below.
            if(!filterString.isEmpty()) {
                // Keep, per section, only the children whose name matches
                for (int i = 0; i < count; i++) {
                    P4eoMenuItem menuItem = (P4eoMenuItem) items.get(i);
                    ArrayList matchingChildren = new ArrayList();
                    for(int c = 0; c < menuItem.getChildren().size(); c++) {

                        ChildItem child = (ChildItem) menuItem.getChildren().get(c);

                        if (child.getSection().toLowerCase().contains(filterString)) {
                            matchingChildren.add(child);
                        }

                    }
                    if(!matchingChildren.isEmpty())
                    {
                        // A new P4eoMenuItem carries the category, its order and only the matching
                        // children, so the original in items keeps all of its children. For
                        // example, with "pay", a category "HR" holding "Payslip" and "Hours"
                        // yields an HR copy holding only Payslip.
                        P4eoMenuItem filteredItem = new P4eoMenuItem();
                        filteredItem.setCategory(menuItem.getCategory());
                        filteredItem.setCategoryOrder(menuItem.getCategoryOrder());
                        filteredItem.setChildren(matchingChildren);
                        filteredList.add(filteredItem);
                        Log.d("HEADER_LIST_VIEW" ,"NuovaListaFiltro = " + filteredItem);
                    }
                }

                // Add whole sections whose category matches
                for (int c = 0; c < count; c++ ) {

                    P4eoMenuItem menuItem = (P4eoMenuItem) items.get(c);
                    // A section whose category itself matches is added whole, after the
                    // child-matched copies; for example, a category "Payments" is added with all
                    // its children for "pay". The contains check compares against entries already
                    // in the list using P4eoMenuItem's equals.
                    if (menuItem.getCategory().toLowerCase().contains(filterString) && !filteredList.contains(menuItem)) {
                        filteredList.add(menuItem);
                    }

                }
                results.values = filteredList;
                results.count = filteredList.size();

                // When the constraint equals "*", the matches computed above are dropped, and the
                // full list below is returned instead.
                if (!constraint.equals("*")) {
                    return results;
                }
            }
            // Reached for an empty filter and for "*". The result is the items list itself, not a
            // copy.
            results.values = items;
            results.count = items.size();

            return results;
        }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs this on the main thread. It replaces the shown list and then asks
                // the view to redraw from it.
                visibleItems = (ArrayList) results.values;
                Log.d("HEADER_LIST_VIEW","LISTA_AGG = " + visibleItems.toString());
                notifyDataSetChanged();
            }
    }
}
