/*
 * Loads a list of resources from the web service and lists them, one row each, and lets the user
 * fetch a resource's PDF over HTTPS into the app's private files directory, then open it in
 * PdfActivity. onCreateView shows a blocking progress dialog and starts an asynchronous Retrofit
 * call whose callback builds the rows or shows an error. The download button either starts a
 * PdfDownloadTask or first asks for storage permission, which then resumes the download from
 * onRequestPermissionsResult. The list load and the download task share one progress-dialog field.
 * The url, filesPath and fileName fields carry the pending download across the permission prompt.
 */
package app.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import lannero.mscp4e.activities.PdfActivity;
import lannero.mscp4e.activities.PreloginActivity;
import lannero.mscp4e.models.ResourcesInfo;
import lannero.mscp4e.models.ResourcesResponse;
import lannero.mscp4e.models.WsResourcesResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;
import lannero.mscp4e.ws.TLSSocketFactory;

import app.R;
import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every view is built in code inside the Retrofit callback, so the table stays empty until the
 * response arrives.
 */
public class ResourcesFragment2 extends Fragment {

    /**
     * The one dialog reference used both by the list load and by each download task. Whichever
     * shows a dialog last replaces the reference, so earlier dialogs are cancelled before it is
     * overwritten.
     */
    ProgressDialog mProgressDialog;
    Typeface font;

    /**
     * Set on each download click and read back in onRequestPermissionsResult, so the download that
     * resumes after the permission prompt is the one from the most recent click.
     */
    String url;
    String filesPath;
    String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Declared final so the Retrofit callback below can add rows to this same root view after
        // onCreateView has returned it.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.programma, container, false);


        font = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        // onCreateView can run again on the same fragment instance, so a dialog left over from an
        // earlier run is cancelled before the field is replaced.
        if (mProgressDialog != null)
            mProgressDialog.cancel();

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        ApiService apiService =
                ServiceGenerator.createService(
                        ApiService.class,
                        AppHelper.buildHeaders(getActivity().getApplicationContext(), false, true));

        // enqueue runs the request off the main thread and delivers onResponse or onFailure back
        // on it, which is why the callbacks can touch views directly.
        Call<WsResourcesResponse> call = apiService.p4eoResources("1");

