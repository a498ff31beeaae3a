/*
 * Shows a single notification in two steps. onCreate first fills the title, date, hour, long text
 * and flag colour from the Message extra, so the screen has content before any network reply.
 * loadDetail then asks for the detail with the notification id and, on success, replaces the text
 * and shows the attachments. The reply is nested three levels: the body wrapper, an inner response
 * carrying code and message, and the result. Each level may be null and falls back to an error
 * dialog. The bottom bar and the toolbar give the ways to leave the screen; the logout paths clear
 * the stored token first.
 */
package lannero.mscp4e.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import app.adapters.AttachmentAdapter;

import res.ColorIds;
import res.DrawableIds;
import res.IconIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;

import lannero.mscp4e.models.AttachFile;
import lannero.mscp4e.models.Message;
import lannero.mscp4e.models.MessageDetailResponse;
import lannero.mscp4e.models.NotificationDetailResponse;
import lannero.mscp4e.models.WsNotificationDetailResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one notification: the Message passed as extra "messageSelected" by MessagesActivity
 * (request 300), completed with its detail (long text and attachments) from
 * p4eoGetNotificatonDetail. A detail loaded with code 0 sets RESULT_OK, so the list reloads when
 * this screen closes.
 */
public class MessageDetailActivity extends AppCompatActivity implements AttachmentAdapter.OnAttachmentClickListener {
    /**
     * Used only to tag the attachment log line.
     */
    private static final String TAG = MessageDetailActivity.class.getSimpleName();

    Toolbar toolbar;
    Typeface typeface;
    AHBottomNavigation bottomNavigation;
    TextView titleView;
    TextView dateView;
    TextView hourView;
    TextView descriptionView;
    RecyclerView attachmentsView;
    /**
     * Holds the "messageSelected" extra; it is null when that extra is missing.
     */
    Message message;

