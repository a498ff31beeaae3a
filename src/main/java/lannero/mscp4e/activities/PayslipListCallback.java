/*
 * Draws the reply to a mode "3" payslip search into the activity's result panel, one inflated
 * summary row per non-null result, each wrapped in a full-width LinearLayout. Each row's download
 * icon starts a mode "4" request for that row's payslip key, handled by PayslipDownloadCallback
 * with this callback as its link back to the activity. All work goes through the held
 * PayslipActivity: its dialog, typeface, panel and row fields.
 */
package lannero.mscp4e.activities;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

import lannero.mscp4e.models.PayslipResponse;
import lannero.mscp4e.models.PayslipResult;
import lannero.mscp4e.models.WsPayslipResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Fills the payslip panel with the results of a search
class PayslipListCallback implements Callback<WsPayslipResponse> {

    /**
     * The activity whose views, typeface and progressDialog this callback uses; set once in the
     * constructor.
     */
    final PayslipActivity payslipActivity;

    @Override
    public void onFailure(Call<WsPayslipResponse> call, Throwable t) {
        payslipActivity.progressDialog.dismiss();
        call.cancel();
        new AppHelper().showInfoDialog(payslipActivity, "Error", "1004 - Service unreachable");
    }

    @Override
    public void onResponse(Call<WsPayslipResponse> call, Response<WsPayslipResponse> response) {

        // Dismisses the dialog shown by searchAction, or whichever dialog the field holds at this
        // point.
        payslipActivity.progressDialog.dismiss();

        WsPayslipResponse body = response.body();
        if (body != null) {
            PayslipResponse payslipResponse = body.getResponse();
            if (payslipResponse != null) {
                if (payslipResponse.getCode() == 0) {
                    if (payslipResponse.getResult() != null && !payslipResponse.getResult().isEmpty()) {

                        final ViewGroup pdfPanelLayout = payslipActivity.findViewById(ViewIds.pdfPanelLayout);
                        // Old rows are removed before new ones are added, so each search replaces
                        // the panel's content rather than appending to it.
                        pdfPanelLayout.removeAllViews();

                        View view;

                        ArrayList<PayslipResult> resultList = payslipResponse.getResult();
                        if (resultList != null && !resultList.isEmpty()) {

                            for (int i = 0; i < resultList.size(); i++) {
                                final PayslipResult item = resultList.get(i);

                                if (item != null) {

                                    // Inflated with no parent, so the layout parameters of the
                                    // row's root are not applied; the wrapping LinearLayout
                                    // supplies full width instead.
                                    view = payslipActivity.getLayoutInflater().inflate(LayoutIds.ship_pay_summary_item, null);

                                    LinearLayout rowLayout = new LinearLayout(payslipActivity.getApplicationContext());
                                    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                    // These activity fields are overwritten for each row, so after
                                    // the loop they refer to the last row's views; the click
                                    // listener below does not depend on them.
                                    payslipActivity.itemShipLabel = view.findViewById(ViewIds.itemTitle);
                                    payslipActivity.itemShipText = view.findViewById(ViewIds.itemPeriod);
                                    payslipActivity.itemYearLabel = view.findViewById(ViewIds.itemField3);
                                    payslipActivity.itemYearText = view.findViewById(ViewIds.itemShip);
                                    payslipActivity.itemMonthLabel = view.findViewById(ViewIds.itemField5);
                                    payslipActivity.itemMonthText = view.findViewById(ViewIds.itemAmount);
                                    payslipActivity.itemNumberLabel = view.findViewById(ViewIds.itemField7);
                                    payslipActivity.itemNumberText = view.findViewById(ViewIds.itemDate);
                                    payslipActivity.itemDownloadLabel = view.findViewById(ViewIds.itemField9);
                                    payslipActivity.downloadIcon = view.findViewById(ViewIds.downloadIcon);

                                    // Cleared for every row drawn, so a document from an earlier
                                    // download is not kept once a new list is shown.
                                    payslipActivity.payslipDocument = null;

                                    // The lambda captures this row's item and the panel, so each
                                    // icon downloads its own payslip whatever rows follow.
                                    payslipActivity.downloadIcon.setOnClickListener(v -> downloadPayslip(item, pdfPanelLayout, v));

                                    //Set all textviews typeface

                                    payslipActivity.itemShipLabel.setTypeface(payslipActivity.typeface);
                                    payslipActivity.itemShipText.setTypeface(payslipActivity.typeface);
                                    payslipActivity.itemYearLabel.setTypeface(payslipActivity.typeface);
                                    payslipActivity.itemYearText.setTypeface(payslipActivity.typeface);
                                    payslipActivity.itemMonthLabel.setTypeface(payslipActivity.typeface);
                                    payslipActivity.itemMonthText.setTypeface(payslipActivity.typeface);
                                    payslipActivity.itemNumberLabel.setTypeface(payslipActivity.typeface);
                                    payslipActivity.itemNumberText.setTypeface(payslipActivity.typeface);
                                    payslipActivity.itemDownloadLabel.setTypeface(payslipActivity.typeface);

                                    // Each field is set only when present and non-empty; otherwise
                                    // the view keeps whatever text the layout defines.
                                    if (item.getShip() != null && !item.getShip().isEmpty()) {
                                        payslipActivity.itemShipText.setText(item.getShip());
                                    }
                                    if (item.getYear() != null && !item.getYear().isEmpty()) {
                                        payslipActivity.itemYearText.setText(item.getYear());
                                    }
                                    if (item.getMonth() != null && !item.getMonth().isEmpty()) {
                                        payslipActivity.itemMonthText.setText(item.getMonth());
                                    }
                                    if (item.getNumber() != null && !item.getNumber().isEmpty()) {
                                        payslipActivity.itemNumberText.setText(item.getNumber());
                                    }

                                    rowLayout.addView(view);
                                    pdfPanelLayout.addView(rowLayout);

                                }
                            }
                        } else {
                            pdfPanelLayout.removeAllViews();
                        }



                    } else {
                        // A successful reply with no results just empties the panel, with no
                        // message.
                        ViewGroup pdfPanelLayout = payslipActivity.findViewById(ViewIds.pdfPanelLayout);
                        pdfPanelLayout.removeAllViews();
                    }
                } else {
                    // A non-zero code empties the panel and shows the code with the server
                    // message, or "1008 - System Error" when no message came. For example, code 5
                    // with message "No data" shows "5 - No data".
                    ViewGroup pdfPanelLayout = payslipActivity.findViewById(ViewIds.pdfPanelLayout);
                    pdfPanelLayout.removeAllViews();
                    new AppHelper().showInfoDialog(payslipActivity, "Error", (payslipResponse.getMessage() != null) ? payslipResponse.getCode() + " - " + payslipResponse.getMessage() : "1008 - System Error");
                }
            } else {
                ViewGroup pdfPanelLayout = payslipActivity.findViewById(ViewIds.pdfPanelLayout);
                pdfPanelLayout.removeAllViews();
                new AppHelper().showInfoDialog(payslipActivity, "Error", "1008 - System Error");
            }
        } else {
            //request errors
            int statusCode = response.code();
            // handle request errors yourself
            if (statusCode >= 400 && statusCode < 500) {
                // For non-2xx replies the panel keeps its previous rows and only a dialog appears:
                // 1004 for 4xx, 1008 for 5xx.
                new AppHelper().showInfoDialog(payslipActivity, "Error", "1004 (" + statusCode + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
            } else if (statusCode >= 500 && statusCode < 600) {
                //500-599
                new AppHelper().showInfoDialog(payslipActivity, "Error", "1008 (" + statusCode + ") - " + "Response timeout.\nPlease check your network connection and try again");
            } else {
                new AppHelper().showInfoDialog(payslipActivity, "Error", "1008 - System Error");
            }
        }
    }

    /**
     * Replaces the current progress dialog with a new non-cancelable one, then requests mode "4"
     * for the row's payslip key. PayslipDownloadCallback dismisses that dialog when the reply
     * arrives.
     */
    private void downloadPayslip(PayslipResult item, ViewGroup pdfPanelLayout, View view) {
        if(payslipActivity.progressDialog != null)
            payslipActivity.progressDialog.cancel();

        payslipActivity.progressDialog = new ProgressDialog(payslipActivity);
        payslipActivity.progressDialog.setMessage(payslipActivity.getString(StringIds.intro));
        payslipActivity.progressDialog.setIndeterminate(true);
        payslipActivity.progressDialog.setCancelable(false);
        payslipActivity.progressDialog.show();

        HashMap<String, String> headers = AppHelper.buildHeaders(payslipActivity.getApplicationContext(), false, true);
        ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
        // The payslip key goes as the last argument, with the ship and year arguments left empty.
        Call<WsPayslipResponse> downloadCall = apiService.p4eoPayslip(AppHelper.getEmployeeId(payslipActivity.getApplicationContext()), "4", "", "", item.getPkPaySlip());
        downloadCall.enqueue(new PayslipDownloadCallback(this, pdfPanelLayout, item));

    }

    /**
     * The activity's progressDialog must be set before any reply arrives, because both onResponse
     * and onFailure dismiss it without a null check.
     */
    PayslipListCallback(PayslipActivity activity) {
        payslipActivity = activity;
    }
}
