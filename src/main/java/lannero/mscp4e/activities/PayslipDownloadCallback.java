/*
 * Handles the mode "4" reply requested from a result row's download icon: it dismisses the
 * activity's progress dialog, clears the result panel and takes the document from the first
 * result. The document, the files folder path and a file name built from the clicked row's number
 * are stored on PayslipActivity. The document is then saved at once or, when storage permission
 * must be asked first, saved later by PayslipActivity.onRequestPermissionsResult under request
 * code 1010.
 */
package lannero.mscp4e.activities;

import android.util.Log;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import java.io.File;

import lannero.mscp4e.models.PayslipResponse;
import lannero.mscp4e.models.PayslipResult;
import lannero.mscp4e.models.WsPayslipResponse;

import app.util.AppHelper;
import app.util.FileHelper;
import app.util.PermissionCodes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PayslipDownloadCallback implements Callback<WsPayslipResponse> {

    final PayslipListCallback listCallback;
    final ViewGroup pdfPanelLayout;
    /**
     * The row that was clicked; only its number is used here, to name the saved file.
     */
    final PayslipResult result;

    PayslipDownloadCallback(PayslipListCallback callback, ViewGroup viewGroup, PayslipResult payslipResult) {
        listCallback = callback;
        pdfPanelLayout = viewGroup;
        result = payslipResult;
    }

    @Override
    public void onFailure(Call<WsPayslipResponse> call, Throwable t) {
        call.cancel();
        listCallback.payslipActivity.progressDialog.dismiss();
        new AppHelper().showInfoDialog(listCallback.payslipActivity, "Error", "1004 - Service unreachable");
    }

    @Override
    public void onResponse(Call<WsPayslipResponse> call, Response<WsPayslipResponse> response) {

        listCallback.payslipActivity.progressDialog.dismiss();

        // Any reply clears the search rows, so a further download needs a new search.
        pdfPanelLayout.removeAllViews();

        WsPayslipResponse body = response.body();
        if (body != null) {
            PayslipResponse payslipResponse = body.getResponse();
            if (payslipResponse != null) {
                if (payslipResponse.getCode() == 0) {
                    if (payslipResponse.getResult() != null && !payslipResponse.getResult().isEmpty()) {


                        // Only the first result is read; any further entries are ignored.
                        listCallback.payslipActivity.payslipDocument = ((PayslipResult) payslipResponse.getResult().get(0)).getDocument();

                        File filesDir = listCallback.payslipActivity.getApplicationContext().getFilesDir();

                        if (!filesDir.exists()) {
                            filesDir.mkdirs();
                        }

                        listCallback.payslipActivity.filesDirPath = filesDir.getAbsolutePath()+File.separator;
                        Log.d("FILES_DIR", listCallback.payslipActivity.filesDirPath);
                        // For a row numbered "123" the file is named "payslip_123.pdf"; a null
                        // number gives "payslip_null.pdf".
                        listCallback.payslipActivity.pdfFileName = "payslip_"+ result.getNumber()+".pdf";

                        //Check if user has allowed storage permission
                        if (AppHelper.shouldAskStoragePermission(listCallback.payslipActivity)) {
                            // The save is deferred: the fields set above carry it to
                            // PayslipActivity.onRequestPermissionsResult, which checks for the
                            // same 1010 code.
                            ActivityCompat.requestPermissions(listCallback.payslipActivity,
                                    PermissionCodes.STORAGE_PERMISSIONS,
                                    1010);
                        } else {
                            FileHelper.saveDocument(listCallback.payslipActivity, filesDir.getAbsolutePath(), listCallback.payslipActivity.pdfFileName, listCallback.payslipActivity.payslipDocument, true);

                        }

                    } else {
                        new AppHelper().showInfoDialog(listCallback.payslipActivity, "Error", "1008 - System Error");
                    }
                } else {
                    new AppHelper().showInfoDialog(listCallback.payslipActivity, "Error", (payslipResponse.getMessage() != null) ? payslipResponse.getCode() + " - " + payslipResponse.getMessage() : "1008 - System Error");
                }
            } else {
                new AppHelper().showInfoDialog(listCallback.payslipActivity, "Error", "1008 - System Error");
            }
        } else {
            // Here a missing body always reports "Service unreachable", without looking at the
            // status code.
            new AppHelper().showInfoDialog(listCallback.payslipActivity, "Error", "1004 - Service unreachable");
        }

    }
}