    private void loadDetail(String messageId) {
        // A new service is built on each call, with the headers AppHelper.buildHeaders returns for
        // this context.
        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));
        apiService.p4eoGetNotificatonDetail(messageId).enqueue(new Callback<WsNotificationDetailResponse>() {
            @Override
            public void onResponse(Call<WsNotificationDetailResponse> call, Response<WsNotificationDetailResponse> response) {
                // Retrofit gives a null body for a non-2xx status or an empty body, which leads to
                // the status-code branch below.
                WsNotificationDetailResponse wsResponse = response.body();
                if (wsResponse != null) {
                    NotificationDetailResponse detailResp = wsResponse.getResponse();
                    if (detailResp != null) {
                        if (detailResp.getCode() == 0) {
                            // RESULT_OK is set as soon as code is 0, before the result is checked,
                            // so even a reply with a null result makes the list reload.
                            setResult(RESULT_OK);
                            MessageDetailResponse detail = detailResp.getResult();
                            if (detail != null) {
                                // A null description leaves the long text set in onCreate in
                                // place.
                                if (detail.getDescription() != null) descriptionView.setText(detail.getDescription());
                                ArrayList attachments = detail.getAttachFiles();
                                // The list's visibility is changed only here, so it is left as the
                                // layout sets it when there are no attachments.
                                if (attachments != null && !attachments.isEmpty()) {
                                    attachmentsView.setAdapter(new AttachmentAdapter(MessageDetailActivity.this, attachments));
                                    attachmentsView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (detailResp.getCode() == 1000) {
                            // Code 1000 clears the stored token and opens Prelogin, passing the
                            // server's message as "view_error", then closes this screen.
                            AppHelper.clearUserToken(getApplicationContext());
                            Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", detailResp.getMessage());
                            startActivity(intent);
                            finish();
                        } else new AppHelper().showInfoDialog(MessageDetailActivity.this, "Error", detailResp.getMessage() != null ? detailResp.getCode() + " - " + detailResp.getMessage() : "1008 - System Error");
                    } else new AppHelper().showInfoDialog(MessageDetailActivity.this, "Error", "1008 - System Error");
                } else {
                    // For example, 404 gives "1004 (404) - Connection timeout…" and 503 gives
                    // "1008 (503) - …". A null body with a 2xx status, such as 204, gets the
                    // generic text.
                    int code = response.code();
                    if (code >= 400 && code < 500) {
                        new AppHelper().showInfoDialog(MessageDetailActivity.this, "Error", "1004 (" + code + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                    } else if (code >= 500 && code < 600) {
                        new AppHelper().showInfoDialog(MessageDetailActivity.this, "Error", "1008 (" + code + ") - " + "Response timeout.\nPlease check your network connection and try again");
                    } else new AppHelper().showInfoDialog(MessageDetailActivity.this, "Error", "1008 - System Error");
                }
            }

            @Override
            public void onFailure(Call<WsNotificationDetailResponse> call, Throwable t) {
                // Runs when no HTTP response arrived or the body could not be converted, so
                // neither a code nor a status is available.
                new AppHelper().showInfoDialog(MessageDetailActivity.this, "Error", "1004 - Service unreachable");
                call.cancel();
            }
        });
    }

    /**
     * The detail names an attachment only by file name and type; there is no address to open it
     * from, so a tap is only logged.
     */
    @Override
    public void onAttachmentSelected(AttachFile attachFile) {
        Log.d(TAG, "Attachment: " + attachFile.getFileName());
    }

    // Tab 0 goes back to the inbox, tab 1 logs out, tab 2 goes back to the menu
    private boolean onTabSelected(int position, boolean wasSelected) {
        switch (position) {
            case 0:
                // The inbox tab only closes this screen, which returns to the list that started
                // it.
                finish();
                break;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot return
                // to screens from the ended session.
                startActivity(new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case 2:
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a Dashboard already in the stack and closes the
                // screens above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
        }
        // Returning true tells the bar the selection was handled.
        return true;
    }

    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.navigationInbox, ColorIds.navigationItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.navigationMenu, ColorIds.navigationItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", IconIds.logout, ColorIds.navigationItem);
        // Tab positions follow the order of addItem, not declaration order: inbox 0, logout 1,
        // menu 2, which the switch in onTabSelected depends on.
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
        // Active and inactive colours are both white, so the selected tab does not stand out by
        // colour.
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so that initial selection cannot reach
        // onTabSelected and close the screen.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onTabSelected(position, wasSelected));
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        // setStatusBarColor takes effect only while this window flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        toolbar = findViewById(ViewIds.toolbar);
        // ToolbarHelper shows an empty title for null. With hideNavAction true, a toolbar tap only
        // closes this screen and does not open the Dashboard.
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(LayoutIds.activityMessageDetail);

        // Tapping the toolbar only closes this screen, back to the list.
        setupToolbar(null, true);
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        RelativeLayout mainLayout = findViewById(ViewIds.mainLayout);
        TextView modeText = findViewById(ViewIds.titleText);
        ImageView flagIcon = findViewById(ViewIds.detailFlagIcon);
        titleView = findViewById(ViewIds.detailTitle);
        dateView = findViewById(ViewIds.detailDate);
        hourView = findViewById(ViewIds.detailHour);
        descriptionView = findViewById(ViewIds.detailDescription);
        attachmentsView = findViewById(ViewIds.detailAttachments);
        attachmentsView.setLayoutManager(new LinearLayoutManager(this));

        setupBottomNavigation();

        boolean archived = getIntent().getBooleanExtra("archived", false);
        // Without the "archived" extra the label shows the inbox text.
        modeText.setText(getString(archived ? StringIds.archive : StringIds.inbox));

        message = (Message) getIntent().getSerializableExtra("messageSelected");
        if (message != null) {
            titleView.setText(message.getTitle());
            dateView.setText(message.getDate());
            hourView.setText(message.getHour());
            descriptionView.setText(message.getLongText());
            // The flag keeps its layout colour when the message has no colour value.
            if (message.getColor() != null && !message.getColor().isEmpty()) {
                flagIcon.setColorFilter(Color.parseColor(message.getColor()));
            }
        }

        // flattenViews gives the whole tree under mainLayout, so every TextView in it, buttons
        // included, gets the OpenSans face.
        for (View v : AppHelper.flattenViews(mainLayout)) {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
        }
        // These two lines come after the loop so that they replace its typeface with the bold
        // styles.
        modeText.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTypeface(typeface, Typeface.BOLD);

        // Without a notification id no request is made; the fields filled from the extra stay, and
        // an error is shown.
        if (message != null && message.getIdNotification() != null) {
            loadDetail(message.getIdNotification());
        } else new AppHelper().showInfoDialog(MessageDetailActivity.this, "Error", "1008 - System Error");
    }
}
