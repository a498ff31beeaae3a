/*
 * Fetches the employee's personal data each time the fragment resumes and lays it out inside a
 * RelativeLayout as stacked sections, each a title, an optional edit button and a key/value table.
 * loadPersonalData clears the old views, shows a blocking progress dialog, drops any call still
 * running and enqueues a new request. The anonymous callback parses the JSON body and builds the
 * views, chaining them with ids taken from nextViewId. Edit buttons hand an address to the host
 * activity through SectionCallback, which onAttach requires. Server error codes and HTTP failures
 * end in an info dialog, and code 1000 sends the user to the pre-login screen.
 */
package app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Iterator;

import callbacks.SectionCallback;

import lannero.mscp4e.activities.PreloginActivity;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppHelper;

public class PersonalDataFragment extends Fragment {
    /**
     * Refreshed from getActivity() at the start of each load; the callback uses it for the
     * inflater service, so it belongs to the latest load.
     */
    Activity activity;
    RelativeLayout contentLayout;
    RelativeLayout headerLayout;
    /**
     * Host activity, cast in onAttach; edit buttons pass their built address and section name to
     * it.
     */
    SectionCallback listener;
    /**
     * One dialog at a time: a new load cancels the old one first, and the callbacks dismiss it
     * when the call ends while the activity is still there.
     */
    private ProgressDialog progressDialog;
    // the load under way, dropped when a new one starts so that the sections come once
    private Call personalDataCall;
    /**
     * Set in onCreateView from an asset font and applied to every title, key, value and button
     * text.
     */
    Typeface typeface;
    // Ids given to generated views so that RelativeLayout rules can stack them
    int nextViewId = 1234;

