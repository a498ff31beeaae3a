/*
 * Handles the resources-list response for LinksActivity, using that activity's fields for the
 * progress dialog, the typeface and view lookups. On success, each non-null entry becomes an
 * inflated row, wrapped in a full-width LinearLayout and appended to the resources container. Code
 * 1000 logs the user out, and any other outcome maps to an error dialog. After every response, but
 * not on failure, the activity loads unread notifications. A row's open button goes through
 * openResource, which starts the web view screen and, for one named resource, posts a usage
 * statistic via StatisticsCallback.
 */
package lannero.mscp4e.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

import lannero.mscp4e.models.ResourcesInfo;
import lannero.mscp4e.models.ResourcesResponse;
import lannero.mscp4e.models.Statistics;
import lannero.mscp4e.models.WsResourcesResponse;
import lannero.mscp4e.models.WsValueResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ResourcesCallback implements Callback<WsResourcesResponse> {
    /**
     * All dialogs, view lookups and navigation go through this activity. Its progressDialog must
     * already be set, which loadResources does before enqueuing.
     */
    final LinksActivity linksActivity;

    ResourcesCallback(LinksActivity linksActivity) {
        this.linksActivity = linksActivity;
    }

    @Override
    public void onFailure(Call<WsResourcesResponse> call, Throwable t) {
        // The progress dialog is dismissed first in both callbacks, so the screen is unblocked
        // whatever the outcome.
        linksActivity.progressDialog.dismiss();
        call.cancel();
        final AppHelper appHelper = new AppHelper();
        appHelper.showInfoDialog(linksActivity, "Error", "1004 - Service unreachable");
    }

    @Override
    public void onResponse(Call<WsResourcesResponse> call, Response<WsResourcesResponse> response) {
        linksActivity.progressDialog.dismiss();
        if (response != null) {
            final WsResourcesResponse wsResourcesResponse = response.body();

            if (wsResourcesResponse != null) {
                final ResourcesResponse resourcesResponse = wsResourcesResponse.getResponse();
                if (resourcesResponse != null) {
                    if (resourcesResponse.getCode() == 0) {
                        // Set all buttons from resources
                        final ViewGroup container = linksActivity.findViewById(ViewIds.resourcesContainer);
                        final ArrayList<ResourcesInfo> arrResourcesInfo = resourcesResponse.getResult();
                        // A null or empty result list leaves the container unchanged and shows no
                        // message.
                        if (arrResourcesInfo != null && !arrResourcesInfo.isEmpty()) {
                            for (int i = 0; i < resourcesResponse.getResult().size(); i++) {
                                final ResourcesInfo resourcesInfo = arrResourcesInfo.get(i);
                                if (resourcesInfo != null) {
                                    // Rows are only appended; existing children of the container
                                    // are kept.
                                    View view = linksActivity.getLayoutInflater().inflate(LayoutIds.linkItem, null);
                                    final LinearLayout layout = new LinearLayout(linksActivity.getApplicationContext());
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layout.setLayoutParams(layoutParams);

                                    final TextView titleTextView = view.findViewById(ViewIds.resourceTitle);
                                    final TextView subtitleTextView = view.findViewById(ViewIds.resourceSubtitle);
                                    final ImageView imageView = view.findViewById(ViewIds.resourceImage);

                                    // onBoard 0 shows the off-board icon and 1 the on-board icon;
                                    // any other value leaves the image view empty.
                                    if (resourcesInfo.getOnBoard() == 0) {
                                        Picasso.with(imageView.getContext()).load(DrawableIds.offBoardIcon).into(imageView);
                                    } else if (resourcesInfo.getOnBoard() == 1) {
                                        Picasso.with(imageView.getContext()).load(DrawableIds.onBoardIcon).into(imageView);
                                    }

                                    final TextView onlineTextView = view.findViewById(ViewIds.resourceOnline);
                                    final TextView descriptionTextView = view.findViewById(ViewIds.resourceDescription);
                                    final ImageButton imageButton = view.findViewById(ViewIds.resourceButton);

                                    titleTextView.setTypeface(linksActivity.typeface);
                                    subtitleTextView.setTypeface(linksActivity.typeface);
                                    onlineTextView.setTypeface(linksActivity.typeface);
                                    descriptionTextView.setTypeface(linksActivity.typeface);
                                    // A missing name or description is shown as "--".
                                    subtitleTextView.setText(resourcesInfo.getName() != null ?  resourcesInfo.getName() : "--");
                                    descriptionTextView.setText(resourcesInfo.getDescription() != null ? resourcesInfo.getDescription() : "--");

                                    // Each listener captures its own resourcesInfo, so a tap opens
                                    // the entry for that row.
                                    imageButton.setOnClickListener(v -> openResource(resourcesInfo, v));

                                    Picasso.with(imageButton.getContext()).load(DrawableIds.openIcon).into(imageButton);

                                    // Add view in layout
                                    layout.addView(view);

                                    // add to parent
                                    container.addView(layout);
                                }
                            }
                        }
                    } else if (resourcesResponse.getCode() == 1000) {
                        // Code 1000 clears the stored token and opens the prelogin screen with the
                        // server message in the "view_error" extra, then finishes the activity.
                        AppHelper.clearUserToken(linksActivity.getApplicationContext());
                        final Intent intent = new Intent(linksActivity.getApplicationContext(), PreloginActivity.class);
                        intent.putExtra("view_error", resourcesResponse.getMessage());
                        linksActivity.startActivity(intent);
                        linksActivity.finish();
                    } else {
                        // Other errors
                        final AppHelper appHelper = new AppHelper();
                        // Other codes show "code - message": code 7 with message "Denied" gives "7
                        // - Denied". With no message, the generic system error text is used.
                        appHelper.showInfoDialog(linksActivity, "Error", resourcesResponse.getMessage() != null ?
                                resourcesResponse.getCode() + " - " + resourcesResponse.getMessage() : "1008 - System Error");
                    }
                } else {
                    final AppHelper appHelper = new AppHelper();
                    appHelper.showInfoDialog(linksActivity, "Error", "1008 - System Error");
                }
            } else {
                // A null body lands here; Retrofit gives one for non-2xx responses. The status
                // then picks the text: 4xx gives a 1004 message with the status, and 5xx a 1008
                // one, so 503 shows "1008 (503) - Response timeout...". Anything else, such as a
                // 2xx with an empty body, gets the generic system error.
                final int statusCode = response.code();

                // 400 Bad Request, 401 Unauthorized, 403 Forbidden, 404 Not Found
                if (statusCode >= 400 && statusCode < 500) {
                    final AppHelper appHelper = new AppHelper();
                    appHelper.showInfoDialog(linksActivity, "Error", "1004 (" + statusCode + ") - " +
                            "Connection timeout. \nPlease check your network connection and try again.");
                }
                else if(statusCode >= 500 && statusCode < 600) {
                    final AppHelper appHelper = new AppHelper();
                    appHelper.showInfoDialog(linksActivity, "Error", "1008 (" + statusCode + ") - " +
                            "Response timeout.\nPlease check your network connection and try again");
                }
                else {
                    final AppHelper appHelper = new AppHelper();
                    appHelper.showInfoDialog(linksActivity, "Error", "1008 - System Error");
                }
            }
        } else {
            final AppHelper appHelper = new AppHelper();
            appHelper.showInfoDialog(linksActivity, "Error", "1004 - Service unreachable");
        }

        // Runs after every branch above, including the code 1000 branch that has already finished
        // the activity.
        linksActivity.loadUnreadNotifications();
    }

    /**
     * navigates activity to selected resources
     */
    private void openResource(ResourcesInfo resourcesInfo, View view) {
        // Each resource opens in MyWebViewActivity with its address in the "url" extra.
        final Intent intent = new Intent(linksActivity.getApplicationContext(), MyWebViewActivity.class);
        String resourceLink;

        // The resource matched by this fixed name posts a usage statistic and checks the stored
        // login before a fixed address is used.
        if ("MSC Connect".equals(resourcesInfo.getName())) {
            final HashMap<String, String> headers = AppHelper.buildHeaders(linksActivity.getApplicationContext(), true, false);
            final ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
            final Call<WsValueResponse> call = apiService.p4eoConnectStatistics(new Statistics(AppHelper.getEmployeeId(linksActivity.getApplicationContext()), "connect resources"));
            // The statistic is enqueued before the stored credentials are checked, so it is sent
            // even when the error dialog below ends the method.
            call.enqueue(new StatisticsCallback(this));

            final SharedPreferences userStorage = linksActivity.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
            final String email = userStorage.getString("user_email", "");
            final String password = userStorage.getString("user_password", "");
            // This only checks that an email and a password are stored; neither value goes into
            // the intent. If either is empty, the error dialog is shown and nothing is started.
            if(!email.isEmpty() && password != null && !password.isEmpty()) {
                resourceLink = "https://connect.example";
                intent.putExtra("url", resourceLink);
            }
            else {
                final AppHelper appHelper = new AppHelper();
                appHelper.showInfoDialog(linksActivity, "Error", "1008 - System Error");
                return;
            }
        } else {
            // Other resources use the server-supplied URL exactly as received.
            resourceLink = resourcesInfo.getUrl();
            intent.putExtra("url", resourceLink);
        }

        linksActivity.startActivity(intent);
    }
}
