/*
 * Shows an employee's registry data as a screen of sections and reloads it each time the activity
 * resumes. onCreate looks up the layouts and sets up the toolbar and a three-tab bottom bar.
 * onResume then calls loadPersonalData, which clears the content area, shows a blocking progress
 * dialog and fetches the registry JSON asynchronously. The response callback builds one block of
 * views per section into contentLayout, stacking the blocks vertically through the nextViewId
 * counter, and afterwards fetchUnreadNotifications updates the badge on the first tab. A section's
 * Edit button opens EditPersonalDataActivity, and when that screen finishes this one resumes and
 * loads again.
 */
package lannero.mscp4e.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import app.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistryActivity extends AppCompatActivity {


    /**
     * Tag used for all Log.d output written while the response is parsed.
     */
    private final String logTag = RegistryActivity.class.getSimpleName();

    Toolbar toolbar;
    TextView titleView;
    RelativeLayout mainLayout;
    /**
     * Kept in a field so that a new load can cancel a dialog still showing from an earlier load
     * before it creates its own.
     */
    ProgressDialog progressDialog;
    AHBottomNavigation bottomNavigation;
    /**
     * Font applied to section titles, table cells and the edit buttons; it is assigned in onCreate
     * before any load runs.
     */
    Typeface typeface;
    RelativeLayout footerLayout;
    RelativeLayout contentLayout;
    /**
     * Running id counter for the views built at runtime: each section takes ids from it and points
     * at earlier ids with BELOW and ABOVE rules, so the blocks stack in order. It is never reset,
     * so ids keep rising across reloads, while removeAllViews clears the old views first.
     */
    int nextViewId = 1234;

    /**
     * Asks the server for the unread count of the current employee and shows it on tab 0. It is
     * called from the finally block of the registry callback, so it runs after every response that
     * arrives, but not after a transport failure.
     */
    private void fetchUnreadNotifications() {
        ApiService api = ServiceGenerator.createService(
                ApiService.class,
                AppHelper.buildHeaders(getApplicationContext(), false, true)
        );

        api.p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext())).enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse responseBody = response.body();
                if (null != responseBody) {
                    GetUnreadNotificationsResponse apiResponse = responseBody.getResponse();
                    if (null != apiResponse) {
                        // Only code 0 with a non-null result changes the badge; any other code, or
                        // a missing result, leaves it as it was.
                        if (apiResponse.getCode() == 0 && null != apiResponse.getResult()) {
                            int result = -1;
                            try {
                                // Text that does not parse leaves result at -1, so nothing is
                                // changed. For example, "3" gives the badge "3", and "abc" changes
                                // nothing.
                                result = Integer.parseInt(apiResponse.getResult());
                            } catch (NumberFormatException e) { }

                            if (-1 != result) {
                                // If unread messages are 0, we don't want to see badge at all.
                                String value = ((0 == result) ? "null" : apiResponse.getResult());
                                // "null" is not a number, so setNotificationBadge takes its
                                // clearing branch. A count of 0 therefore removes the badge
                                // instead of showing 0.
                                RegistryActivity.this.setNotificationBadge(0, value);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {
                // Failures are ignored.
            }
        });
    }

    private static void onTabPositionChanged(int pos) {}

    /**
     * Maps a tab position to its action. Positions follow the order in which setupBottomNavigation
     * adds the items: 0 is Inbox, 1 is Logout and 2 is Menu. Both return paths give true.
     */
    private boolean handleTabSelected(int position, boolean wasSelected) {
        switch (position) {
            case 0: {
                Intent mainIntent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(mainIntent);
                break;
            }

            case 1: {

                // The stored token is cleared before the login screen starts, so that screen opens
                // signed out.
                AppHelper.clearUserToken(getApplicationContext());
                // NEW_TASK together with CLEAR_TASK replaces the whole back stack, so Back cannot
                // return to this screen or earlier ones after logout.
                Intent preLoginIntent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(preLoginIntent);
                break;
            }

            // The Menu tab launches nothing; it only reaches finish() below, like the other two
            // tabs.
            case 2: {
                break;
            }

            // Positions outside 0..2 return without finishing the screen.
            default:
                return true;
        }

        // Any of the three tabs closes the registry view.
        finish();

        return true;
    }

    /**
     * Builds the bottom bar. The order of the addItem calls fixes the positions that
     * handleTabSelected switches on: Inbox is 0, Logout is 1 and Menu is 2.
     */
    public void setupBottomNavigation() {
        // Create items
        bottomNavigation = findViewById(R.id.bottom_navigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", R.drawable.ic_inbox, R.color.navigation_item_color);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", R.drawable.ic_ham, R.color.navigation_item_color);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", R.mipmap.ic_exit_to_app_24px, R.color.navigation_item_color);

        // Add items
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

// Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(RegistryActivity.this, R.color.app_color_primary));

// Change colors
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        // Accent and inactive colors are both white, so the selected tab is not shown in a
        // different color.
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        // Menu (position 2) is made current below before any listener is attached, so that call
        // cannot reach handleTabSelected and finish the screen.
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

// Set current item programmatically
        bottomNavigation.setCurrentItem(2);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> handleTabSelected(position,  wasSelected));
        bottomNavigation.setOnNavigationPositionListener(pos -> onTabPositionChanged(pos));

    }
    /**
     * Reloads the registry screen: it empties contentLayout, shows a non-cancelable progress
     * dialog and enqueues the request for the current employee. All views are built later, in
     * onResponse.
     */
    public void loadPersonalData() {
        contentLayout.removeAllViews();
        // A dialog left by an earlier load that has not returned yet is cancelled, so only one
        // dialog is on screen.
        if(progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(this.getString(R.string.PLEASE_WAIT));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiService request = ServiceGenerator.createService(
                ApiService.class,
                AppHelper.buildHeaders(getApplicationContext(), false, true)
        );

        // Retrofit runs the call in the background and, on Android, delivers onResponse or
        // onFailure on the main thread, which is why both callbacks can touch views directly.
        request.p4eoPersonalData(AppHelper.getEmployeeId(getApplicationContext()), "7").enqueue(new Callback<ResponseBody>() {
            // Opens the edit screen for a section, built from the section's relative path.
            private void openPersonalSection(String path, String sectionName, View view) {
                // Builds the edit-screen address from a fixed base, the section's relative path
                // taken from RequestHttp, and the employee id as a query parameter. It then passes
                // the address and the section name to openEditPersonalData.
                String completeUrl = "https://hr-portal.example/hr/crew/" + path + "?employeeId="
                        + AppHelper.getEmployeeId(RegistryActivity.this.getApplicationContext());
                RegistryActivity.this.openEditPersonalData(completeUrl, sectionName);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On transport failure the dialog is dismissed and a fixed error is shown. The
                // unread count is not fetched in this branch.
                call.cancel();
                progressDialog.dismiss();
                new AppHelper().showInfoDialog(RegistryActivity.this, "Error", "1004 - Service unreachable");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                // The helper turns the body into a string. Any text that is not a JSON object
                // makes the constructor below throw, which lands in the catch, and the catch picks
                // a message from the HTTP status.
                final String responseBody = AppHelper.readResponseBody(response.body());

                JSONObject jsonOuter;
                JSONObject jsonResponse = null;
                JSONArray jsonArray = null;
                JSONArray jsonArray2 = null;
                try {
                    jsonOuter = new JSONObject(responseBody);
                    jsonResponse = jsonOuter.getJSONObject("Response");
                    Log.d(logTag, jsonResponse.toString());
                    // Code is read as a string. An empty code stops silently, "0" means success,
                    // "1000" sends the user back to login, and any other code shows the server
                    // message or a generic error.
                    String code = jsonResponse.getString("Code");
                    if (code.isEmpty()) {
                        return;
                    }
                    if (!code.equals("0")) {
                        String message = jsonResponse.getString("Message");
                        if (code.equals("1000")) {
                            // For code 1000 the token is cleared and the server message is passed
                            // to the login screen as the view_error extra, then this screen
                            // finishes.
                            AppHelper.clearUserToken(getApplicationContext());
                            Intent preLoginIntent = new Intent(getApplicationContext(), PreloginActivity.class);
                            preLoginIntent.putExtra("view_error", message);
                            startActivity(preLoginIntent);
                            finish();
                            return;
                        }
                        if (!message.isEmpty()) {
                            new AppHelper().showInfoDialog(RegistryActivity.this, "Error", code + " - "+message);
                            return;
                        }
                        new AppHelper().showInfoDialog(RegistryActivity.this, "Error", "1008 - System Error");
                        return;
                    } else {
                        // Each Registry element is an object whose first key is the section name,
                        // mapped to an array of rows, and which may be followed by a RequestHttp
                        // key holding a relative edit path. An empty Registry array ends parsing
                        // with nothing shown.
                        jsonArray2 = jsonResponse.getJSONArray("Registry");
                        if (jsonArray2.length()<=0) {
                            return;
                        }
                        for (int k=0;k<jsonArray2.length();k++) {
                            JSONObject jsonObj = jsonArray2.getJSONObject(k);
                            if (jsonObj != null) {
                                Iterator<String> keys = jsonObj.keys();
                                // Only the first key of each element names a section.
                                if (keys.hasNext()) { //section
                                    String sectionName = keys.next();
                                    // getJSONArray throws JSONException when the section value is
                                    // not an array, and that aborts the whole loop into the catch.
                                    jsonArray = jsonObj.getJSONArray(sectionName);

                                    Log.d(logTag, sectionName);

                                    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    // The PERSONAL DETAILS section gets its own fixed layout with
                                    // named fields; every other section is shown as a generic
                                    // label and value table.
                                    if(sectionName.equals("PERSONAL DETAILS")) {
                                        View personalDetails = layoutInflater.inflate(R.layout.personal_details, null, false);
                                        TextView txtNAME = personalDetails.findViewById(R.id.txtNAME);
                                        TextView txtBIRTHDATE = personalDetails.findViewById(R.id.txtBIRTHDATE);
                                        TextView txtCONTRACT = personalDetails.findViewById(R.id.txtCONTRACT);
                                        TextView txtMSCCODE = personalDetails.findViewById(R.id.txtMSCCODE);
                                        ImageView imageView = personalDetails.findViewById(R.id.imageView2);
                                        // An empty personal details array shows an error dialog
                                        // and adds nothing for this section.
                                        if (jsonArray.length()<=0) {
                                            new AppHelper().showInfoDialog(RegistryActivity.this, "Error", "1008 - System Error");
                                        } else {
                                            for (int a=0;a<jsonArray.length();a++) {
                                                JSONObject jsonObjPD = jsonArray.getJSONObject(a);
                                                Log.d(logTag, jsonObjPD.toString());
                                                Iterator<String> keysPD = jsonObjPD.keys();
                                                while (keysPD.hasNext()) {
                                                    String keyName = keysPD.next();
                                                    Log.d(logTag, keyName);
                                                    // A JSON null becomes the text "null" through
                                                    // toString, so the checks below skip it and keep the
                                                    // layout's default text.
                                                    String value = jsonObjPD.get(keyName).toString();
                                                    if(keyName.equals("NAME")) {
                                                        if(!value.equals("null"))
                                                            txtNAME.setText(value);
                                                    } else if(keyName.equals("BIRTHDATE")) {
                                                        if(!value.equals("null"))
                                                            txtBIRTHDATE.setText(value);
                                                    } else if(keyName.equals("CONTRACT")) {
                                                        if(!value.equals("null"))
                                                            txtCONTRACT.setText(value);
                                                    } else if(keyName.equals("MSCCODE")) {
                                                        if(!value.equals("null"))
                                                            txtMSCCODE.setText(value);
                                                    } else if(keyName.equals("PHOTO")) {
                                                        if(!value.equals("null")) {
                                                            WeakReference<Bitmap> photoReference = null;
                                                            // PHOTO holds base64 image bytes. decodeByteArray
                                                            // returns null for bytes it cannot decode, and
                                                            // setImageBitmap(null) then leaves the image view
                                                            // empty.
                                                            byte[] decodedString = Base64.decode(value, Base64.DEFAULT);
                                                            photoReference = new WeakReference<>(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
                                                            imageView.setImageBitmap((photoReference.get()));
                                                        }
                                                    }
                                                }
                                            }

                                            RelativeLayout footer = personalDetails.findViewById(R.id.personal_details_footer);
                                            RelativeLayout.LayoutParams deviceLayoutParams = new RelativeLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                                            // Example: with nextViewId at 1234, the footer goes
                                            // below id 1234 and takes id 1235. The ruler then goes
                                            // below 1235 and takes 1236, and the increment at the
                                            // end of the loop leaves 1237 for the next section.
                                            deviceLayoutParams.addRule(RelativeLayout.BELOW, nextViewId);
                                            footer.setLayoutParams(deviceLayoutParams);
                                            footer.setId(++nextViewId);
                                            contentLayout.addView(personalDetails);

                                            if(k == 0) { // If it's the first element, then we also want to add a ruler as the first element.
                                                View separator = layoutInflater.inflate(R.layout.horizontal_rule_along_the_screen, null, false);
                                                RelativeLayout ruler = separator.findViewById(R.id.ruler);
                                                RelativeLayout.LayoutParams rulerLayoutParams = new RelativeLayout.LayoutParams(
                                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                                rulerLayoutParams.addRule(RelativeLayout.BELOW, nextViewId);
                                                ruler.setLayoutParams(rulerLayoutParams);
                                                ruler.setId(++nextViewId);
                                                contentLayout.addView(ruler);
                                            }
                                        }
                                        // The styling is applied even when the array was empty and
                                        // no views were added.
                                        ToolbarHelper.applyDialogStyle(personalDetails, RegistryActivity.this.getApplicationContext());
                                    } else {

                                            // Every other section gets a title, an optional Edit
                                            // button and a table, placed with rules relative to
                                            // the current nextViewId.
                                            View view = layoutInflater.inflate(R.layout.title_textview, null, false);
                                            TextView titleTextView = view.findViewById(R.id.textView2);

                                            titleTextView.setText(sectionName);
                                            titleTextView.setTypeface(typeface);
                                            // The title takes the current counter value and the
                                            // table is placed BELOW it. The table then takes the
                                            // next value.
                                            titleTextView.setId(nextViewId);

                                            RelativeLayout.LayoutParams tableLayoutParams = new RelativeLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                                            RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
                                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                                            tableLayoutParams.addRule(RelativeLayout.BELOW, nextViewId);
                                            // For k > 0 the title is placed below nextViewId - 1,
                                            // the last id the previous element handed out. Trace:
                                            // the first section's title is 1234, its table 1235
                                            // and the ruler 1236, and the end increment gives
                                            // 1237. The second section's title is therefore 1237
                                            // and sits below 1236.
                                            if(k > 0) {
                                                viewLayoutParams.addRule(RelativeLayout.BELOW, nextViewId - 1);
                                            }
                            
                                            RelativeLayout requestHttpButtonView = null;
                                            TableLayout tableLayout = layoutInflater.inflate(R.layout.table, null, false).findViewById(R.id.tableLayout);
                                            tableLayout.setId(++nextViewId);
                                            titleTextView.setLayoutParams(viewLayoutParams);
                                            tableLayout.setLayoutParams(tableLayoutParams);

                                            // The key after the section name is checked only once,
                                            // and only the name RequestHttp adds a button; any
                                            // other second key is ignored.
                                            Boolean hasNextSectionKey = keys.hasNext();
                                            if(hasNextSectionKey) {

                                                String requestSectionKeyName = keys.next();
                                                if(requestSectionKeyName.equals("RequestHttp")) {

                                                    requestHttpButtonView = layoutInflater.inflate(R.layout.button_text_view, null, false).findViewById(R.id.relativeLayout_container);
                                                    RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
                                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                                            80);

                                                    btnLayoutParams.setMargins(0, 0, 1, 0);
                                                    // The button sits above the table, whose id is the
                                                    // current nextViewId, and against the right edge.
                                                    btnLayoutParams.addRule(RelativeLayout.ABOVE, nextViewId);
                                                    btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                                    requestHttpButtonView.setLayoutParams(btnLayoutParams);
                                                    String url = ((String)jsonObj.get(requestSectionKeyName));
                                                    Button btnOpenLink = requestHttpButtonView.findViewById(R.id.b_click_here);
                                                    btnOpenLink.setText(RegistryActivity.this.getString(R.string.EDIT_LABEL));
                                                    btnOpenLink.setTypeface(typeface);
                                                    // url and sectionName are captured for each section,
                                                    // so each button opens its own section.
                                                    btnOpenLink.setOnClickListener(v -> openPersonalSection(url, sectionName, v));
                                                }
                                            }

                                            // An empty or absent row array shows an error, and
                                            // none of this section's views are added.
                                            if (null == jsonArray || jsonArray.length()<=0) {
                                                new AppHelper().showInfoDialog(RegistryActivity.this, "Error", "1008 - System Error");
                                            } else {
                                                // Each key of each row object becomes one table row
                                                // followed by a one-pixel separator. The label is
                                                // the key, and the value shows "--" when it is empty
                                                // or JSON null.
                                                for (int a=0;a<jsonArray.length();a++) { //element
                                                    JSONObject obj = jsonArray.getJSONObject(a);
                                                    if(obj == null)
                                                        continue;
                                                    Iterator<String> objIterator = obj.keys();

                                                    while (objIterator.hasNext()) {
                                                        String keyName = objIterator.next();
                                                        String value = obj.get(keyName).toString();
                                                        if(value == null)
                                                            continue;
                                                        TableRow tableRow = (TableRow) layoutInflater.inflate(R.layout.table_row, null);
                                                        TableRow separator = layoutInflater.inflate(R.layout.rowview_horizontal_rule, null, false).findViewById(R.id.separator);
                                                        RelativeLayout.LayoutParams separatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                                                        separatorLayoutParams.setMargins(100, -4, 15, 0);
                                                        separator.setLayoutParams(separatorLayoutParams);
                                                        TextView txtLabel = tableRow.findViewById(R.id.txtLabel);
                                                        txtLabel.setText(keyName != null ? keyName : "--");
                                                        txtLabel.setTypeface(typeface);
                                                        TextView txtValue = tableRow.findViewById(R.id.txtValue);
                                                        // A JSON null prints as "null", which is why that
                                                        // text maps to "--" along with the empty string.
                                                        txtValue.setText((obj.get(keyName)==null || obj.get(keyName).toString().isEmpty() || obj.get(keyName).toString().equals("null")) ? "--" : obj.get(keyName).toString());
                                                        txtValue.setTypeface(typeface);
                                                        tableLayout.addView(tableRow);
                                                        tableLayout.addView(separator);
                                                    }
                                                }

                                                // Views are added only here, after the table is
                                                // filled, so a section with no rows leaves no title
                                                // or button behind.
                                                contentLayout.addView(titleTextView); // Table title
                                                if(null != requestHttpButtonView)
                                                    contentLayout.addView(requestHttpButtonView); // Edit Request Button
                                                contentLayout.addView(tableLayout); // Values Table

                                                if(k == 0) { // If it's the first element, then we also want to add a ruler as the first element.
                                                    View separator = layoutInflater.inflate(R.layout.horizontal_rule_along_the_screen, null, false);
                                                    RelativeLayout ruler = separator.findViewById(R.id.ruler);
                                                    RelativeLayout.LayoutParams rulerLayoutParams = new RelativeLayout.LayoutParams(
                                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    rulerLayoutParams.addRule(RelativeLayout.BELOW, nextViewId);
                                                    ruler.setLayoutParams(rulerLayoutParams);
                                                    ruler.setId(++nextViewId);
                                                    contentLayout.addView(ruler);
                                                }
                                            }
                                    }
                                }
                            }

                            // Advances the counter once per Registry element, including elements
                            // that produced no views, so the next section's ids start past this
                            // one's.
                            nextViewId++; // Go to the next one.
                        }
                    }
                } catch(JSONException e) {
                    // Reached when the body is not the expected JSON. Example: a 503 with a
                    // non-JSON body gives the "1008 (503)" message, a 404 gives "1004 (404)", and
                    // a 200 with malformed JSON gives the generic error.
                    Log.d(logTag, e.toString());
                    int statusCode = response.code();
                    if(statusCode>=400 && statusCode<500) {
                        new AppHelper().showInfoDialog(RegistryActivity.this, "Error", "1004 ("+statusCode+") - Connection timeout. \n" +
                                "Please check your network connection and try again.");
                    } else if(statusCode>=500 && statusCode<600) {
                        new AppHelper().showInfoDialog(RegistryActivity.this, "Error", "1008 ("+statusCode+") - Response timeout.\n" +
                                "Please check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(RegistryActivity.this, "Error", "1008 - System Error");
                    }
                } finally {
                    // Runs after every parse outcome, including the early returns and the error
                    // dialogs, so the badge is refreshed whenever a response arrives.
                    fetchUnreadNotifications();
                }
            }
        });
    }

    /**
     * Shows text as a red badge on the tab at position only when the text parses as an integer.
     * Otherwise the badge text is set to empty, which is how fetchUnreadNotifications removes the
     * badge by passing "null".
     */
    public void setNotificationBadge(int position, String text) {
        int value = -2;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) { }

        if (-2 != value) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(text, position);
        } else {
            bottomNavigation.setNotification("", position);
        }
    }

    /**
     * Lets the window draw the status bar background so that the primary color set below takes
     * effect, then hands title and navigation setup to ToolbarHelper.
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // finally change the color
        int color = ContextCompat.getColor(this, R.color.app_color_primary);
        window.setStatusBarColor(color);
        toolbar = findViewById(R.id.toolbar);
        ToolbarHelper.setupToolbar(this, R.id.toolbar, title, hideNavAction);
    }

    /**
     * Starts the edit screen with the address and the section title as extras, under request code
     * 500. When that screen finishes, onResume reloads the whole registry.
     */
    public void openEditPersonalData(String url, String title) {
        Intent editPersonalDataIntent = new Intent(getApplicationContext(), EditPersonalDataActivity.class);
        editPersonalDataIntent.putExtra("completeUrl", url);
        editPersonalDataIntent.putExtra("sectionName", title);
        startActivityForResult(editPersonalDataIntent, 500);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts are looked up here, before onResume runs; onResume calls loadPersonalData, which
        // needs contentLayout to be set.
        setContentView(R.layout.activity_registry);

        toolbar = findViewById(R.id.toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        titleView = findViewById(R.id.textView7);
        titleView.setTypeface(typeface, Typeface.BOLD);
        mainLayout = this.findViewById(R.id.relativeLayout);

        setupToolbar(null, true);
        setupBottomNavigation();
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        footerLayout = this.findViewById(R.id.footer);
        contentLayout = this.findViewById(R.id.relativeLayout_contentView);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back to the foreground, including after the edit screen, the
        // content is cleared and fetched again.
        loadPersonalData();
    }
}
