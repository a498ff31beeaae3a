/*
 * Shows a searchable list of collection items fetched from the server and hands the chosen one
 * back to whoever started this screen. onCreate reads a label, a URL and a SectionItem from the
 * launching intent, then starts CollectionFetchTask. That task runs a GET on a worker thread and,
 * back on the main thread, turns the JSON into a CollectionAdapter whose filter follows the search
 * field. Choosing an item finishes the activity with the item and the SectionItem as its result.
 * After each fetch, whether it worked or not, the unread-notification count is requested and shown
 * as a badge on the first bottom-navigation tab.
 */
package lannero.mscp4e.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import app.adapters.CollectionAdapter;
import app.util.AppHelper;
import app.util.ToolbarHelper;

import res.ColorIds;
import res.DrawableIds;
import res.IconIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import lannero.mscp4e.models.CollectionItem;
import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.SectionItem;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServerUrl;
import lannero.mscp4e.ws.ServiceGenerator;
import lannero.mscp4e.ws.TLSSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionViewActivity extends AppCompatActivity  implements CollectionAdapter.OnCollectionItemClickListener {

    Toolbar toolbar;
    EditText searchField;
    private RecyclerView recyclerView;
    RelativeLayout container;

    CollectionAdapter adapter;

    TextView titleView;

    /**
     * Both come from intent extras in onCreate; the label becomes the title and the URL is what
     * CollectionFetchTask requests.
     */
    String collectionLabelName;
    String completeUrl;

    /**
     * Received from the launching intent and not changed here; it goes back unchanged beside the
     * chosen item.
     */
    SectionItem sectionItem;


    /**
     * Shared across fetches: onPreExecute cancels any earlier dialog before creating its own, and
     * onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;

    Typeface typeface;

    AHBottomNavigation bottomNavigation;

    @Override
    public void onItemSelected(CollectionItem item) {

        // The result carries the picked item and the section it was opened for, so the launching
        // activity gets both in one intent; finish() then returns control to it.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("collectionItem", item);
        returnIntent.putExtra("sectionItem", sectionItem);
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Runs one GET using the user's token. doInBackground only stores the body and the connection,
     * and onPostExecute decides from them what the user sees. Any exception in the background
     * leaves responseBody null, which sends onPostExecute to the error dialogs.
     */
    private class CollectionFetchTask extends AsyncTask<Void, Void, Void> {

        private final String url;
        private final String jwtToken;

        /**
         * Kept so onPostExecute can read the HTTP status after a failed read.
         */
        private HttpURLConnection connection;

        private String responseBody;

        public CollectionFetchTask(String url, String jwtToken) {
            super();
            this.url = url;
            this.jwtToken = jwtToken;
        }

        @Override
        protected void onPreExecute() {
            // before doInBackground starts
            if (progressDialog != null) {
                // Cancels a dialog left by an earlier task so only one spinner is ever shown.
                progressDialog.cancel();
            }
            progressDialog = new ProgressDialog(CollectionViewActivity.this);
            progressDialog.setMessage(getString(StringIds.loading));
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss it; it closes only in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                URL url = new URL(ServerUrl.of(this.url));
                HttpURLConnection urlConnection;
                // HTTPS connections get a TLSSocketFactory before connecting; plain HTTP
                // connections are used as they are.
                if (url.openConnection() instanceof HttpsURLConnection) {

                    urlConnection = (HttpsURLConnection) url.openConnection();
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(new TLSSocketFactory());
                } else {
                    urlConnection = (HttpURLConnection) url.openConnection();
                }
                this.connection = urlConnection;

                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                // The token read by AppHelper.getUserToken in onCreate travels in this header.
                urlConnection.setRequestProperty("jwt-token", this.jwtToken);
                urlConnection.setRequestProperty("charset", "utf-8");

                urlConnection.connect();

                // For an error status HttpURLConnection throws here, so responseBody stays null
                // and the status is examined later in onPostExecute.
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                StringBuilder result = new StringBuilder();
                String line;
                // Lines are joined without separators, which leaves the JSON text parseable.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                in.close();
                this.responseBody = result.toString();

                urlConnection.disconnect();

            } catch (Exception ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismissed first, on every outcome, so no path leaves the non-cancelable dialog on
            // screen.
            progressDialog.dismiss();

            if (responseBody != null && !responseBody.isEmpty()) {

                // parseCollectionItems may show a dialog or leave the activity instead; in those
                // cases the list it returns can be empty.
                ArrayList<CollectionItem> models = parseCollectionItems(responseBody);
                adapter = new CollectionAdapter(CollectionViewActivity.this, models);

                recyclerView.setAdapter(adapter);

                // type in the search field
                searchField.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) { }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                        String text = charSequence.toString();

                        // An empty field skips the filter call and leaves the last filter applied.
                        if (!text.isEmpty()) {

                            recyclerView.setVisibility(View.VISIBLE);

                            // Filter list by the search text
                            adapter.getFilter().filter(text);
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable s) { }
                });
            }else{

                // Picks the message from the status code. Example: 404 shows "1004 (404) -
                // Connection timeout…", 503 shows "1008 (503) - Response timeout…", and a 200 with
                // an empty body falls to the last branch, "1008 - System Error".
                if(this.connection != null) {
                    try {
                        // Throws IOException when no response was received at all; the catch below
                        // shows the generic error.
                        int rspCode = this.connection.getResponseCode();
                        if (rspCode >= 400 && rspCode < 500) {
                            new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", "1004" + " (" + rspCode + ")" + " - " + "Connection timeout. \nPlease check your network connection and try again.");
                        } else if (rspCode >= 500 && rspCode < 600) {
                            new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", "1008" + " (" + rspCode + ")" + " - " + "Response timeout.\nPlease check your network connection and try again");
                        } else {
                            new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", "1008" + " - " + "System Error");
                        }


                    } catch (IOException ex) {
                        new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", "1008" + " - " + "System Error");

                    }
                } else {
                    // A null connection means the failure happened before openConnection returned.
                    new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", "1008" + " - " + "System Error");


                }

            }

            // Called in both branches, so the badge refreshes even after a failed fetch.
            loadUnreadNotifications();

        }
    }

    /**
     * Expects {"Response":{"Code":…,"Message":…,"Result":[…]}}. Example: Code "0" with Result
     * [{"Description":"A","ParameterSaveData":"x","Other":"y"}] yields one item with description A
     * and save data x; "Other" is ignored. A missing key or malformed JSON lands in the
     * JSONException catch and returns the items added so far, with no dialog.
     */
    private ArrayList parseCollectionItems(String json) {

        ArrayList<CollectionItem> models = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(json);

            JSONObject jsonObject = jObject.getJSONObject("Response");

            if (jsonObject != null) {

                String code = jsonObject.getString("Code");
                if (code != null && !code.isEmpty()) {

                    // Code is compared as a string; only "0" is success.
                    if (code.equals("0")) {

                        JSONArray jArray = jsonObject.getJSONArray("Result");

                        if (jArray != null && jArray.length() > 0) {

                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject jObject2 = jArray.getJSONObject(i);

                                if (jObject2 != null) {

                                    // Every key is visited; an item lacking one of the three known
                                    // keys keeps that field unset.
                                    Iterator keys = jObject2.keys();
                                    CollectionItem element = new CollectionItem();
                                    while (keys.hasNext()) {

                                        String key = (String) keys.next();

                                        if (key != null && !key.isEmpty()) {

                                            String value = jObject2.getString(key);

                                            if (key.equals("Description")) {
                                                element.setDescription(value);
                                            }


                                            if (key.equals("ParameterSaveData")) {
                                                element.setParameterSaveData(value);
                                            }


                                            if(key.equals("ParameterSaveData2")) {
                                                element.setParameterSaveData2(value);
                                            }


                                        }

                                    }

                                    // Items keep the array's order, and an object with none of the
                                    // known keys still adds an empty item.
                                    models.add(element);

                                }

                            }

                        }

                        return models;

                    } else {

                        // If Message is absent this throws, and the method returns the empty list
                        // without a dialog.
                        String message = jsonObject.getString("Message");

                        // Code "1000" clears the stored token, opens PreloginActivity with the
                        // message as view_error, and closes this screen.
                        if (code.equals("1000")) {

                            AppHelper.clearUserToken(getApplicationContext());
                            Intent i = new Intent(getApplicationContext(), PreloginActivity.class);
                            i.putExtra("view_error", message);
                            startActivity(i);
                            finish();

                        } else {
                            if (message != null && !message.isEmpty()) {
                                new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", code + " - " + message);
                            } else {
                                new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", "1008" + " - " + "System Error");
                            }
                        }

                        return models;
                    }

                } else {
                    new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", "1008" + " - " + "System Error");
                }

            } else {
                new AppHelper().showInfoDialog(CollectionViewActivity.this, "Error", "1008" + " - " + "System Error");
            }


        } catch (JSONException e) {
        }

        return models;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityCollectionView);

        // Loaded once here and applied to the text views at the end of onCreate.
        typeface = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        titleView = findViewById(ViewIds.collectionTitle);
        findViewById(ViewIds.collectionPanel);
        container = findViewById(ViewIds.mainContainer);

        searchField = findViewById(ViewIds.searchField);


        recyclerView = findViewById(ViewIds.collectionList);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
        ));
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        collectionLabelName = getIntent().getStringExtra("collectionLabelName");
        completeUrl = getIntent().getStringExtra("completeUrl");

        sectionItem = (SectionItem) getIntent().getSerializableExtra("sectionItem");

        // No title, and the navigation action is hidden.
        setupToolbar(null, true);
        setupBottomNavigation();

        if (collectionLabelName != null && !collectionLabelName.isEmpty()) {
            // Removes every "*", e.g. "Account*" becomes "Account".
            titleView.setText(collectionLabelName.replace("*", ""));
        }

        // Without a URL no fetch runs, so the list stays empty and, since loadUnreadNotifications
        // is called only from onPostExecute, no badge request is made.
        if (completeUrl != null && !completeUrl.isEmpty()) {

            CollectionFetchTask task = new CollectionFetchTask(completeUrl, AppHelper.getUserToken(getApplicationContext()));
            task.execute();
        }



        ArrayList<View> views = AppHelper.flattenViews(container);

        for (View v : views) {

            TextView item = null;

            // Button and EditText both extend TextView, so this first test already matches all
            // three kinds.
            if (v instanceof TextView) {

                item = (TextView) v;

            } else if (v instanceof Button) {

                item = (Button) v;

            } else if (v instanceof EditText) {

                item = (EditText) v;

            }

            if (item != null) {
                item.setTypeface(typeface);
            }
        }
    }



    public void closeCollection(View v) {
        finish();
    }

    /**
     * Colors the status bar with the primary color and hands the toolbar setup to ToolbarHelper;
     * the window flag is required for setStatusBarColor to take effect.
     */
    public void setupToolbar(String tabTitle, boolean hideNavAction) {

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(CollectionViewActivity.this, ColorIds.primary));

        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(CollectionViewActivity.this, ViewIds.toolbar, tabTitle, hideNavAction);


    }

    /**
     * Tab positions follow the addItem order below: 0 Inbox, 1 Logout, 2 Menu. The switch in the
     * tab listener depends on that order.
     */
    public void setupBottomNavigation() {

        bottomNavigation = findViewById(ViewIds.bottomNavigation);

        // Create items
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.inbox, ColorIds.navItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menu, ColorIds.navItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", IconIds.logout, ColorIds.navItem);

        // Add items
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));

        // Change colors
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));

        // Force to tint the drawable
        bottomNavigation.setForceTint(true);

        // Force the titles to be displayed
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Position 2 is the Menu tab, marked as the current one.
        bottomNavigation.setCurrentItem(2);

        // Set listeners
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {

            switch (position) {
                case 0:
                    // Inbox replaces this screen with MessagesActivity.
                    Intent inbox = new Intent(getApplicationContext(), MessagesActivity.class);
                    startActivity(inbox);
                    finish();
                    return true;
                case 1:
                    AppHelper.clearUserToken(getApplicationContext());
                    // Logout clears the token first; the clear-task flags drop the existing back
                    // stack so Back cannot return to logged-in screens.
                    Intent i = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                    return true;
                case 2:
                    // Menu only closes this screen; without setResult the caller receives
                    // RESULT_CANCELED.
                    finish();
                    return true;
            }

            return true;
        });

        bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPositionChanged(position));
    }

    private static void onNavigationPositionChanged(int position) {
    }

    /**
     * Shows a red badge only when the text parses as an integer; -2 marks a failed parse. Example:
     * "5" shows a badge "5"; "null" fails to parse, result stays -2, and the badge is set to "",
     * which removes it.
     */
    public void updateNotificationBadge(int itemPosition, String notificationText) {


        int result = -2;

        try {
            result = Integer.parseInt(notificationText);
        } catch(NumberFormatException e) {

        }

        if (result != -2) { // has unread messages

            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(notificationText ,itemPosition);

        } else { // remove
            bottomNavigation.setNotification("", itemPosition);
        }
    }

    private void loadUnreadNotifications() {
        ApiService service = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));

        Call<WsGetUnreadNotificationsResponse> call = service.p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext()));

        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response) {

                WsGetUnreadNotificationsResponse wsResponse = response.body();
                if(wsResponse != null) {

                    GetUnreadNotificationsResponse responseItem = wsResponse.getResponse();

                    // Only responses with code 0 change the badge.
                    if(responseItem != null && responseItem.getCode() == 0) {

                        if(responseItem.getResult() != null) {

                            // -1 marks a non-numeric result, which leaves the badge untouched.
                            int result = -1;

                            try {
                                result = Integer.parseInt(responseItem.getResult());
                            } catch(NumberFormatException e) {

                            }

                            if (result != -1) { // has unread messages

                                if (result == 0) { //remove

                                    // A count of zero passes "null", which updateNotificationBadge
                                    // cannot parse, so the badge is cleared.
                                    updateNotificationBadge(0, "null");

                                } else {

                                    updateNotificationBadge(0, responseItem.getResult());
                                }

                            }
                        }

                    }

                }

            }

            // Failures are ignored; the badge keeps whatever it showed before.
            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {


            }
        });
    }
}
