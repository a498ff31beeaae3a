/*
 * Shows the signed-in user's account page and loads its data from a web service. onCreateView
 * inflates the layout, loads the font and wires the four help icons to showMessageDialog and the
 * two password buttons to activities started for a result. onActivityCreated shows a progress
 * dialog that cannot be cancelled, then calls loadAccountData, whose callback fills the employee
 * id and username, or handles an error code. onActivityResult shows a dialog for a message
 * returned by either password screen, and its buttons sign the user out to the pre-login screen.
 * Every dialog goes into the one messageDialog field, and each new dialog cancels the previous
 * one.
 */
package app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.LayoutIds;
import res.LayoutInflaterProvider;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Iterator;

import callbacks.BitmapCallback;

import lannero.mscp4e.activities.PreloginActivity;
import lannero.mscp4e.activities.ResetPasswordActivity;
import lannero.mscp4e.activities.ResetPasswordDispatcherActivity;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountFragment extends Fragment {

    /**
     * loadAccountData adds one to this for each entry of the "Account" array, so two entries take
     * it from 1234 to 1236.
     */
    int nextViewId = 1234;

    ImageView photoIcon;
    ImageView informationIcon;
    ImageView detailIcon;
    ImageView passwordIcon;

    RelativeLayout mainLayout;
    RelativeLayout panelLayout;
    /**
     * Set in onAttach by casting the host activity, so the host must implement BitmapCallback.
     */
    BitmapCallback listener;
    Button changePasswordButton;

    Button forgotPasswordButton;
    /**
     * Written to the saved instance state under "photo" and read back from it in
     * onViewStateRestored.
     */
    Bitmap photo;
    /**
     * Loaded in onCreateView. loadAccountData uses it for the filled-in fields (bold) and for
     * every text view in the account container (regular).
     */
    Typeface typeface;
    ProgressDialog progressDialog;
    /**
     * Holds whichever dialog is showing, either a help message or a password-result message. The
     * dismiss handlers act on this field, and they are only attached to views inside the dialog it
     * holds.
     */
    AlertDialog messageDialog;

    /**
     * Close-icon handler of the password-result dialog: it dismisses the dialog, clears the stored
     * user token and opens the pre-login screen.
     */
    private void goToPrelogin(View v) {
        messageDialog.dismiss();
        AppHelper.clearUserToken(getActivity().getApplicationContext());
        startActivity(new Intent(getActivity().getApplicationContext(), PreloginActivity.class));
    }

    /**
     * OK-button handler of the same dialog. It does the same three steps as goToPrelogin and,
     * unlike the code "1000" path, does not finish the activity.
     */
    private void returnToPrelogin(View v){
        messageDialog.dismiss();
        AppHelper.clearUserToken(getActivity().getApplicationContext());
        startActivity(new Intent(getActivity().getApplicationContext(), PreloginActivity.class));

    }

    /**
     * Each help icon shows its own string resource in the shared message dialog.
     */
    private void showInformationHelp(View v){
        showMessageDialog(getString(StringIds.info_account_information));
    }

    private void showPhotoHelp(View v){
        showMessageDialog(getString(StringIds.info_account_photo));
    }

    private void showDetailHelp(View v){
        showMessageDialog(getString(StringIds.info_account_detail));
    }

    private void showPasswordHelp(View v){
        showMessageDialog(getString(StringIds.info_account_password));
    }

    /**
     * Request code 1010 and the "change_pwd" operation are what onActivityResult matches to show
     * the returned message.
     */
    private void onChangePasswordClick(View v){
        Intent intent = new Intent(getActivity().getApplicationContext(), ResetPasswordActivity.class);
        intent.putExtra("reset_ops","change_pwd");
        startActivityForResult(intent,1010);
    }

    /**
     * Same flow as the change-password button, but with request code 1011 and the "forgot_pwd"
     * operation.
     */
    private void onForgotPasswordClick(View v){
        Intent intent = new Intent(getActivity().getApplicationContext(), ResetPasswordDispatcherActivity.class);
        intent.putExtra("reset_ops","forgot_pwd");
        startActivityForResult(intent,1011);
    }

    /**
     * Close-icon handler of the help dialog. It only dismisses, so the user stays on this page.
     */
    private void onCloseClick(View v){
        messageDialog.dismiss();
    }

    /**
     * OK-button handler of the help dialog, with the same effect as the close icon.
     */
    private void onCloseDialogClick(View v){
        messageDialog.dismiss();
    }

    /**
     * Starts an asynchronous request and returns at once. getView() must be non-null and
     * progressDialog must be set before this call. onActivityCreated meets both, and both
     * callbacks dismiss progressDialog unless the fragment has been detached meanwhile.
     */
    public void loadAccountData(){
        // The headers come from AppHelper using the application context, and the employee id for
        // the request is read from AppHelper too.
        ApiService service = ServiceGenerator.createService(ApiService.class,AppHelper.buildHeaders(getActivity().getApplicationContext(),false,true));
        Call<ResponseBody> responseBodyCall = service.p4eoPersonalData(AppHelper.getEmployeeId(getActivity().getApplicationContext()),"6");

        // enqueue returns at once, so the typeface loop below runs before either callback.
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The page was left (rotated or closed) while the call ran: nothing to show it on.
                if (getActivity() == null) return;
                // Cancels the failed call, then closes the loading dialog so the screen is usable
                // before the error dialog appears.
                call.cancel();
                progressDialog.dismiss();
                new AppHelper().showInfoDialog(getActivity(), "Error", "1004 - Service unreachable");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (getActivity() == null) return;
                // The progress dialog is dismissed before parsing, so it is closed on every path,
                // including the catch block.
                String result = AppHelper.readResponseBody(response.body());
                progressDialog.dismiss();
                String code;
                String message;

                try {
                    // Expected shape: {"Response":{"Code":"0","Account":[{"<type>":[{"MSC
                    // iD":…,"USERNAME":…}]}]}}. With org.json, a missing key or a wrong type
                    // throws JSONException, which the catch below turns into a status-based
                    // message.
                    JSONObject body = new JSONObject(result);
                    JSONObject object = body.getJSONObject("Response");
                    if (object != null){
                        code = object.getString("Code");
                        if (code != null && !code.isEmpty()){
                            // Only code "0" fills the fields; any other code reads "Message" and
                            // takes the error branch.
                            if (code.equals("0")){
                                JSONArray data = object.getJSONArray("Account");
                                if (data != null && data.length() > 0){
                                    for (int ii = 0; ii < data.length(); ii++){
                                        JSONObject entry = data.getJSONObject(ii);
                                        if (entry != null){
                                            Iterator<String> keys = entry.keys();
                                            // Only the first key of each account entry is read
                                            if (keys.hasNext()){
                                                String type = keys.next();
                                                JSONArray list = entry.getJSONArray(type);
                                                if (list.length() > 0) {
                                                    for (int jj = 0; jj < list.length(); jj++) {
                                                        JSONObject inner = list.getJSONObject(jj);
                                                        if (inner != null){
                                                            Iterator<String> innerKeys = inner.keys();
                                                            while(innerKeys.hasNext()){
                                                                String key = innerKeys.next();
                                                                // A JSON null turns into the string "null" here and
                                                                // is skipped, so that field keeps the text from its
                                                                // layout instead of showing "--".
                                                                String value = inner.get(key).toString();
                                                                String retValue = "--";

                                                                if (value == null || value.equals("null"))
                                                                    continue;

                                                                TextView txtItem;

                                                                // Keys are matched exactly, including case and
                                                                // spaces. "EMPLOYEE PIN" is deliberately shown
                                                                // nowhere, and any other key is ignored.
                                                                switch (key){
                                                                    case "MSC iD":
                                                                        txtItem = getView().findViewById(ViewIds.txtEmployeeId);
                                                                        // If the value were missing, "--" would be shown; a
                                                                        // present value replaces it with its string form.
                                                                        if (inner.get(key) != null && !inner.get(key).equals("null"))
                                                                            retValue = inner.get(key).toString();

                                                                        txtItem.setText(retValue);
                                                                        txtItem.setTypeface(typeface, Typeface.BOLD);
                                                                        break;
                                                                    case "EMPLOYEE PIN":
                                                                        break;
                                                                    case "USERNAME":
                                                                        txtItem = getView().findViewById(ViewIds.txtUsername);
                                                                        if (inner.get(key) != null && !inner.get(key).equals("null"))
                                                                            retValue = inner.get(key).toString();

                                                                        txtItem.setText(retValue);
                                                                        txtItem.setTypeface(typeface, Typeface.BOLD);
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // This step runs once per account entry, even when the
                                        // entry held no usable key.
                                        nextViewId += 1;
                                    }
                                }
                            }
                            else {
                                // getString throws if "Message" is absent, which sends this path
                                // to the catch block.
                                message = object.getString("Message");
                                // Code "1000" signs the user out. It clears the token, passes the
                                // server message to the pre-login screen as "view_error", and
                                // finishes this activity so Back does not return here.
                                if (code.equals("1000")) {
                                    AppHelper.clearUserToken(getActivity().getApplicationContext());
                                    Intent intent = new Intent(getActivity().getApplicationContext(), PreloginActivity.class);
                                    intent.putExtra("view_error", message);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                else {
                                    // Other codes show "code - message", for example code "42"
                                    // with message "Bad" gives "42 - Bad". An empty message falls
                                    // back to a fixed system-error text.
                                    if (message != null && !message.isEmpty()) {
                                        new AppHelper().showInfoDialog(getActivity(), "Error", code + " - " + message);
                                    } else {
                                        new AppHelper().showInfoDialog(getActivity(), "Error", "1008 - System Error");
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e){
                    // Any parse or lookup failure is reported by HTTP status. For example, 404
                    // gives the first text with "(404)", 503 gives the second with "(503)", and a
                    // 200 with a malformed body gives the generic text.
                    int errorCode = response.code();
                    if (errorCode >= 400 && errorCode < 500) {
                        new AppHelper().showInfoDialog(getActivity(), "Error", "1004 (" + errorCode + ") - Connection timeout. \nPlease check your network connection and try again.");
                    }
                    else if (errorCode >= 500 && errorCode < 600) {
                        new AppHelper().showInfoDialog(getActivity(), "Error", "1008 (" + errorCode + ") - Response timeout.\nPlease check your network connection and try again");
                    }
                    else {
                        new AppHelper().showInfoDialog(getActivity(), "Error", "1008 - System Error");
                    }
                }
            }
        });

        // This runs right after enqueue and before the response arrives, so it styles the layout's
        // own texts, not the values filled in later.
        ArrayList<View> allviews;
        // flattenViews is given the account container, so only views under it receive the regular
        // typeface.
        View rootView = getView().findViewById(ViewIds.lytAccountContainer);
        allviews = AppHelper.flattenViews(rootView);

        for (View v: allviews){
            if (v instanceof TextView){
                ((TextView)v).setTypeface(typeface);
            }

            if (v instanceof  Button){
                ((Button)v).setTypeface(typeface);
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A dialog left from an earlier call is cancelled before the field is replaced, so it does
        // not stay on screen with no reference to it.
        if (progressDialog != null)
            progressDialog.cancel();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so the page is blocked until one of the loadAccountData
        // callbacks dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // By this point onCreateView has run, so getView() is available, and the progress dialog
        // is already shown, as loadAccountData requires.
        loadAccountData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result from one of the two password screens is handled. An absent or empty
        // "message" extra shows nothing.
        if ((requestCode == 1010 || requestCode == 1011) && resultCode == Activity.RESULT_OK){
            String message = data.getStringExtra("message");
            if (message != null && !message.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // From API 26 the fragment's own inflater is used; on earlier versions
                // LayoutInflaterProvider creates one from the activity.
                LayoutInflater mInflater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? this.getLayoutInflater() :
                        new LayoutInflaterProvider(this.getActivity()).createInflater();

                // The dialog cannot be cancelled, so the user can only leave it through the close
                // icon or OK, and both sign out to the pre-login screen.
                builder.setCancelable(false);
                View dlgView = mInflater.inflate(LayoutIds.activity_message_dialog, null);
                TextView txtTitle = dlgView.findViewById(ViewIds.titleTextView);
                txtTitle.setText("Pelago");

                TextView txtMessage = dlgView.findViewById(ViewIds.messageTextView);
                txtMessage.setText(message);

                ImageView imgClose = dlgView.findViewById(ViewIds.closeImageView);
                imgClose.setOnClickListener(v -> goToPrelogin(v));

                Button mButton = dlgView.findViewById(ViewIds.okButton);
                mButton.setText(android.R.string.ok);

                ToolbarHelper.applyDialogStyle(dlgView, getActivity().getApplicationContext());

                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        returnToPrelogin(v);
                    }
                });

                builder.setView(dlgView);
                // Replaces any help or result dialog still open, keeping a single dialog in the
                // shared field.
                if (messageDialog != null)
                    messageDialog.cancel();

                messageDialog = builder.create();
                messageDialog.show();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement BitmapCallback fails here at attach time with a
            // ClassCastException carrying a readable message.
            listener = (BitmapCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity + " must implement ProfileManagmentInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup) inflater.inflate(LayoutIds.fragment_account, container, false);
        // The font is read from assets each time the view is created, before any code that applies
        // it.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        root.findViewById(ViewIds.lytAccountWidgetContainer);
        mainLayout = root.findViewById(ViewIds.lytAccountContainer);
        panelLayout = root.findViewById(ViewIds.lytAccountPanel);
        photoIcon = root.findViewById(ViewIds.imgInfoAccountPhoto);
        informationIcon = root.findViewById(ViewIds.imgInfoAccountInformation);
        // Each help icon's handler only picks the string; showMessageDialog builds the dialog.
        informationIcon.setOnClickListener(v -> showInformationHelp(v));
        photoIcon.setOnClickListener(v -> showPhotoHelp(v));

        detailIcon = root.findViewById(ViewIds.imgInfoAccountDetail);
        passwordIcon = root.findViewById(ViewIds.imgInfoAccountPassword);
        detailIcon.setOnClickListener(v -> showDetailHelp(v));
        passwordIcon.setOnClickListener(v -> showPasswordHelp(v));

        changePasswordButton = root.findViewById(ViewIds.btnChangePassword);
        forgotPasswordButton = root.findViewById(ViewIds.btnForgotPassword);

        // The handlers start the password activities for a result, and onActivityResult handles
        // the reply.
        changePasswordButton.setOnClickListener(v -> onChangePasswordClick(v));
        forgotPasswordButton.setOnClickListener(v -> onForgotPasswordClick(v));

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The bitmap travels as a Parcelable in the saved state so it survives a restart.
        savedInstanceState.putParcelable("photo", photo);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // On a first creation the bundle is null, so photo keeps its current value.
            photo = savedInstanceState.getParcelable("photo");
        }
    }

    /**
     * Builds the shared custom dialog with the given text. The close icon and OK both only dismiss
     * it, and any dialog already open is cancelled first.
     */
    public void showMessageDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater mInflater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? this.getLayoutInflater() :
                new LayoutInflaterProvider(this.getActivity()).createInflater();

        View dlgView = mInflater.inflate(LayoutIds.activity_message_dialog, null);
        TextView txtTitle = dlgView.findViewById(ViewIds.titleTextView);
        txtTitle.setText("Pelago");

        TextView txtMessage = dlgView.findViewById(ViewIds.messageTextView);
        txtMessage.setText(message);

        ImageView imgClose = dlgView.findViewById(ViewIds.closeImageView);
        imgClose.setOnClickListener(v -> onCloseClick(v));

        Button mButton = dlgView.findViewById(ViewIds.okButton);
        mButton.setText(android.R.string.ok);

        // Styling is applied to the inflated view before it is set on the builder, so the dialog
        // is shown already styled.
        ToolbarHelper.applyDialogStyle(dlgView, getActivity().getApplicationContext());

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseDialogClick(v);
            }
        });

        builder.setView(dlgView);
        if (messageDialog != null)
            messageDialog.cancel();

        // create() is called only after setView, so the new dialog holds this view, and the field
        // then points at it for the dismiss handlers.
        messageDialog = builder.create();
        messageDialog.show();
    }
}
