/*
 * Handles the reply to the legend request started by MessagesActivity.showLegend, working directly
 * on the owner's package-visible progressDialog, typeface and legendDialog. On code 0 it inflates
 * a dialog whose list is the server's legend types plus the three local entries from
 * buildLegendAdapter, styled with the owner's typeface. Code 1000 logs the user out to
 * PreloginActivity, and other codes or HTTP statuses show the same error texts as the owner's own
 * calls.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;
import res.ViewIds;

import app.util.AppHelper;

import lannero.mscp4e.models.NotificationLegendResponse;
import lannero.mscp4e.models.WsNotificationLegendResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class NotificationLegendCallback implements Callback {
    /**
     * The activity whose fields this callback reads and replaces and whose context is used for
     * dialogs and intents.
     */
    final MessagesActivity owner;

    @Override
    public void onResponse(Call call, Response response) {
        WsNotificationLegendResponse wsResponse = (WsNotificationLegendResponse)response.body();
        // Dismisses whichever progress dialog the owner's most recent loadNotifications created.
        owner.progressDialog.dismiss();
        if (wsResponse != null) {
            NotificationLegendResponse notifyLegendResp = wsResponse.getResponse();
            if (notifyLegendResp != null) {
                if (notifyLegendResp.getCode() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner);
                    View dialogView = owner.getLayoutInflater().inflate(LayoutIds.dialogLegend, null);
                    RecyclerView recyclerView = dialogView.findViewById(ViewIds.legendRecyclerView);
                    recyclerView.addItemDecoration(
                            new DividerItemDecoration(
                                    owner,
                                    DividerItemDecoration.VERTICAL
                            )
                    );
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(
                            new LinearLayoutManager(
                                    owner.getApplicationContext()
                            )
                    );
                    recyclerView.setItemAnimator(
                            new DefaultItemAnimator()
                    );
                    recyclerView.setAdapter(owner.buildLegendAdapter(notifyLegendResp));
                    Button dismissButton = dialogView.findViewById(ViewIds.legendCloseButton);
                    dismissButton.setOnClickListener(view -> {
                        dismissLegend(view);
                    });
                    for (View v : AppHelper.flattenViews(dialogView)) {
                        if (v instanceof TextView) {
                            ((TextView) v).setTypeface(owner.typeface);
                        }
                    }
                    builder.setView(dialogView);
                    // Any earlier legend dialog is cancelled before being replaced, so
                    // dismissLegend and later calls refer to this new one.
                    if (owner.legendDialog != null) owner.legendDialog.cancel();
                    owner.legendDialog = builder.create();
                    owner.legendDialog.show();
                }
                else if (notifyLegendResp.getCode() == 1000) {
                    AppHelper.clearUserToken(owner.getApplicationContext());
                    Intent intent = new Intent(owner.getApplicationContext(), PreloginActivity.class);
                    intent.putExtra("view_error", notifyLegendResp.getMessage());
                    owner.startActivity(intent);
                    owner.finish();
                } else new AppHelper().showInfoDialog(owner, "Error", notifyLegendResp.getMessage() != null ? notifyLegendResp.getCode() + " - " + notifyLegendResp.getMessage() : "1008 - System Error");
            } else new AppHelper().showInfoDialog(owner, "Error", "1008 - System Error");
        } else {
            // Same status mapping as MessagesActivity, for example 500 gives "1008 (500) -
            // Response timeout...".
            int code = response.code();
            if (code >= 400 && code < 500) {
                new AppHelper().showInfoDialog(owner, "Error", "1004 (" + code + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
            } else if (code >= 500 && code < 600) {
                new AppHelper().showInfoDialog(owner, "Error", "1008 (" + code + ") - " + "Response timeout.\nPlease check your network connection and try again");
            } else new AppHelper().showInfoDialog(owner, "Error", "1008 - System Error");
        }
    }

    /**
     * Transport failures show nothing, and the progress dialog is not touched here.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        // Intentionally left blank.
    }

    private void dismissLegend(View view) {
        // Cancels whichever dialog owner.legendDialog holds when the close button is pressed.
        owner.legendDialog.cancel();
    }

    NotificationLegendCallback(MessagesActivity owner) {
        this.owner = owner;
    }
}