        call.enqueue(new Callback<WsResourcesResponse>() {

            @Override
            public void onResponse(Call<WsResourcesResponse> call, Response<WsResourcesResponse> response) {
                // A screen left or rotated meanwhile took its views and dialog with it.
                if (getActivity() == null) {
                    return;
                }
                // Dismissed before any branch below, so the dialog closes whether the response
                // succeeds, returns an error code or has no body.
                mProgressDialog.dismiss();
                if (response != null) {
                    WsResourcesResponse wsResourcesResponse = response.body();
                    if (wsResourcesResponse != null) {
                        ResourcesResponse resourcesResponse = wsResourcesResponse.getResponse();
                        if (resourcesResponse != null) {
                            // Code 0 is the success path. Code 1000 logs the user out, and any
                            // other code is shown to the user as an error.
                            if (resourcesResponse.getCode() == 0) {
                                ViewGroup resourcesTable = rootView.findViewById(R.id.programma_table);
                                ArrayList<ResourcesInfo> resultsList = resourcesResponse.getResult();

                                // A null or empty result leaves the table empty, with no message
                                // to the user.
                                if (resultsList != null && !resultsList.isEmpty()) {
                                    for (int i = 0; i < resourcesResponse.getResult().size(); i++) {

                                        ResourcesInfo resource = resultsList.get(i);
                                        // Null entries are skipped, so rows can be fewer than list
                                        // entries.
                                        if (resource != null) {
                                            // With a null parent, the item root loses its XML
                                            // layout_ attributes, so each item is wrapped in a row
                                            // that sets full width and wrap-content height itself.
                                            View itemView = inflater.inflate(R.layout.resource_table_item, null);
                                            LinearLayout rowLayout = new LinearLayout(getActivity());
                                            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                                            TextView descriptionLabel = itemView.findViewById(R.id.hce_resource_numb_id1);
                                            TextView descriptionText = itemView.findViewById(R.id.hce_resource_numb_id2);
                                            ImageView onBoardIcon = itemView.findViewById(R.id.hce_img_close_info_id);

                                            // An onBoard value other than 0 or 1 loads no image,
                                            // and the icon keeps whatever the layout defines.
                                            if (resource.getOnBoard() == 0) {
                                                Picasso.with(itemView.getContext())
                                                        .load(R.drawable.calendar_blue)
                                                        .into(onBoardIcon);
                                            } else if (resource.getOnBoard() == 1) {
                                                Picasso.with(itemView.getContext())
                                                        .load(R.drawable.beach_blue)
                                                        .into(onBoardIcon);
                                            }

                                            TextView nameLabel = itemView.findViewById(R.id.hce_resource_sub_title_id1);

                                            TextView nameText = itemView.findViewById(R.id.hce_resource_sub_text_id1);

                                            ImageButton downloadButton = itemView.findViewById(R.id.hce_view_download_white_id);

                                            descriptionLabel.setTypeface(font);
                                            nameLabel.setTypeface(font);
                                            nameText.setTypeface(font);
                                            descriptionText.setTypeface(font);


                                            // A null description or name shows as "--" instead of
                                            // an empty cell.
                                            descriptionText.setText(resource.getDescription() != null ? resource.getDescription() : "--");
                                            nameText.setText(resource.getName() != null ? resource.getName() : "--");

                                            downloadButton.setOnClickListener(view -> {

                                                // The fields are stored before the permission check
                                                // so that the request path has them once the user
                                                // answers.
                                                url = resource.getUrl();
                                                File outputDir = getActivity().getApplicationContext().getFilesDir();
                                                if(!outputDir.exists()){
                                                    outputDir.mkdirs();
                                                }
                                                filesPath = outputDir.getAbsolutePath() + File.separator;
                                                // Every download uses this same name, and the output
                                                // stream truncates the file, so each download
                                                // replaces the file from the previous one.
                                                fileName = "resource_file.pdf";

                                                // Request code 1010 must match the check in
                                                // onRequestPermissionsResult, or the granted
                                                // download never starts.
                                                if (AppHelper.shouldAskStoragePermission(getActivity())) {
                                                    // the download resumes in onRequestPermissionsResult
                                                    requestPermissions(new String[]{
                                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                            Manifest.permission.READ_EXTERNAL_STORAGE}, 1010);
                                                } else {
                                                    PdfDownloadTask pdfDownloadAsyncTask = new PdfDownloadTask(resource.getUrl(), fileName, filesPath);
                                                    pdfDownloadAsyncTask.execute();
                                                }
                                            });

                                            Picasso.with(itemView.getContext()).load(R.drawable.pdf).into(downloadButton);

                                            rowLayout.addView(itemView);
                                            resourcesTable.addView(rowLayout);
                                        }
                                    }
                                }
                            } else if (resourcesResponse.getCode() == 1000) {
                                // Code 1000 clears the stored token and returns to
                                // PreloginActivity, passing the server message as view_error. The
                                // host activity is finished so it cannot be reached with Back.
                                AppHelper.clearUserToken(getActivity().getApplicationContext());
                                Intent intent = new Intent(getActivity().getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", resourcesResponse.getMessage());
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                // With a message, the dialog shows code and message, so code 7
                                // with message "x" reads "7 - x". With a null message, it falls
                                // back to "1008 - System Error".
                                new AppHelper().showInfoDialog(getActivity(),
                                        "Error",
                                        resourcesResponse.getMessage() != null
                                                ? resourcesResponse.getCode()
                                                + " - "
                                                + resourcesResponse.getMessage()
                                                : "1008 - System Error");
                            }
                        } else {
                            // A body that parsed but carries no inner response gets the generic
                            // system error.
                            new AppHelper().showInfoDialog(getActivity(),
                                    "Error",
                                    "1008 - System Error");
                        }
                    } else {
                        // Retrofit leaves the body null for a non-2xx status, so the HTTP status
                        // picks the text. A 404 shows "1004 (404) - Connection timeout…", a 503
                        // shows "1008 (503) - Response timeout…", and anything else gets the
                        // generic error.
                        int statusCode = response.code();
                        if (statusCode >= 400 && statusCode < 500) {
                            new AppHelper().showInfoDialog(getActivity(),
                                    "Error",
                                    "1004"
                                            + " ("
                                            + statusCode + ")"
                                            + " - "
                                            + "Connection timeout. \nPlease check your network connection and try again.");
                        } else if (statusCode >= 500 && statusCode < 600) {
                            new AppHelper().showInfoDialog(getActivity(),
                                    "Error",
                                    "1008"
                                            + " ("
                                            + statusCode + ")"
                                            + " - "
                                            + "Response timeout.\nPlease check your network connection and try again");

                        } else {
                            new AppHelper().showInfoDialog(getActivity(),
                                    "Error",
                                    "1008 - System Error");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WsResourcesResponse> call, Throwable t) {
                // Reached when no HTTP response could be read at all, for example on a network or
                // parsing failure.
                if (getActivity() == null) {
                    return;
                }
                mProgressDialog.dismiss();
                call.cancel();
                new AppHelper().showInfoDialog(getActivity(),
                        "Error",
                        "1004"
                                + " - "
                                + "Service unreachable");
            }

        });

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. That is WRITE_EXTERNAL_STORAGE, since it is listed
        // first in the request, so a denied write permission starts no download even if read was
        // granted.
        if (requestCode == 1010
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new PdfDownloadTask(url, fileName, filesPath).execute();
        }
    }

    /**
     * The download runs on a background thread, and the dialog and result handling run on the main
     * thread. The inner fileName doubles as a success flag: fetchToFile sets it to null on any
     * failure, and onPostExecute branches on that.
     */
    private class PdfDownloadTask extends AsyncTask<String, Void, Void> {

        private final String url;
        private final String directory;
        private String fileName;
        private File file;

        /**
         * Kept as a field so onPostExecute can read the HTTP status after a failure and disconnect
         * afterwards.
         */
        private HttpsURLConnection urlConnection;


        public PdfDownloadTask(String url, String fileName, String directory) {
            this.url = url;
            this.fileName = fileName;
            this.directory = directory;
        }

        @Override
        protected Void doInBackground(String... url) {
            File directoryF = new File(directory);
            if (!directoryF.exists()) {
                directoryF.mkdirs();
            }
            file = new File(directoryF, fileName);

            try {
                // createNewFile returns false without error when the file already exists. The
                // FileOutputStream in fetchToFile truncates it either way.
                file.createNewFile();
                fetchToFile(this.url, file);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                new AppHelper().showInfoDialog(getActivity(),
                        "Error",
                        "1008 - System Error");
            }
            return null;
        }

        /**
         * Swallows every failure instead of rethrowing, so doInBackground's catch only sees errors
         * raised by createNewFile or mkdirs. The caller learns of a fetch failure only through the
         * nulled fileName.
         */
        public void fetchToFile(String url, File file) {
            try {
                // A non-https URL makes this cast throw ClassCastException before the field is
                // assigned. That lands in the generic catch, and onPostExecute, finding no
                // connection, shows "1008 - System Error".
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                urlConnection.setSSLSocketFactory(new TLSSocketFactory());
                urlConnection.connect();
                // Try-with-resources closes both streams even when a read or write throws, before
                // the outer catches run.
                try (InputStream inputStream = urlConnection.getInputStream();
                     FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                    // A 1 MiB buffer is 1,048,576 bytes per read at most. The loop ends when read
                    // returns -1 at end of stream.
                    byte[] buffer = new byte[1024 * 1024];
                    int bufferLength = 0;

                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                }

            } catch (FileNotFoundException e) {
                // HttpURLConnection throws this from getInputStream for error statuses such as
                // 404. The status is still read later in onPostExecute through getResponseCode.
                Log.d("ERRORE_FNF", e.toString());
                fileName = null;
            } catch (MalformedURLException e) {
                Log.d("ERRORE_MUE", e.toString());
                fileName = null;
            } catch (IOException e) {
                Log.d("ERRORE_IOE", e.toString());
                fileName = null;
            } catch (Exception e) {
                // Catches any other runtime error, such as the cast failure above, with no log
                // entry.
                fileName = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the download. It replaces the shared dialog
            // reference, so a dialog still open from the list load is cancelled first.
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
            }

            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A screen left or rotated meanwhile took its dialog with it.
            if (getActivity() == null) {
                return;
            }
            // A non-null fileName means fetchToFile finished without an exception. The file must
            // still be a readable regular file before PdfActivity gets its absolute path.
            if (fileName != null) {
                File downloadedFile = new File(file.getAbsolutePath());
                if (!fileName.isEmpty() && downloadedFile.isFile() && downloadedFile.canRead()) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), PdfActivity.class);
                    intent.putExtra("fileName", file.getAbsolutePath());
                    startActivity(intent);
                } else {
                    new AppHelper().showInfoDialog(getActivity(), "Error", "1008 - System Error");
                }
            } else {
                // A null connection means the failure came before openConnection returned a usable
                // object, so there is no status to report.
                if (urlConnection != null) {
                    try {
                        // Returns the status already received with the failed request, so a 404
                        // yields "1004 (404) - …" and a 502 yields "1008 (502) - …".
                        int code = urlConnection.getResponseCode();
                        if (code >= 400 && code < 500) {
                            new AppHelper().showInfoDialog(getActivity(),
                                    "Error",
                                    "1004" + " (" + code + ")" + " - " + "Connection timeout. \nPlease check your network connection and try again.");
                        } else if (code >= 500 && code < 600) {
                            new AppHelper().showInfoDialog(getActivity(),
                                    "Error",
                                    "1008"
                                            + " ("
                                            + code + ")"
                                            + " - "
                                            + "Response timeout.\nPlease check your network connection and try again");

                        } else {
                            new AppHelper().showInfoDialog(getActivity(),
                                    "Error",
                                    "1008 - System Error");
                        }
                    } catch (IOException e) {
                        new AppHelper().showInfoDialog(getActivity(),
                                "Error",
                                "1008 - System Error");
                    }
                } else {
                    new AppHelper().showInfoDialog(getActivity(),
                            "Error",
                            "1008 - System Error");
                }
            }
            // Disconnects only after the status above has been read, because getResponseCode needs
            // the open connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Reached on every other path, so the dialog shown in onPreExecute always closes.
            mProgressDialog.dismiss();
        }

    }
}
