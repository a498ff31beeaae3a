package app.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.util.AppHelper;

import callbacks.SectionCallback;

import java.util.HashMap;
import java.util.Iterator;

import lannero.mscp4e.activities.EditPersonalDataActivity;
import lannero.mscp4e.activities.PreloginActivity;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that, on each resume, fetches the employee's personal-data sections over Retrofit and
 * builds them in code inside contentLayout. Each section becomes a title, an optional update
 * button and a table of label/value rows. The sections are chained one under another with
 * RelativeLayout BELOW rules that point at ids handed out from viewIdCounter. The progress dialog
 * and the pending call are shared between loads, so a new load first cancels the old ones. The
 * update buttons open the edit screen, and returning from it resumes this fragment, which triggers
 * a reload.
 */
public class PersonalDataFragment2 extends Fragment {

    /**
     * Host activity, cast in onAttach; it is held but not read anywhere in this class.
     */
    SectionCallback listener;
    /**
     * Modal spinner for the current load; loadPersonalData cancels any previous one before
     * creating a replacement, and the callbacks dismiss it.
     */
    ProgressDialog progressDialog;
    // the load under way, dropped when a new one starts so that the sections come once
    Call personalDataCall;
    /**
     * Container every section is added to; it is set in onCreateView, so loadPersonalData only
     * works after the view exists, which onResume ensures.
     */
    RelativeLayout contentLayout;
    /**
     * Font read from assets when the view is created and applied to every generated title, label,
     * value and button.
     */
    Typeface typeface;

    // Ids assigned to generated views so they can be positioned relative to each other
    int viewIdCounter = 1234;

    public PersonalDataFragment2() {
    }