    /**
     * Must run after onCreateView, since it clears contentLayout and the callback reads typeface.
     * The views are built later in the callback, so the method returns null on both paths; without
     * an attached activity it only logs and returns.
     */
    public View loadPersonalData() {
        this.activity = getActivity();
        if (this.activity != null) {
            // Clearing first keeps a reload from stacking a second copy of every section under the
            // first.
            this.contentLayout.removeAllViews();
            if (this.progressDialog != null) {
                this.progressDialog.cancel();
            }
            this.progressDialog = new ProgressDialog(this.activity);
            this.progressDialog.setMessage(getString(StringIds.loading));
            this.progressDialog.setIndeterminate(true);
            // Not cancelable, so the user waits until a callback dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            if (this.personalDataCall != null) {
                this.personalDataCall.cancel();
            }
            // Stored in the field before enqueueing so that the next load can cancel it.
            this.personalDataCall = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getActivity().getApplicationContext(), false, true)).p4eoPersonalData(AppHelper.getEmployeeId(getActivity().getApplicationContext()), "4");
            // Callbacks arrive after the request ends, possibly once the fragment has lost its
            // activity, so both handlers check getActivity() before touching views or dialogs.
            this.personalDataCall.enqueue(new Callback() {
                // Builds the edit address from a fixed base, the path the section supplied and the
                // current employee id as the employeeId query parameter, then lets the host
                // activity open it along with the section name.
                private void openEditPage(String path, String sectionName, View view) {
                    PersonalDataFragment.this.listener.openEditSection("https://webservice.example/hr/company/" + path + "?employeeId=" + AppHelper.getEmployeeId(PersonalDataFragment.this.getActivity()), sectionName);
                }

                @Override
                public void onFailure(Call call, Throwable th) {
                    // a dropped load, or a page left (rotated or closed) while the call ran
                    if (call.isCanceled() || PersonalDataFragment.this.getActivity() == null) {
                        return;
                    }
                    call.cancel();
                    // Any other failure, such as no network, stops the spinner and shows the
                    // unreachable message.
                    PersonalDataFragment.this.progressDialog.dismiss();
                    new AppHelper().showInfoDialog(PersonalDataFragment.this.getActivity(), "Error", "1004 - Service unreachable");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    AppHelper appHelper;
                    Activity dialogActivity;
                    StringBuilder sb;
                    String reason;
                    RelativeLayout.LayoutParams buttonParams;
                    int topMargin;
                    // Checked before touching the dialog, whose window belongs to an activity that
                    // may be gone.
                    if (PersonalDataFragment.this.getActivity() == null) {
                        return;
                    }
                    PersonalDataFragment.this.progressDialog.dismiss();
                    JSONArray rows;
                    // The body is read as a string and parsed by hand; any exception from reading,
                    // parsing or building views falls to the status-code handling in the catch.
                    String body = AppHelper.readResponseBody((ResponseBody) response.body());
                    try {
                        // Expected shape: an object with a Response member holding Code, plus
                        // Registry when Code is "0" or Message otherwise. A missing member throws
                        // JSONException and goes to the catch.
                        JSONObject responseObject = new JSONObject(body).getJSONObject("Response");
                        String resultCode = responseObject.getString("Code");
                        // An empty code ends the callback with no views and no dialog.
                        if (resultCode.isEmpty()) {
                            return;
                        }
                        if (resultCode.equals("0")) {
                            JSONArray registry = responseObject.getJSONArray("Registry");
                            // An empty Registry leaves the content area empty without an error.
                            if (registry.length() > 0) {
                                // Each section takes ids from nextViewId: the title gets the
                                // current value, the table the next, and the first section's
                                // divider one more; the increment at the loop's end leaves a gap
                                // so the next title's BELOW rule of nextViewId - 1 hits the last
                                // view placed. Starting at 1234: title 1234, table 1235, divider
                                // 1236, then the second title gets 1237 and sits below 1236, and a
                                // third title gets 1239 and sits below table 1238.
                                for (int section = 0; section < registry.length(); section++) {
                                    JSONObject sectionObject = registry.getJSONObject(section);
                                    if (sectionObject != null) {
                                        // The first key the iterator yields is taken as the
                                        // section name, and its value must be the row array.
                                        Iterator keys = sectionObject.keys();
                                        if (keys.hasNext()) {
                                            String sectionName = (String) keys.next();
                                            rows = sectionObject.getJSONArray(sectionName);
                                            LayoutInflater layoutInflater = (LayoutInflater) PersonalDataFragment.this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View tableView = layoutInflater.inflate(LayoutIds.section_table, null, false);
                                            View titleView = layoutInflater.inflate(LayoutIds.section_title, null, false);
                                            TableLayout tableLayout = tableView.findViewById(ViewIds.section_table);
                                            TextView titleText = titleView.findViewById(ViewIds.section_title);
                                            titleText.setText(sectionName != null ? sectionName : "--");
                                            titleText.setTypeface(PersonalDataFragment.this.typeface);
                                            int titleId = PersonalDataFragment.this.nextViewId;
                                            titleText.setId(titleId);
                                            RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            tableParams.addRule(RelativeLayout.BELOW, titleId);
                                            // The first section has no BELOW rule, so it starts at
                                            // the top of contentLayout.
                                            if (section > 0) {
                                                titleParams.addRule(RelativeLayout.BELOW, PersonalDataFragment.this.nextViewId - 1);
                                            }
                                            int tableId = PersonalDataFragment.this.nextViewId + 1;
                                            PersonalDataFragment.this.nextViewId = tableId;
                                            tableLayout.setId(tableId);
                                            titleText.setLayoutParams(titleParams);
                                            tableLayout.setLayoutParams(tableParams);
                                            RelativeLayout editLayout = null;
                                            // Only the key right after the section name is
                                            // checked; any other key there, or none, leaves the
                                            // section without an edit button.
                                            if (keys.hasNext()) {
                                                String nextKey = (String) keys.next();
                                                if (nextKey.equals("RequestHttp")) {
                                                    editLayout = layoutInflater.inflate(LayoutIds.section_edit_layout, null, false).findViewById(ViewIds.section_edit_container);
                                                    double smallestScreenWidthDp = AppHelper.getSmallestScreenWidthDp(PersonalDataFragment.this.getActivity().getWindowManager());
                                                    // Button height and top margin are chosen from the
                                                    // smallest screen width, in pixels as LayoutParams
                                                    // takes them: below 360 gives 40 and 15, from 360 up
                                                    // to 400 gives 65 and 35, and 400 or more gives 80
                                                    // and 35. A width of 380, say, takes the middle
                                                    // branch.
                                                    if (smallestScreenWidthDp < 360.0d) {
                                                        buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 40);
                                                        topMargin = 15;
                                                    } else if (smallestScreenWidthDp >= 360.0d && smallestScreenWidthDp < 400.0d) {
                                                        buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 65);
                                                        topMargin = 35;
                                                    } else {
                                                        buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 80);
                                                        topMargin = 35;
                                                    }
                                                    buttonParams.setMargins(0, topMargin, 0, 0);
                                                    // nextViewId already holds the table id, so minus 2
                                                    // is the id just before the title, the same anchor
                                                    // the title is placed below; the button starts from
                                                    // there, pushed down by the top margin and held at
                                                    // the right edge. For the second section in the
                                                    // trace that anchor is the divider 1236.
                                                    buttonParams.addRule(RelativeLayout.BELOW, PersonalDataFragment.this.nextViewId - 2);
                                                    buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                                    editLayout.setLayoutParams(buttonParams);
                                                    // RequestHttp must hold a string; any other JSON
                                                    // type throws ClassCastException, which the catch
                                                    // reports as the plain system error for a 200
                                                    // response.
                                                    String editPath = (String) sectionObject.get(nextKey);
                                                    Button button = editLayout.findViewById(ViewIds.section_edit_button);
                                                    button.setText(PersonalDataFragment.this.getString(StringIds.edit));
                                                    button.setTypeface(PersonalDataFragment.this.typeface);
                                                    // The lambda captures this section's path and name,
                                                    // so each button opens its own section.
                                                    button.setOnClickListener(view -> openEditPage(editPath, sectionName, view));
                                                }
                                            }
                                            // An empty row array skips adding this section's views
                                            // and shows a system error dialog instead.
                                            if (rows.length() > 0) {
                                                for (int row = 0; row < rows.length(); row++) {
                                                    JSONObject rowObject = rows.getJSONObject(row);
                                                    if (rowObject != null) {
                                                        // Every key of every row object becomes its own
                                                        // table row followed by a divider row, so a row
                                                        // object with three keys adds six children to the
                                                        // table.
                                                        Iterator rowKeys = rowObject.keys();
                                                        while (rowKeys.hasNext()) {
                                                            String key = (String) rowKeys.next();
                                                            rowObject.get(key).toString();
                                                            TableRow tableRow = (TableRow) layoutInflater.inflate(LayoutIds.data_row, null);
                                                            TableRow dividerRow = layoutInflater.inflate(LayoutIds.row_divider, null, false).findViewById(ViewIds.row_divider_view);
                                                            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                                            dividerParams.setMargins(100, -4, 15, 0);
                                                            dividerRow.setLayoutParams(dividerParams);
                                                            TextView keyText = tableRow.findViewById(ViewIds.data_row_key);
                                                            keyText.setText(key != null ? key : "--");
                                                            keyText.setTypeface(PersonalDataFragment.this.typeface);
                                                            TextView valueText = tableRow.findViewById(ViewIds.data_row_value);
                                                            // JSON null reads back as the text "null", so null,
                                                            // empty text and that text all show "--". A row
                                                            // {"A":"x","B":null} gives A with x and B with --.
                                                            if (rowObject.get(key) != null && !rowObject.get(key).toString().isEmpty() && !rowObject.get(key).toString().equals("null")) {
                                                                valueText.setText(rowObject.get(key).toString());
                                                            } else {
                                                                valueText.setText("--");
                                                            }
                                                            valueText.setTypeface(PersonalDataFragment.this.typeface);
                                                            tableLayout.addView(tableRow);
                                                            tableLayout.addView(dividerRow);
                                                        }
                                                    }
                                                }
                                                // RelativeLayout places children by their rules, so
                                                // the order title, edit container, table only sets
                                                // drawing order.
                                                PersonalDataFragment.this.contentLayout.addView(titleText);
                                                if (editLayout != null) {
                                                    PersonalDataFragment.this.contentLayout.addView(editLayout);
                                                }
                                                PersonalDataFragment.this.contentLayout.addView(tableLayout);
                                                // Only the first section is followed by a divider
                                                if (section == 0) {
                                                    RelativeLayout divider = layoutInflater.inflate(LayoutIds.section_divider, null, false).findViewById(ViewIds.section_divider_view);
                                                    RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    // The divider sits below the table, whose id
                                                    // nextViewId still holds, and takes the next id so
                                                    // the second title can anchor to it.
                                                    dividerLayoutParams.addRule(RelativeLayout.BELOW, PersonalDataFragment.this.nextViewId);
                                                    divider.setLayoutParams(dividerLayoutParams);
                                                    int dividerId = PersonalDataFragment.this.nextViewId + 1;
                                                    PersonalDataFragment.this.nextViewId = dividerId;
                                                    divider.setId(dividerId);
                                                    PersonalDataFragment.this.contentLayout.addView(divider);
                                                }
                                            } else {
                                                new AppHelper().showInfoDialog(PersonalDataFragment.this.getActivity(), "Error", "1008 - System Error");
                                            }
                                        }
                                    }
                                    // Advances past the last id used, even when the section was
                                    // skipped, giving the next title a fresh id.
                                    PersonalDataFragment.this.nextViewId++;
                                }
                                return;
                            }
                            return;
                        }
                        // A non-zero code must come with Message, else JSONException leads to the
                        // catch.
                        String message = responseObject.getString("Message");
                        // Code 1000 clears the stored token, opens PreloginActivity with the
                        // message under view_error and finishes the current activity so it leaves
                        // the back stack.
                        if (resultCode.equals("1000")) {
                            AppHelper.clearUserToken(PersonalDataFragment.this.getActivity().getApplicationContext());
                            Intent intent = new Intent(PersonalDataFragment.this.getActivity().getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", message);
                            PersonalDataFragment.this.startActivity(intent);
                            PersonalDataFragment.this.getActivity().finish();
                            return;
                        }
                        // Other codes show "code - message", so 5 with "Busy" gives "5 - Busy"; an
                        // empty message falls back to the generic error.
                        if (!message.isEmpty()) {
                            new AppHelper().showInfoDialog(PersonalDataFragment.this.getActivity(), "Error", resultCode + " - " + message);
                            return;
                        }
                        new AppHelper().showInfoDialog(PersonalDataFragment.this.getActivity(), "Error", "1008 - System Error");
                        return;
                    } catch (Exception e) {
                        int code = response.code();
                        if (code >= 400 && code < 500) {
                            appHelper = new AppHelper();
                            dialogActivity = PersonalDataFragment.this.getActivity();
                            sb = new StringBuilder();
                            sb.append("1004 (");
                            sb.append(code);
                            sb.append(") - ");
                            reason = "Connection timeout. \nPlease check your network connection and try again.";
                        } else {
                            if (code < 500 || code >= 600) {
                                new AppHelper().showInfoDialog(PersonalDataFragment.this.getActivity(), "Error", "1008 - System Error");
                                return;
                            }
                            appHelper = new AppHelper();
                            dialogActivity = PersonalDataFragment.this.getActivity();
                            sb = new StringBuilder();
                            sb.append("1008 (");
                            sb.append(code);
                            sb.append(") - ");
                            reason = "Response timeout.\nPlease check your network connection and try again";
                        }
                        appHelper.showInfoDialog(dialogActivity, "Error", sb.append(reason).toString());
                    }
                }
            });
            return null;
        }
        // Reached when the fragment is not attached; nothing is requested and the old views stay.
        Log.d("ACTIVITYNULL", "null");
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (SectionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement editPersonalDataInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(LayoutIds.fragment_personal_data, container, false);
        // Typeface and content layout must be ready before onResume starts the first load.
        this.typeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        this.headerLayout = viewGroup.findViewById(ViewIds.personal_data_header);
        this.contentLayout = viewGroup.findViewById(ViewIds.personal_data_content);
        return viewGroup;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, including after returning from another activity, so the
        // sections are fetched anew each time.
        super.onResume();
        loadPersonalData();
    }
}
