/*
 * Requests the list of resources when the fragment's view is created and fills the view's
 * container with one card per entry, each with a name, description, status icon and open button.
 * ResourcesCallback holds the fragment, root view and inflater, dismisses the progress dialog and
 * turns the response into cards or an error dialog; code 1000 instead logs the user out to the
 * pre-login screen. Tapping a card's button opens a web view activity with the resource's URL,
 * except for one resource matched by name, which sends a statistics record and opens a fixed
 * portal address only when login data is stored.
 */
package app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import lannero.mscp4e.activities.MyWebViewActivity;
import lannero.mscp4e.activities.PreloginActivity;
import lannero.mscp4e.models.ResourcesInfo;
import lannero.mscp4e.models.ResourcesResponse;
import lannero.mscp4e.models.Statistics;
import lannero.mscp4e.models.WsResourcesResponse;
import lannero.mscp4e.models.WsValueResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import com.squareup.picasso.Picasso;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppHelper;

public class ResourcesFragment extends Fragment {
    /**
     * Shown in onCreateView and dismissed by ResourcesCallback once the request ends while the
     * activity remains.
     */
    ProgressDialog progressDialog;
    /**
     * Set in onCreateView before the request is sent, so the callback can apply it to each card.
     */
    Typeface typeface;

    /**
     * Builds cards into the resources container of the root view inflated in onCreateView, using
     * that view's inflater, when the response arrives.
     */
    class ResourcesCallback implements Callback {
        final ResourcesFragment fragment;
        final ViewGroup group;
        final LayoutInflater inflater;

        /**
         * Handles the statistics call sent when the portal resource is opened; it only logs a
         * returned body and never touches the UI.
         */
        class ConnectStatisticsCallback implements Callback {
            final ResourcesCallback callback;

            ConnectStatisticsCallback(ResourcesCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) {
                WsValueResponse wsValueResponse = (WsValueResponse) response.body();
                if (wsValueResponse != null && wsValueResponse.getResponse() != null) {
                    Log.d("RESPONSE_STAT", wsValueResponse.getResponse().toString());
                }
            }
        }

        ResourcesCallback(ResourcesFragment fragment, ViewGroup group, LayoutInflater inflater) {
            this.fragment = fragment;
            this.group = group;
            this.inflater = inflater;
        }

        /**
         * Every resource opens MyWebViewActivity with a url extra. The resource whose name equals
         * the fixed one in the check first sends a statistics record with the employee id, then
         * reads the stored email and password; any other resource passes its own URL unchanged.
         */
        private void openResource(ResourcesInfo resourcesInfo, View v) {
            Intent intent = new Intent(fragment.getActivity().getApplicationContext(), MyWebViewActivity.class);
            if ("MSC Connect".equals(resourcesInfo.getName())) {
                ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(fragment.getActivity().getApplicationContext(), true, false));
                Statistics statistics = new Statistics(AppHelper.getEmployeeId(fragment.getActivity().getApplication()), "connect resources");
                // Sent before the stored data is checked and not awaited, so it goes out even when
                // the portal is then refused.
                apiService.p4eoConnectStatistics(statistics).enqueue(new ConnectStatisticsCallback(this));
                Context context = fragment.getActivity();
                SharedPreferences sharedPreferences = context.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
                String email = sharedPreferences.getString("user_email", "");
                String password = sharedPreferences.getString("user_password", "");
                // The portal is only opened when stored login data is present
                if (!email.isEmpty() && !password.isEmpty()) {
                    intent.putExtra("url", "https://portal.example");
                } else {
                    new AppHelper().showInfoDialog(fragment.getActivity(), "Error", "1008 - System Error");
                    return;
                }
            } else {
                intent.putExtra("url", resourcesInfo.getUrl());
            }
            fragment.startActivity(intent);
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            // Same guard as in onResponse.
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.progressDialog.dismiss();
            call.cancel();
            new AppHelper().showInfoDialog(fragment.getActivity(), "Error", "1004 - Service unreachable");
        }