    /**
     * A host that does not implement SectionCallback fails here at attach time, with a message
     * naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SectionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity
                    + " must implement editPersonalDataInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        ViewGroup parentView = (ViewGroup) inflater.inflate(LayoutIds.fragment_personal_data, container, false);
        contentLayout = parentView.findViewById(ViewIds.contentLayout);
        // createFromAsset throws at runtime if the font file is absent from the app's assets.
        typeface = Typeface.createFromAsset(getActivity().getAssets(),"OpenSans-Regular.ttf");
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running the load on every resume also refreshes the data after the edit screen opened by
        // an update button closes.
        loadPersonalData();
    }

    /**
     * Clears the content, shows the spinner, enqueues the request and returns at once with the
     * null held in mView; all views are built later in onResponse.
     */
    public View loadPersonalData() {
        View mView = null;
        ViewGroup parentViewLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(LayoutIds.fragment_personal_data, null, false);

        HashMap<String, String> headerMap = AppHelper.buildHeaders(getActivity().getApplicationContext(), false, true);

        // Clearing first makes each load replace the earlier sections instead of stacking a second
        // copy under them.
        contentLayout.removeAllViews(); //REMOVE PREVIOUS VIEWS

        // A reload started while one is pending would otherwise leave the older spinner on screen
        // with nothing to dismiss it.
        if(progressDialog!=null){
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(StringIds.progressMessage));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the spinner stays up until onResponse or onFailure dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService service = ServiceGenerator.createService(ApiService.class, headerMap);
        String userId = AppHelper.getEmployeeId(getActivity().getApplicationContext());
        String dispatchId = "5";
        // The old call's onFailure then sees isCanceled() and returns early, so it never dismisses
        // the dialog that now belongs to this load.
        if (personalDataCall != null) {
            personalDataCall.cancel();
        }
        Call call = service.p4eoPersonalData(userId, dispatchId);
        personalDataCall = call;
        // Retrofit on Android runs these callbacks on the main thread, which is what lets them add
        // views directly.
        call.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                // The page was left (rotated or closed) while the call ran: nothing to show it on.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                // On a non-2xx status Retrofit's body() is null; any exception raised while
                // reading or parsing falls to the catch below, which picks the message from the
                // HTTP status.
                ResponseBody responseBody = (ResponseBody) response.body();
                String stringResponse = AppHelper.readResponseBody(responseBody);
                try {
                    // getJSONObject throws when the "Response" key is absent, so that case ends in
                    // the catch rather than in the null branch.
                    JSONObject objResponse = new JSONObject(stringResponse)
                            .getJSONObject("Response");
                    if (objResponse == null) {
                        new AppHelper().showInfoDialog(getActivity(), "Error", "1008 - System Error");
                    } else {
                        // Code "0" means success. Any other code is an error, and "1000" sends the
                        // user back to login. An empty code returns without any dialog, leaving
                        // the page blank.
                        String responseCode = objResponse.getString("Code");
                        if (responseCode == null || responseCode.isEmpty()) {
                            return;
                        }
                        if (!responseCode.equals("0")) {
                            String responseMessage = objResponse.getString("Message");
                            // The stored token is cleared, the server message is passed to the
                            // prelogin screen, and this activity is finished so Back does not
                            // return to it.
                            if (responseCode.equals("1000")) { //REDIRECT TO LOGIN
                                AppHelper.clearUserToken(getActivity().getApplicationContext());
                                Intent intent = new Intent(getActivity().getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", responseMessage);
                                startActivity(intent);
                                getActivity().finish();
                                return;
                            }

                            // The dialog reads "code - message", e.g. code 2001 with message "Bad
                            // id" shows "2001 - Bad id"; an empty message falls back to the
                            // generic system error.
                            if (responseMessage != null && !responseMessage.isEmpty()) {
                                new AppHelper().showInfoDialog(getActivity(), "Error", responseCode + " - " + responseMessage);
                            } else {
                                new AppHelper().showInfoDialog(getActivity(), "Error", "1008 - System Error");
                            }
                            return;
                        }

                        // Each array element is one section; an empty array renders nothing and
                        // shows no error.
                        JSONArray objContactArray = objResponse.getJSONArray("Contact");
                        if (objContactArray != null && objContactArray.length() > 0) {
                            for (int intObject = 0; intObject < objContactArray.length(); intObject++) {
                                JSONObject objContact = objContactArray.getJSONObject(intObject);
                                if (objContact != null) {
                                    // First key is the section title, an optional following "RequestHttp" key holds the edit dispatch
                                    Iterator<String> iterPrincipal = objContact.keys();
                                    // An element with no keys is skipped, but it still advances
                                    // viewIdCounter at the bottom of the loop.
                                    if (iterPrincipal.hasNext()) {
                                        String title = iterPrincipal.next();
                                        // Android's org.json keeps keys in parse order, which is
                                        // what makes the first key the title. If its value is not
                                        // an array, this throws and the whole render drops into
                                        // the catch.
                                        JSONArray objFieldsArray = objContact.getJSONArray(title);

                                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View rowWrapper = inflater.inflate(LayoutIds.section_table, null, false);
                                        View rowTitleView = inflater.inflate(LayoutIds.section_title, null, false);

                                        TableLayout mainTable = rowWrapper.findViewById(ViewIds.section_table);
                                        TextView sectionTitle = rowTitleView.findViewById(ViewIds.section_title);
                                        sectionTitle.setText(title != null ? title : "--");
                                        sectionTitle.setTypeface(typeface);
                                        // Worked ids, starting at 1234: section 0 has title 1234
                                        // and table 1235, then the end-of-loop increment gives
                                        // 1236. Section 1 has title 1236 placed below 1235 and
                                        // table 1237 placed below 1236.
                                        sectionTitle.setId(viewIdCounter);

                                        RelativeLayout.LayoutParams rPlrlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        RelativeLayout.LayoutParams rPlrlayoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        rPlrlayoutParams.addRule(RelativeLayout.BELOW, viewIdCounter);
                                        // The first section gets no BELOW rule, so its title sits
                                        // at the top of contentLayout.
                                        if (intObject > 0) {
                                            rPlrlayoutParams2.addRule(RelativeLayout.BELOW, viewIdCounter - 1);
                                        }

                                        // After this increment viewIdCounter is this section's
                                        // table id, which the button rule below counts back from.
                                        ++viewIdCounter;
                                        mainTable.setId(viewIdCounter);
                                        sectionTitle.setLayoutParams(rPlrlayoutParams2);
                                        mainTable.setLayoutParams(rPlrlayoutParams);

                                        View rowButton = null;
                                        if (iterPrincipal.hasNext()) {
                                            String key = iterPrincipal.next();
                                            if (key.equals("RequestHttp")) {
                                                View rowButtonWrapper = inflater.inflate(LayoutIds.update_button, null, false);
                                                rowButton = rowButtonWrapper.findViewById(ViewIds.update_button_container);
                                                RelativeLayout.LayoutParams layoutParams;
                                                int pixelFromDp;
                                                // The smallest screen width in dp picks the button
                                                // height and top margin, which are passed as plain
                                                // pixel values; e.g. a 380 dp screen gets height 65
                                                // and margin 35.
                                                double viewWidth = AppHelper.getSmallestScreenWidthDp(getActivity().getWindowManager());
                                                if (viewWidth < 360.0) {
                                                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
                                                    pixelFromDp = 15;
                                                } else if(viewWidth >= 360.0 && viewWidth < 400.0) {
                                                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 65);
                                                    pixelFromDp = 35;
                                                } else {
                                                    layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 80);
                                                    pixelFromDp = 35;
                                                }
                                                layoutParams.setMargins(0, pixelFromDp, 0, 0);
                                                // Here viewIdCounter - 2 is the previous section's
                                                // table, so the button is placed level with this
                                                // section's title at the right edge. For the first
                                                // section no sibling has that id, RelativeLayout
                                                // ignores the rule and the button goes to the top.
                                                layoutParams.addRule(RelativeLayout.BELOW, viewIdCounter - 2);
                                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                                rowButton.setLayoutParams(layoutParams);
                                                // The value is cast to String; any other JSON type
                                                // throws ClassCastException, which the outer catch
                                                // handles like any other parse failure.
                                                String dispatch = (String) objContact.get(key);
                                                Button button = rowButton.findViewById(ViewIds.update_button);
                                                button.setText("UPDATE");
                                                button.setTypeface(typeface);
                                                // The listener captures this section's dispatch and
                                                // title, so each button opens the editor for its own
                                                // section.
                                                button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View mView) {
                                                        Intent intent;
                                                        // Fragment.getContext exists only from API 23 on;
                                                        // older devices take the context from getActivity
                                                        // instead.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            intent = new Intent(getContext().getApplicationContext(), EditPersonalDataActivity.class);
                                                        } else {
                                                            intent = new Intent(getActivity().getApplicationContext(), EditPersonalDataActivity.class);
                                                        }
                                                        intent.putExtra("dispatch", dispatch);
                                                        // The editor receives the raw dispatch, a URL made
                                                        // of a fixed web-service path plus that dispatch and
                                                        // the employee id as a query parameter, and the
                                                        // section title.
                                                        intent.putExtra("completeUrl",
                                                                "https://webservice.example/hr/company/" + dispatch + "?employeeId=" + AppHelper.getEmployeeId(getActivity()));
                                                        intent.putExtra("sectionName", title);
                                                        startActivity(intent);
                                                    }
                                                });
                                            }
                                        }

                                        //INSERT FIELDS
                                        if (objFieldsArray != null && objFieldsArray.length() > 0) {
                                            // Every key of every field object becomes one row;
                                            // e.g. {"City":"Rome","Zip":null} gives the rows "City
                                            // | Rome" and "Zip | --".
                                            for (int indexFields = 0; indexFields < objFieldsArray.length(); indexFields++) {
                                                JSONObject fieldsObj = objFieldsArray.getJSONObject(indexFields);
                                                if (fieldsObj != null) {
                                                    Iterator<String> iterFields = fieldsObj.keys();
                                                    while (iterFields.hasNext()) {
                                                        String keyFields = iterFields.next();
                                                        if (fieldsObj.get(keyFields).toString() != null) {
                                                            TableRow tableRow = (TableRow) inflater.inflate(LayoutIds.field_row, null);
                                                            //ROW
                                                            View view = inflater.inflate(LayoutIds.dividerRow, null, false);
                                                            // The divider is 1 px tall, inset 100 px on the left
                                                            // and pulled up 4 px toward the row above it.
                                                            TableRow viewRow = view.findViewById(ViewIds.dividerView);
                                                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                                                            params.setMargins(100, -4, 15, 0);
                                                            viewRow.setLayoutParams(params);
                                                            //TextView attrLabel Label
                                                            TextView attrLabel = tableRow.findViewById(ViewIds.field_label);
                                                            attrLabel.setText(keyFields != null ? keyFields : "--");
                                                            attrLabel.setTypeface(typeface);
                                                            //TextView attrValue
                                                            TextView attrValue = tableRow.findViewById(ViewIds.field_value);
                                                            // A JSON null comes back as JSONObject.NULL, whose
                                                            // text is "null", so null values and empty strings
                                                            // both display as "--".
                                                            if (fieldsObj.get(keyFields) != null && !fieldsObj.get(keyFields).toString().isEmpty() && !fieldsObj.get(keyFields).toString().equals("null")) {
                                                                attrValue.setText(fieldsObj.get(keyFields).toString());
                                                            } else {
                                                                attrValue.setText("--");
                                                            }
                                                            attrValue.setTypeface(typeface);

                                                            //ADD ELEMENTS
                                                            mainTable.addView(tableRow);
                                                            mainTable.addView(viewRow);
                                                        }
                                                    }
                                                }
                                            }

                                            //INSERT SECTION ON MAIN LAYOUT
                                            contentLayout.addView(sectionTitle);
                                            // The button is added only when the key after the
                                            // title was "RequestHttp"; it goes between the title
                                            // and the table.
                                            if(rowButton != null) {
                                                contentLayout.addView(rowButton);
                                            }
                                            contentLayout.addView(mainTable);
                                        } else {
                                            // A section whose field list is empty is not added and
                                            // shows the system-error dialog, and the loop goes on
                                            // to the next section.
                                            new AppHelper().showInfoDialog(getActivity(), "Error", "1008 - System Error");
                                        }
                                    }
                                }
                                // This second increment per element gives the next section's title
                                // an id one above this section's table, which its BELOW rule
                                // relies on.
                                ++viewIdCounter;
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Unreadable or failed response: report by HTTP status
                    int code = response.code();
                    // Statuses 400–499 give message 1004 and 500–599 give 1008, each with the
                    // status in brackets, e.g. 503 gives "1008 (503) - Response timeout…". Any
                    // other status, such as 200 with malformed JSON, gives the plain system error.
                    if (code >= 400 && code < 500) {
                        new AppHelper().showInfoDialog(getActivity(), "Error", "1004 (" + code + ") - "
                                + "Connection timeout. \nPlease check your network connection and try again.");
                    } else if (code >= 500 && code < 600) {
                        new AppHelper().showInfoDialog(getActivity(), "Error", "1008 (" + code + ") - "
                                + "Response timeout.\nPlease check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(getActivity(), "Error", "1008 - System Error");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // This is a network-level failure with no HTTP response, so it is reported as
                // unreachable rather than by status. A dropped load shows nothing.
                if (call.isCanceled() || getActivity() == null) return;
                call.cancel();
                // Along with onResponse, this is one of the two places that dismiss the spinner,
                // which the non-cancelable dialog needs.
                progressDialog.dismiss();
                // The message names no HTTP code because a failure here has no response to take
                // one from.
                new AppHelper().showInfoDialog(getActivity(), "Error", "1004 - Service unreachable");
            }
        });

        return mView;
    }
}
