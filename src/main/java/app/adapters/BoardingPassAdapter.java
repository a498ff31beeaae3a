/*
 * Builds an expandable list in which each group is a Type header and its single child is a table
 * rendered from the BPassInfo at the same index. groups and children are parallel lists, so
 * position n in one must match position n in the other. Group views are reused when given, while
 * child views are inflated anew on each call, filled row by row from ordered key/value maps, and
 * then given the shared typeface. A contract row opens a stored PDF in PdfActivity.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lannero.mscp4e.activities.PdfActivity;
import lannero.mscp4e.models.BPassInfo;
import lannero.mscp4e.models.Type;

import app.util.AppHelper;

public class BoardingPassAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList groups;
    private final ArrayList children;
    private final Typeface typeface;

    public BoardingPassAdapter(Context applicationContext, List bPassTypes, ArrayList bPassInfos) {

        this.context = applicationContext;
        this.groups = (ArrayList) bPassTypes;
        this.children = bPassInfos;

        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Each group has exactly one child, which renders the whole BPassInfo for that group rather
     * than one entry per row.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        children.get(groupPosition);
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id equals the group id, which stays unique because every group has only one
        // child.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A recycled convertView is reused as is; only the indicator and typeface, plus the title
        // and icon when present, are refreshed.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(LayoutIds.bpass_group, null);
        }

        ImageView imageView = convertView.findViewById(ViewIds.group_indicator);
        // The indicator icon follows the expanded state on every call, so a reused header shows
        // the current state.
        if (isExpanded) {
            Picasso.with(context).load(DrawableIds.ic_expanded).into(imageView);
        } else {
            Picasso.with(context).load(DrawableIds.ic_collapsed).into(imageView);
        }

        TextView textView = convertView.findViewById(ViewIds.group_title);
        textView.setTypeface(typeface);

        ImageView iconImage = convertView.findViewById(ViewIds.group_icon);

        Type type = (Type) groups.get(groupPosition);
        // Title and icon are set only when the Type exists and has a non-zero icon resource;
        // otherwise the views keep whatever they held before.
        if (type != null && type.getIconImage() != 0) {
            textView.setText(type.getName());
            Picasso.with(context).load(type.getIconImage()).into(iconImage);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Child views are never reused: a new layout is inflated on each call, so rows added to
        // the table cannot pile up from earlier binds.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.bpass_child, parent, false);

        TableLayout tableLayout = view.findViewById(ViewIds.table_layout);

        BPassInfo bPassInfo = (BPassInfo)children.get(groupPosition);
        if (bPassInfo != null) {

            if (bPassInfo.getItems() != null && !bPassInfo.getItems().isEmpty()) {

                int i = 0;
                // Each map in getItems() is one block of rows, and LinkedHashMap keeps insertion
                // order, which becomes the row order.
                for (LinkedHashMap map : (ArrayList<LinkedHashMap>) bPassInfo.getItems()) {

                    Set set = map.entrySet();
                    Iterator iterator = set.iterator();

                    // A block counts as a flight only when it holds more than one entry; a block
                    // with a single FLIGHT entry falls through to the other key checks.
                    boolean flight = (map.size() > 1);
                    View row = null;
                    // i is the 1-based block number, raised once per map before its entries are
                    // read, so the first block's flight row is labelled "01".
                    i++;
                    while (iterator.hasNext()) {

                        Map.Entry entry = (Map.Entry) iterator.next();

                        // Keys are tested in this order and the first match picks the row layout:
                        // FLIGHT prefix in a flight block, exact YOUR IPM, exact YOUR WARNINGS,
                        // APPOINTMENT prefix, CONTRACT prefix, else the default row.
                        if (flight && (entry.getKey().toString().startsWith("FLIGHT"))) {
                            row = inflater.inflate(LayoutIds.row_flight, null);
                            TextView tv = row.findViewById(ViewIds.flight_number);
                            tv.setText("0" + i);
                        } else if (entry.getKey().toString().equals("YOUR IPM")) {
                            row = inflater.inflate(LayoutIds.row_ipm, null);
                        } else if (entry.getKey().toString().equals("YOUR WARNINGS")) {
                            row = inflater.inflate(LayoutIds.row_icon, null);
                            ImageView imageView = row.findViewById(ViewIds.icon_image);
                            Picasso.with(context).load(DrawableIds.warning_none).into(imageView);
                        } else if (entry.getKey().toString().startsWith("APPOINTMENT")) {
                            row = inflater.inflate(LayoutIds.row_icon, null);
                            ImageView imageView = row.findViewById(ViewIds.icon_image);
                            Picasso.with(context).load(DrawableIds.ic_appointment).into(imageView);
                        } else if (entry.getKey().toString().startsWith("CONTRACT")) {
                            row = inflater.inflate(LayoutIds.row_contract, null);
                            ImageView imageView = row.findViewById(ViewIds.icon_image);
                            // The contract row's icon opens the stored contract PDF; the row's own
                            // key and value are not passed along.
                            imageView.setOnClickListener(this::openContract);
                        } else
                            row = inflater.inflate(LayoutIds.row_default, null);

                        Log.d("KEY - VALUE = ", entry.getKey().toString() + " - " + entry.getValue().toString());

                        // Every layout chosen above is read for row_key and row_value, so each of
                        // them must contain both ids.
                        TextView keyText = row.findViewById(ViewIds.row_key);
                        keyText.setText(entry.getKey().toString());

                        TextView valueText = row.findViewById(ViewIds.row_value);
                        valueText.setText(entry.getValue().toString());

                        tableLayout.addView(row);
                    }

                    // set <hr>
                    RelativeLayout relativeLayout = new RelativeLayout(context);
                    // The divider is a full-width white strip 2 pixels high, added after each
                    // block's rows.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, 2);
                    relativeLayout.setLayoutParams(params);
                    relativeLayout.setBackgroundColor(Color.WHITE);

                    tableLayout.addView(relativeLayout);
                }
            }

            // Free text from getDescription is appended as one grey row after all blocks.
            if (bPassInfo.getDescription() != null && !bPassInfo.getDescription().isEmpty()) {

                TableRow tableRow = new TableRow(this.context);
                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT,
                        1.0f
                );
                tableRow.setBackgroundColor(Color.parseColor("#f1f1f1"));

                TextView tv = new TextView(this.context);
                tv.setLayoutParams(params);
                tv.setPadding(30, 30, 30, 30);
                tv.setTextSize(12);
                tv.setTextColor(ContextCompat.getColor(context, ColorIds.info_text));

                tv.setText(bPassInfo.getDescription());
                tableRow.addView(tv);

                tableLayout.addView(tableRow);
            }

            // The footer is added only for groups named exactly BOARDING CODE or DISEMBARKING
            // CODE, after the blocks and the description.
            Type type = (Type)groups.get(groupPosition);

            if (type.getName().equals("BOARDING CODE") || type.getName().equals("DISEMBARKING CODE")) {
                RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(LayoutIds.boarding_code_footer, null);

                tableLayout.addView(relativeLayout);
            }
        }

        // The typeface is set last so it also reaches TextViews created above; it goes to each
        // TextView that AppHelper.flattenViews returns for the inflated view.
        for (View aux : AppHelper.flattenViews(view)) {
            if (aux instanceof TextView) {
                TextView tv = (TextView)aux;
                tv.setTypeface(typeface);
            }
        }

        return tableLayout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Looks for contract.pdf in the app's private files directory, creating that directory if it
     * is missing, and hands its absolute path to PdfActivity under the fileName extra; if the file
     * is absent, a long toast is shown instead.
     */
    private void openContract(View view) {

        File filesDir = context.getFilesDir();
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        String folder = filesDir.getAbsolutePath() + File.separator;
        File contractFile = new File(folder + File.separator + "contract.pdf");
        if (contractFile.exists()) {
            Intent intent = new Intent(context, PdfActivity.class);
            intent.putExtra("fileName", contractFile.getAbsolutePath());
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
            // Activity, such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "SYSTEM ERROR!", Toast.LENGTH_LONG).show();
        }
    }
}