        /**
         * A null response reports the service as unreachable, and a body without a Response object
         * gets the generic system error. Code 0 builds the cards, 1000 logs the user out, and any
         * other code shows "code - message", or the generic error when the message is null.
         */
        @Override
        public void onResponse(Call call, Response response) {
            // A screen left or rotated meanwhile took its views and dialog with it.
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.progressDialog.dismiss();
            String message;
            AppHelper appHelper;
            Activity activity;
            if (response != null) {
                WsResourcesResponse wsResourcesResponse = (WsResourcesResponse) response.body();
                message = "1008 - System Error";
                // Retrofit leaves the body null for non-2xx statuses, so the status picks the
                // text: a 404 shows "1004 (404) - Connection timeout...", a 502 the 1008 response
                // text, and any other status the generic message.
                if (wsResourcesResponse == null) {
                    int code = response.code();
                    if (code >= 400 && code < 500) {
                        new AppHelper().showInfoDialog(fragment.getActivity(), "Error", "1004 (" + code + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                        return;
                    }
                    if (code >= 500 && code < 600) {
                        new AppHelper().showInfoDialog(fragment.getActivity(), "Error", "1008 (" + code + ") - " + "Response timeout.\nPlease check your network connection and try again");
                        return;
                    }
                    // Falls through to the single dialog at the end with the generic message.
                    appHelper = new AppHelper();
                } else {
                    ResourcesResponse resourcesResponse = wsResourcesResponse.getResponse();
                    if (resourcesResponse != null) {
                        if (resourcesResponse.getCode() == 0) {
                            // An empty or null result adds nothing and shows no error.
                            ViewGroup container = this.group.findViewById(ViewIds.resourcesContainer);
                            ArrayList result = resourcesResponse.getResult();
                            if (result != null && !result.isEmpty()) {
                                for (int i = 0; i < resourcesResponse.getResult().size(); i++) {
                                    ResourcesInfo resourcesInfo = (ResourcesInfo) result.get(i);
                                    if (resourcesInfo != null) {
                                        View itemView = this.inflater.inflate(LayoutIds.item_resource, null);
                                        // Each card is wrapped in a full-width LinearLayout before
                                        // it joins the container.
                                        LinearLayout linearLayout = new LinearLayout(fragment.getActivity());
                                        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                        TextView nameLabel = itemView.findViewById(ViewIds.resource_name_label);
                                        TextView nameText = itemView.findViewById(ViewIds.resource_name);
                                        ImageView imageView = itemView.findViewById(ViewIds.resourceIcon);
                                        // onBoard 0 and 1 pick the off and on icons; any other
                                        // value leaves the icon the layout defines.
                                        if (resourcesInfo.getOnBoard() == 0) {
                                            Picasso.with(itemView.getContext()).load(DrawableIds.resource_off_board).into(imageView);
                                        } else if (resourcesInfo.getOnBoard() == 1) {
                                            Picasso.with(itemView.getContext()).load(DrawableIds.resource_on_board).into(imageView);
                                        }
                                        TextView descriptionLabel = itemView.findViewById(ViewIds.resource_description_label);
                                        TextView descriptionText = itemView.findViewById(ViewIds.resourceDescription);
                                        ImageButton imageButton = itemView.findViewById(ViewIds.resource_open_button);
                                        nameLabel.setTypeface(fragment.typeface);
                                        nameText.setTypeface(fragment.typeface);
                                        descriptionLabel.setTypeface(fragment.typeface);
                                        descriptionText.setTypeface(fragment.typeface);
                                        nameText.setText(resourcesInfo.getName() != null ? resourcesInfo.getName() : "--");
                                        descriptionText.setText(resourcesInfo.getDescription() != null ? resourcesInfo.getDescription() : "--");
                                        // The lambda captures this entry, so each open button
                                        // launches its own resource.
                                        imageButton.setOnClickListener(view -> openResource(resourcesInfo, view));
                                        Picasso.with(fragment.getActivity()).load(DrawableIds.resource_open).into(imageButton);
                                        linearLayout.addView(itemView);
                                        container.addView(linearLayout);
                                    }
                                }
                            }
                            return;
                        }
                        // Code 1000 clears the stored token, sends the message to PreloginActivity
                        // under view_error and finishes the current activity.
                        if (resourcesResponse.getCode() == 1000) {
                            AppHelper.clearUserToken(fragment.getActivity().getApplicationContext());
                            Intent intent = new Intent(fragment.getActivity().getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", resourcesResponse.getMessage());
                            fragment.startActivity(intent);
                            fragment.getActivity().finish();
                            return;
                        }
                        // Code 7 with message "Busy", for example, shows "7 - Busy".
                        new AppHelper().showInfoDialog(fragment.getActivity(), "Error",
                                resourcesResponse.getMessage() != null ? resourcesResponse.getCode() + " - " + resourcesResponse.getMessage() : message);
                        return;
                    }
                    appHelper = new AppHelper();
                }
                activity = fragment.getActivity();
            } else {
                appHelper = new AppHelper();
                activity = fragment.getActivity();
                message = "1004 - Service unreachable";
            }
            appHelper.showInfoDialog(activity, "Error", message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.typeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(LayoutIds.fragment_resources, container, false);
        HashMap headers = AppHelper.buildHeaders(getActivity().getApplicationContext(), false, true);
        // A dialog left from an earlier view creation is cancelled before the new one is shown, so
        // only one is open.
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getString(StringIds.loading));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // The request fires each time the view is created; the callback gets this root view and
        // inflater to build cards into.
        ServiceGenerator.createService(ApiService.class, headers).p4eoResources("2").enqueue(new ResourcesCallback(this, viewGroup, inflater));
        return viewGroup;
    }
}
