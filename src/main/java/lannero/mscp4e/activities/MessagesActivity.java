/*
 * Shows a screen of notifications fetched through Retrofit and displayed in a RecyclerView through
 * MessageAdapter, switching between two lists with the archived flag, which becomes readType "0"
 * (false) or "1" (true) on each request. The shared messages list is replaced by every load and is
 * what edit mode, check all, mark read, delete and row taps all index into. Bulk actions send one
 * blocking MessageOperationTask per checked id and then reload. Tapping a row marks it read if
 * needed and opens MessageDetailActivity, and a RESULT_OK return reloads the current list. A
 * non-empty load also fetches the unread count shown as a badge on bottom navigation item 0.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.squareup.picasso.Picasso;

import app.adapters.MessageAdapter;
import app.adapters.TypeRecyclerAdapter;

import res.ColorIds;
import res.DrawableIds;
import res.IconIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.util.AppHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.Message;
import lannero.mscp4e.models.NotificationLegendResponse;
import lannero.mscp4e.models.NotificationResponse;
import lannero.mscp4e.models.ReadOrDeleteNotify;
import lannero.mscp4e.models.Type;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsNotificationResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServerUrl;
import lannero.mscp4e.ws.ServiceGenerator;
import lannero.mscp4e.ws.TLSSocketFactory;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesActivity extends AppCompatActivity implements MessageAdapter.PositionListener {
    /**
     * Used as the log tag for response bodies and errors in MessageOperationTask.
     */
    private final String tag = MessagesActivity.class.getSimpleName();

    /**
     * Package-visible because NotificationLegendCallback dismisses it; each loadNotifications call
     * cancels and replaces it.
     */
    ProgressDialog progressDialog;
    private Toolbar toolbar;
    /**
     * Raw list of Message objects; set to an empty list in onCreate and then replaced, never set
     * to null, by loadNotifications.
     */
    private List messages;
    private RecyclerView recyclerView;
    private MessageAdapter messageAdapter;
    private Button checkAllButton, markReadButton, deleteButton, cancelEditButton;
    private ImageView archiveIcon;
    private ImageView inboxIcon;
    private ImageView menuIcon;
    private View selectionBar;

    /**
     * Rebuilt from scratch on each bulk mark-read or delete, holding the idNotification of every
     * checked message.
     */
    private ArrayList markReadIds, deleteIds;

    private TextView titleText;

    /**
     * False selects the inbox and true the archive; every load turns it into readType "0" or "1".
     */
    boolean archived = false;

    /**
     * Shared with NotificationLegendCallback, which cancels any previous dialog before storing a
     * new one, so one legend dialog is kept at a time.
     */
    AlertDialog legendDialog;

    /**
     * Loaded from assets in onCreate and applied to every TextView on this screen and in the
     * legend dialog.
     */
    Typeface typeface;

    /**
     * readType is passed through to the request together with shipMoneyFlag. The old progress
     * dialog is cancelled first so repeated loads don't stack dialogs, and it is made
     * non-cancelable so the user waits for the reply.
     */
    private void loadNotifications(boolean loadReadAsWell, String readType) {
        if (progressDialog != null) progressDialog.cancel();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.progressMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService messageServices = ServiceGenerator.
                createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));

        messageServices.p4eoGetNotificatons(
                AppHelper.getEmployeeId(getApplicationContext()), readType, shipMoneyFlag).enqueue(
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        WsNotificationResponse wsResponse = (WsNotificationResponse) response.body();
                        progressDialog.dismiss();
                        // The archive icon stays disabled unless a non-empty result arrives, so it
                        // is enabled only while rows are shown.
                        archiveIcon.setEnabled(false);
                        if (wsResponse != null) {
                            NotificationResponse notifyResp = wsResponse.getResponse();
                            if (notifyResp != null) {
                                if (notifyResp.getCode() == 0) {
                                    if (notifyResp.getResult() != null && !notifyResp.getResult().isEmpty()) {
                                        messages = notifyResp.getResult();
                                        messageAdapter = new MessageAdapter(MessagesActivity.this, messages);
                                        recyclerView.setAdapter(messageAdapter);
                                        archiveIcon.setEnabled(true);
                                        // Runs only after the new adapter is set, so the simulated
                                        // click on archiveIcon acts on the freshly loaded list.
                                        if (loadReadAsWell) archiveIcon.performClick();
                                        // The badge is refreshed only after a successful non-empty
                                        // load.
                                        loadUnreadCount();
                                    } else {
                                        // An empty or null result clears the visible rows and the
                                        // list with a fresh empty adapter, so no bulk action acts
                                        // on messages no longer shown.
                                        recyclerView.removeAllViews();
                                        messages = new ArrayList();
                                        messageAdapter = new MessageAdapter(MessagesActivity.this, messages);
                                        recyclerView.setAdapter(messageAdapter);
                                    }
                                } else if (notifyResp.getCode() == 1000) {
                                    AppHelper.clearUserToken(getApplicationContext());
                                    Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                                    intent.putExtra("view_error", notifyResp.getMessage());
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Other codes show "code - message", for example code 7 with
                                    // message "Bad input" gives "7 - Bad input"; without a message
                                    // the fixed text is used.
                                    new AppHelper().showInfoDialog(MessagesActivity.this, "Error", notifyResp.getMessage() != null ? notifyResp.getCode() + " - " + notifyResp.getMessage() : "1008 - System Error");
                                }
                            } else {
                                new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1008 - System Error");
                            }
                        } else {
                            // No parsed body: the HTTP status picks the text, for example 404
                            // gives "1004 (404) - Connection timeout..." and 503 gives "1008 (503)
                            // - Response timeout...".
                            int code = response.code();
                            if (code >= 400 && code < 500) {
                                new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1004 (" + code + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                            } else if (code >= 500 && code < 600) {
                                new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1008 (" + code + ") - " + "Response timeout.\nPlease check your network connection and try again");
                            } else {
                                new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1008 - System Error");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A transport failure leaves messages and the adapter unchanged and
                        // disables archive switching.
                        progressDialog.dismiss();
                        new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1004 - Service unreachable");
                        archiveIcon.setEnabled(false);
                        call.cancel();
                    }
                }
        );
    }

    /**
     * Fetches the unread count as a string and turns it into the badge on item 0. The result is
     * parsed with -1 as the "unparsable" marker: "3" shows badge "3", "0" passes "null", which
     * setNotificationBadge cannot parse and so clears the badge, and "abc" leaves the badge as it
     * was. A literal "-1" is treated like an unparsable value.
     */
    private void loadUnreadCount() {
        ApiService messageServices = ServiceGenerator.
                createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));

        messageServices.p4eoGetUnreadNotifications(
                AppHelper.getEmployeeId(getApplicationContext())).enqueue(
                new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        WsGetUnreadNotificationsResponse wsResponse = (WsGetUnreadNotificationsResponse) response.body();
                        if (wsResponse != null) {
                            GetUnreadNotificationsResponse notifyCountResp = wsResponse.getResponse();
                            if (notifyCountResp != null) {
                                if (notifyCountResp.getCode() == 0) {
                                    if (notifyCountResp.getResult() != null) {
                                        int num = -1;
                                        try {
                                            num = Integer.parseInt(notifyCountResp.getResult());
                                        } catch (NumberFormatException e) {
                                            // Intentionally left blank.
                                        }
                                        if (num != -1) {
                                            if (num == 0) setNotificationBadge(0, "null");
                                            else setNotificationBadge(0, notifyCountResp.getResult());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Failures are ignored, so the badge keeps its previous value.
                    @Override
                    public void onFailure(Call call, Throwable t) {
                    }
                }
        );
    }

    /**
     * Package-visible for NotificationLegendCallback. It appends three local entries (archive,
     * edit, inbox) after the server's types, directly into the list returned by getResult, and
     * wraps the combined list in a TypeRecyclerAdapter.
     */
    final TypeRecyclerAdapter buildLegendAdapter(NotificationLegendResponse notifyLegendResp) {
        ArrayList list = notifyLegendResp.getResult();

        Type archiveType = new Type();
        archiveType.setDescription("ARCHIVE");
        archiveType.setIconImage(IconIds.archive);

        Type editType = new Type();
        editType.setDescription("EDIT");
        editType.setIconImage(IconIds.edit);

        Type inboxType = new Type();
        inboxType.setDescription(getString(StringIds.inbox));
        inboxType.setIconImage(DrawableIds.inbox);

        list.add(archiveType);
        list.add(editType);
        list.add(inboxType);

        return new TypeRecyclerAdapter(getApplicationContext(), list);
    }

    /**
     * The current mode is kept only in the button's label: "Check All" checks every message and
     * relabels to "Unselect All", and the reverse clears them. Any other label text makes this a
     * no-op, so the label strings here, in cancelEdit and in deleteSelected must match exactly.
     */
    private void toggleCheckAll(View view) {
        if (checkAllButton.getText().toString().equals("Check All")) {
            for (int i = 0; i < messages.size(); i++) {
                ((Message) messages.get(i)).setChecked(true);
            }
            checkAllButton.setText("Unselect All");
            if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
        } else if (checkAllButton.getText().toString().equals("Unselect All")) {
            for (int i = 0; i < messages.size(); i++) {
                ((Message) messages.get(i)).setChecked(false);
            }
            if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
            checkAllButton.setText("Check All");
        }
    }

    /**
     * Collects the ids of checked messages and sends each one a PUT with body {"alreadyRead":"1"}.
     * With nothing checked, no request is sent and no reload happens.
     */
    private void markSelectedAsRead(View view) {
        markReadIds = new ArrayList<>();

        for (int i = 0; i < messages.size(); i++) {
            if (((Message) messages.get(i)).isChecked()) {
                markReadIds.add(((Message) messages.get(i)).getIdNotification());
            }
        }
        if (markReadIds != null && !markReadIds.isEmpty()) {
            Iterator iterator = markReadIds.iterator();
            while (iterator.hasNext()) {
                try {
                    // execute().get() waits for each task to finish before the next id is sent, so
                    // the requests run one after another and all have finished before the reload
                    // below.
                    new MessageOperationTask(ServerUrl.of("https://webservice.example/hr/employer/p4eo-notification/" + iterator.next()), "PUT", AppHelper.getUserToken(getApplicationContext()), "alreadyRead").execute().get();
                } catch (InterruptedException | ExecutionException e) {
                    // A failed wait is logged and the loop goes on with the next id.
                    Log.d("MESSAGE_OP_EXC", e.toString());
                    e.printStackTrace();
                }
            }

            // Reloads the current mode with loadReadAsWell true, which ends in a simulated
            // archive-icon click once the list is non-empty.
            loadNotifications(true, !archived ? "0" : "1");
        }
    }

    // Sends {paramKey: "1"} as JSON to a notification endpoint with the given method
    private class MessageOperationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Fixed per task; jwtToken is sent as the "jwt-token" header and paramKey becomes the
         * single JSON key.
         */
        private final String url, method, jwtToken, paramKey;
        JSONObject requestBody;
        MessageOperationTask(String urlStr, String method, String jwtToken, String paramKey) {
            this.url = urlStr;
            this.jwtToken = jwtToken;
            this.method = method;
            this.paramKey = paramKey;
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Log.d("MESSAGE_OP_URL", url);
                Log.d("MESSAGE_OP_METHOD", method);
                requestBody = new JSONObject();
                // For example paramKey "delete" gives the body {"delete":"1"}.
                requestBody.put(paramKey, "1");
                String param = requestBody.toString();
                Log.d("MESSAGE_OP_PARAM", param);
                URL requestUrl = new URL(url);
                HttpURLConnection con;
                // HTTPS connections are given TLSSocketFactory for their sockets; plain HTTP uses
                // the default connection.
                if (requestUrl.openConnection() instanceof HttpsURLConnection) {
                    con = (HttpsURLConnection) requestUrl.openConnection();
                    ((HttpsURLConnection) con).setSSLSocketFactory(new TLSSocketFactory());
                } else {
                    con = (HttpURLConnection) requestUrl.openConnection();
                }

                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestMethod(method);
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Accept", "application/json");
                con.setRequestProperty("jwt-token", jwtToken);
                con.setRequestProperty("charset", "utf-8");
                con.connect();
                // Any exception while writing or reading is swallowed here, so disconnect still
                // runs; the outer catch only logs failures before this point, such as a malformed
                // URL.
                try {
                   OutputStream os = new BufferedOutputStream(con.getOutputStream());
                   BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                   writer.write(param);
                   writer.flush();
                   writer.close();
                   os.close();

                   // HttpURLConnection throws from getInputStream on error statuses, so a rejected
                   // request ends silently in the inner catch without logging a body.
                   InputStream in =
                           new BufferedInputStream(con.getInputStream());

                   BufferedReader reader = new BufferedReader(
                           new InputStreamReader(in, StandardCharsets.UTF_8));
                   StringBuilder sb = new StringBuilder();
                   String line = null;
                   while ((line = reader.readLine()) != null) {
                       sb.append(line);
                   }
                   in.close();
                   Log.d(tag, sb.toString());
                } catch (Exception e) {
                }
                con.disconnect();
            } catch (Exception e) {
                Log.d(tag, e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * Works like markSelectedAsRead but sends POST with {"delete":"1"} for each checked id, one at
     * a time, before reloading the current mode.
     */
    private void deleteSelected(View view) {
        deleteIds = new ArrayList<>();

        for (int i = 0; i < messages.size(); i++) {
            if (((Message) messages.get(i)).isChecked()) {
                deleteIds.add(((Message) messages.get(i)).getIdNotification());
            }
        }
        if (deleteIds != null && !deleteIds.isEmpty()) {
            Iterator iterator = deleteIds.iterator();
            while (iterator.hasNext()) {
                try {
                    new MessageOperationTask(ServerUrl.of("https://webservice.example/hr/employer/p4eo-notification/" + iterator.next()), "POST",  AppHelper.getUserToken(getApplicationContext()), "delete").execute().get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            }
            loadNotifications(true, !archived ? "0" : "1");
        }
        // The label is reset even when nothing was checked, keeping toggleCheckAll's next press a
        // "check all".
        checkAllButton.setText("Check All");
    }

    /**
     * Leaves edit mode: every message loses its edit flag and check, and the visibility changes
     * undo exactly those made by edit.
     */
    private void cancelEdit(View view) {
        for(int i = 0; i < messages.size(); i++){
            ((Message) messages.get(i)).setEditMode(false);
            ((Message) messages.get(i)).setChecked(false);
        }
        if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
        checkAllButton.setVisibility(View.GONE);
        checkAllButton.setText("Check All");
        markReadButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        cancelEditButton.setVisibility(View.GONE);
        archiveIcon.setVisibility(View.VISIBLE);
        inboxIcon.setVisibility(View.VISIBLE);
        selectionBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only starts the request; NotificationLegendCallback builds and shows the dialog and also
     * dismisses this activity's current progressDialog.
     */
    private void showLegend(View view) {
        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(),false, true));
        apiService.p4eoGetNotificatonLegend().enqueue(new NotificationLegendCallback(this));
    }

    /**
     * With hideNavAction true this only closes the screen. With false it also opens
     * DashboardActivity.
     */
    private void returnToDashboard(boolean hideNavAction, View view) {
        // finish() runs first; the dashboard is started only when hideNavAction is false.
        finish();
        if (!hideNavAction) startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
    }

    /**
     * Sends a read flag of "1" for one message. On code 0 it updates the local Message at
     * adapterPosition and refreshes the adapter, so the row changes without a full reload. Error
     * handling matches loadNotifications.
     */
    private void markMessageRead(int adapterPosition, String messageId) {
        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));
        apiService.p4eoSetRead(messageId, new ReadOrDeleteNotify(null, "1")).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                WsNotificationResponse wsResponse = (WsNotificationResponse) response.body();
                if (wsResponse != null) {
                    NotificationResponse notifyResp = wsResponse.getResponse();
                    if (notifyResp != null) {
                        if (notifyResp.getCode() == 0) {
                            ((Message)messages.get(adapterPosition)).setRead("1");
                            messageAdapter.notifyDataSetChanged();
                        }
                        else if (notifyResp.getCode() == 1000) {
                            AppHelper.clearUserToken(getApplicationContext());
                            Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", notifyResp.getMessage());
                            startActivity(intent);
                            finish();
                        } else new AppHelper().showInfoDialog(MessagesActivity.this, "Error", notifyResp.getMessage() != null ? notifyResp.getCode() + " - " + notifyResp.getMessage() : "1008 - System Error");
                    } else new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1008 - System Error");
                } else {
                    int code = response.code();
                    if (code >= 400 && code < 500) {
                        new AppHelper().showInfoDialog(MessagesActivity.this, "Error","1004 (" + code + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                    } else if (code >= 500 && code < 600) {
                        new AppHelper().showInfoDialog(MessagesActivity.this, "Error","1008 (" + code + ") - " + "Response timeout.\nPlease check your network connection and try again");
                    } else new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1008 - System Error");
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1004 - Service unreachable");
                call.cancel();
            }
        });
    }

    public void onStoragePermissionGranted(Message message) {
        // Intentionally left blank.
    }

    /**
     * Colours the status bar, sets the title (empty when null or empty) and picks a toolbar
     * background by screen width. Tapping the toolbar calls returnToDashboard with the given
     * hideNavAction.
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(
                ContextCompat.getColor(
                        this,
                        ColorIds.primary));
        toolbar = findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            if (title != null && !title.isEmpty())
                toolbar.setTitle(title);
            else
                toolbar.setTitle("");

            // Width buckets in dp: 300 gives Small (≤320), 340 gives Medium (>320 and ≤360) and
            // 411 gives Large.
            double width = AppHelper.getSmallestScreenWidthDp(getWindowManager());
            if (width > 320d && width <= 360d) {
                toolbar.setBackground(
                        ContextCompat.getDrawable(
                                this,
                                DrawableIds.toolbarBackgroundMedium));
            } else {
                if (width <= 320d) {
                    toolbar.setBackground(
                            ContextCompat.getDrawable(
                                    this,
                                    DrawableIds.toolbarBackgroundSmall));
                } else {
                    toolbar.setBackground(
                            ContextCompat.getDrawable(
                                    this,
                                    DrawableIds.toolbarBackgroundLarge));
                }
            }
            setSupportActionBar(toolbar);
            toolbar.setOnClickListener(view -> {
                returnToDashboard(hideNavAction, view);
            });
        }
    }

    // Tab 1 logs out, tab 2 closes the screen
    private boolean handleTabSelected(int position, boolean wasSelected) {
        switch (position) {
            case 1:
                // Position 1 is Logout because setupBottomNavigation adds Inbox, Logout and Menu
                // in that order. NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot
                // return to this screen after logout.
                AppHelper.clearUserToken(getApplicationContext());
                startActivity(new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case 2: finish();
            default: return true;
        }
        return true;
    }

    private static void onNavigationPosition(int position) {
        // Intentionally left blank.
    }

    private AHBottomNavigation bottomNavigation;

    /**
     * The order of addItem fixes the positions that handleTabSelected switches on and that
     * setNotificationBadge(0, ...) puts the badge on (Inbox). It must run before any load, because
     * the unread-count callback uses bottomNavigation.
     */
    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.navigationInbox, ColorIds.navigationItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.navigationMenu, ColorIds.navigationItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", IconIds.logout, ColorIds.navigationItem);
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);
        bottomNavigation.setDefaultBackgroundColor(
                ContextCompat.getColor(
                    this,
                    ColorIds.primary));
        // Active and inactive items are both drawn white on the primary background, and force tint
        // applies the colour to the icons as well.
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setCurrentItem(0);
        // The listener always reports the selection as handled, whatever handleTabSelected does.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            handleTabSelected(position, wasSelected);
            return true;
        });
        bottomNavigation.setOnNavigationPositionListener(position -> {
            onNavigationPosition(position);
        });
    }

    /**
     * Displays details when a message is selected
     *
     * @param position position of the selected message in the list
     */
    @Override
    public void onPositionClicked(int position) {
        // A position at or past the end of the list, or an empty list, shows the generic error
        // dialog instead of opening details.
        if (messages != null && !messages.isEmpty() && messages.size() > position) {
            Message message = (Message)messages.get(position);
            if (message != null) {
                String messageId = message.getIdNotification();
                // An unread ("0") message is marked read in the background while the detail screen
                // opens at once, without waiting for the reply.
                if (message.getRead().equals("0")) markMessageRead(position, messageId);
                selectedMessage = message;
                Intent intent = new Intent(getApplicationContext(), MessageDetailActivity.class);
                intent.putExtra("messageSelected", message);
                intent.putExtra("archived", archived);
                // Request code 300 is matched in onActivityResult to reload after the detail
                // screen returns OK.
                startActivityForResult(intent, 300);
            }
        } else new AppHelper().showInfoDialog(MessagesActivity.this, "Error", "1008 - System Error");
    }

    /**
     * msg is parsed only to decide whether to show it, with -2 as the "unparsable" marker. "5"
     * shows a red badge reading "5", while "null" or any non-number sets empty text, which clears
     * the badge. A literal "-2" is treated as unparsable.
     */
    public void setNotificationBadge(int bottomNavigationBarItemPosition, String msg) {
        int num = -2;
        try {
            num = Integer.parseInt(msg);
        } catch (NumberFormatException ignored) { }

        if (num != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(msg, bottomNavigationBarItemPosition);
        }
        else bottomNavigation.setNotification("", bottomNavigationBarItemPosition);
    }

    /**
     * Flips between inbox and archive, swapping both icons through Picasso and the title text,
     * then reloads with the new readType and loadReadAsWell false.
     */
    public void archiveOrInbox(View view) {
        if (archived) {
            archived = false;
            Picasso.with(MessagesActivity.this).load(IconIds.inboxModeButton).into(inboxIcon);
            Picasso.with(MessagesActivity.this).load(DrawableIds.inbox).into(menuIcon);
            titleText.setText(getString(StringIds.inbox));
        } else {
            archived = true;
            Picasso.with(MessagesActivity.this).load(IconIds.archiveModeButton).into(inboxIcon);
            Picasso.with(MessagesActivity.this).load(IconIds.archive).into(menuIcon);
            titleText.setText(getString(StringIds.archive));
        }
        loadNotifications(false, !archived ? "0" : "1");
    }

    /**
     * Puts every current message into edit mode and shows the bulk-action buttons in place of the
     * mode icons. INVISIBLE keeps the selection bar's space in the layout, unlike GONE.
     */
    public void edit(View view) {
        for(int i = 0; i < messages.size(); i++){
            ((Message) messages.get(i)).setEditMode(true);
        }
        if (messageAdapter != null) messageAdapter.notifyDataSetChanged();
        checkAllButton.setVisibility(View.VISIBLE);
        markReadButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        cancelEditButton.setVisibility(View.VISIBLE);
        archiveIcon.setVisibility(View.GONE);
        inboxIcon.setVisibility(View.GONE);
        selectionBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300) {
            switch (resultCode) {
                // Only RESULT_OK from the detail screen (request 300) reloads the current mode;
                // other results leave the list as it is.
                case RESULT_OK: loadNotifications(false, !archived ? "0" : "1");
                default: break;
            }
        }
    }

    /**
     * "5" when the launching intent carries a non-empty SHIPMONEY extra, otherwise empty; it is
     * passed on every notification-list request.
     */
    private String shipMoneyFlag;
    /**
     * The message last opened by onPositionClicked, handed to onStoragePermissionGranted after a
     * permission result.
     */
    private Message selectedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMessages);

        // A null title gives an empty toolbar title, and hideNavAction true makes a toolbar tap
        // only close this screen.
        setupToolbar(null, true);
        toolbar = findViewById(ViewIds.toolbar);

        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        RelativeLayout mainLayout = findViewById(ViewIds.mainLayout);
        TextView legendButton = findViewById(ViewIds.legendButton); // legend icon
        titleText = findViewById(ViewIds.titleText); // title
        checkAllButton = findViewById(ViewIds.checkAllButton); // check all items button
        markReadButton = findViewById(ViewIds.markReadButton); // mark selected items as read button
        deleteButton = findViewById(ViewIds.deleteButton); // delete button
        cancelEditButton = findViewById(ViewIds.cancelEditButton); // cancel edit button
        archiveIcon = findViewById(ViewIds.archiveIcon); // archive button
        inboxIcon = findViewById(ViewIds.inboxIcon);
        menuIcon = findViewById(ViewIds.menuIcon);

        selectionBar = findViewById(ViewIds.selectionBar); // selection bar layer

        setupBottomNavigation();

        checkAllButton.setOnClickListener(view -> {
            toggleCheckAll(view);
        });
        markReadButton.setOnClickListener(view -> {
            markSelectedAsRead(view);
        });
        deleteButton.setOnClickListener(view -> {
            deleteSelected(view);
        });
        cancelEditButton.setOnClickListener(view -> {
            cancelEdit(view);
        });
        recyclerView = findViewById(ViewIds.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        legendButton.setOnClickListener(view -> {
            showLegend(view);
        });

        Intent intent = getIntent();
        String shipmoney = intent.getStringExtra("SHIPMONEY");
        if (shipmoney != null && !shipmoney.isEmpty()) {
            shipMoneyFlag = "5";
        } else shipMoneyFlag = "";

        // Applies the asset typeface to every TextView under the main layout; the title is then
        // switched to bold, overriding it.
        for(View v : AppHelper.flattenViews(mainLayout)) {
            if(v instanceof TextView){
                ((TextView) v).setTypeface(typeface);
            }
        }
        titleText.setTypeface(Typeface.DEFAULT_BOLD);

        messages = new ArrayList();

        // load notifications
        loadNotifications(false, !archived ? "0" : "1");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only request 1010 is handled, and only when the first permission was granted.
            case 1010:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) onStoragePermissionGranted(selectedMessage);
            default: break;
        }
    }
}
