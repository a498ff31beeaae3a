/*
 * Shows an editable personal-data form whose rows come from a server description, and posts the
 * entered values back. onCreate starts a DataFetchTask that loads the form from completeUrl.
 * parseSections turns the reply into SectionItem objects held in sectionItems, and rebuildForm
 * draws one row per item according to its DataType. Click, focus, text and activity-result
 * handlers write the user's choice into the matching item's ParameterSaveData, call
 * clearDependents to reset items whose Parent names the edited id, and mostly redraw the whole
 * form. Postal-code rows start a second fetch whose result comes back as a "postalBr" broadcast to
 * PostalCheckReceiver. The save button checks mandatory items, and SaveDataTask posts the values
 * to completeUrl without its query.
 */
package lannero.mscp4e.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import app.util.AppHelper;
import app.util.PermissionCodes;
import app.util.ToolbarHelper;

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
import java.util.Arrays;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import lannero.mscp4e.models.CollectionItem;
import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.PostalCodeCheck;
import lannero.mscp4e.models.SectionItem;
import lannero.mscp4e.models.SelectItem;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServerUrl;
import lannero.mscp4e.ws.ServiceGenerator;
import lannero.mscp4e.ws.TLSSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The form model lives in sectionItems and the views in formContainer. Rows are rebuilt from the
 * model rather than patched, so most handlers that change an item call rebuildForm, which replaces
 * every row. Items are found with sectionItems.indexOf. Parents are located through a SectionItem
 * built from the parent id alone.
 */
public class EditPersonalDataActivity extends AppCompatActivity {

    TextView sectionNameView;
    TextView boldTitleView;
    Typeface typeface;
    /**
     * Form source taken from the "completeUrl" extra. DataFetchTask loads it as it is, and
     * saveData posts to the part before its first "?".
     */
    String completeUrl;
    RelativeLayout textContainer;
    RelativeLayout formContainer;
    /**
     * Raw list of SectionItem. It starts empty in onCreate and is replaced by the parsed list when
     * the form arrives. After that the handlers change it in place through setParameterSaveData,
     * and SaveDataTask receives this same list.
     */
    ArrayList sectionItems;
    /**
     * Shared by the date picker and the save-result dialog. Whichever opens next cancels the one
     * stored here first.
     */
    AlertDialog dialog;
    /**
     * Label of the last date row built by rebuildForm.
     */
    TextView dateField;
    Toolbar toolbar;
    /**
     * Shared by both tasks. The onPreExecute that creates a new one cancels the previous one, and
     * the matching onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Set by setupBottomNavigation. setNotificationBadge writes to it, so it must exist before the
     * form fetch finishes.
     */
    AHBottomNavigation bottomNavigation;
    /**
     * Holds only the receiver registered by the latest rebuild. The next rebuild and onStop
     * unregister this one.
     */
    BroadcastReceiver postalReceiver;

    /**
     * Written by PostalCheckReceiver.onReceive. While it is null, the "WRONG FORMAT" messages get
     * no format suffix in parentheses.
     */
    PostalCodeCheck postalCodeCheck;

    /**
     * Clear button of numeric rows. It empties the field, restores the hint and colour, drops the
     * stored value, clears dependent items and redraws. The hint drops every "*" from item.getLabelName(), so
     * "City*" gives "Insert City".
     */
    private void onClearNumberClicked(EditText editText, SectionItem item, LinearLayout layout, View v) {
        editText.setText("");
        // The mandatory flag is the string "1". Any other value gives the plain white background.
        layout.setBackgroundColor(item.getMandatory().equals("1") ? Color.parseColor("#ff9999") : Color.WHITE);
        editText.setHint("Insert " + item.getLabelName().replace("*", ""));
        // An item missing from the list (index -1) gets only the view changes: nothing is stored,
        // cleared or redrawn.
        int index = sectionItems.indexOf(item);
        if (index >= 0) {
            ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
            clearDependents(item.getId());
            rebuildForm();
        }
    }

    // Recursively clears the value of every item whose parent is the given id.
    final void clearDependents(long parentId) {
        // getParent() is compared as text with the id in decimal. Id 42 matches getParent() "42" but not "042".
        String parentStr = String.valueOf(parentId);
        // Only the children are reset, not the item with parentId itself, and nothing is redrawn;
        // callers do that. Example: with B (id 2, parent "1") and C (id 3, parent "2"),
        // clearDependents(1) nulls B's value, and the recursion on 2 then nulls C's.
        for (int i = 0; i < sectionItems.size(); i++) {
            // A null getParent() marks an item with no parent, and it is skipped.
            if (((SectionItem) sectionItems.get(i)).getParent() != null && ((SectionItem) sectionItems.get(i)).getParent().equals(parentStr)) {
                ((SectionItem) sectionItems.get(i)).setParameterSaveData(null);
                clearDependents(((SectionItem) sectionItems.get(i)).getId());
            }
        }
    }

    /**
     * Fetches the unread message count for the current employee through the Retrofit ApiService
     * and shows it on the first bottom tab. It is called once the form has loaded.
     */
    private void loadUnreadNotifications() {
        ApiService api = ServiceGenerator.createService(
                ApiService.class,
                AppHelper.buildHeaders(this.getApplicationContext(), false, true)
        );

        Call<WsGetUnreadNotificationsResponse> call =
                api.p4eoGetUnreadNotifications(
                        AppHelper.getEmployeeId(this.getApplicationContext())
                );

        // enqueue runs the request asynchronously and calls back later. A failed call leaves the
        // badge as it was.
        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call,
                                   Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse body = response.body();
                // A missing body, a missing inner response or a Code other than 0 each leave the
                // badge untouched.
                if (body == null) return;

                GetUnreadNotificationsResponse resp = body.getResponse();
                if (resp == null) return;
                if (resp.getCode() != 0) return;

                if (resp.getResult() != null) {
                    // -1 marks a Result that is not a whole number, and such a value skips the
                    // badge. A Result of "-1" is treated the same way.
                    int count = -1;
                    try {
                        count = Integer.parseInt(resp.getResult());
                    } catch (NumberFormatException ignored) {}
                    if (count != -1) {
                        // A count of zero passes the text "null", which setNotificationBadge
                        // cannot parse, so it blanks the badge. A count of "4" shows "4".
                        if (count == 0) {
                            setNotificationBadge(0, "null");
                        } else {
                            setNotificationBadge(0, resp.getResult());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {}
        });
    }

    /**
     * Positions follow the item order set in setupBottomNavigation: 0 opens messages, 1 logs out,
     * and 2 is the menu tab. Positions 0 to 2 finish this activity after their step; any other
     * position does nothing.
     */
    private boolean onBottomTabSelected(int position, boolean wasSelected) {
        Intent target;
        switch (position) {
            case 0:
                target = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(target);
                break;
            case 1:
                // The token is cleared before the login screen starts. The new-task and clear-task
                // flags drop the activities below it, so back does not return into the form.
                AppHelper.clearUserToken(this.getApplicationContext());
                target = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(target);
                break;
            case 2:
                // The menu tab starts nothing and falls through to finish, which just closes this
                // form.
                break;
            default:
                return true;
        }
        finish();
        return true;
    }

    private static void onNavigationPositionChanged(int position) {
    }

    /**
     * Numeric rows commit on focus loss. A changed non-empty value is stored and its dependents
     * are cleared without a redraw, so dependent rows keep their drawn state until the next
     * rebuild. Emptying a stored value also redraws.
     */
    private void onNumberFocusChanged(EditText editText, SectionItem item, View v, boolean hasFocus) {
        if (!hasFocus) {
            String updatedValue = editText.getText().toString();
            if (updatedValue != null) {
                if (!updatedValue.isEmpty()) {
                    // Equal text means nothing changed, so leaving the field without an edit
                    // touches no state.
                    if (!updatedValue.equals(item.getParameterSaveData())) {
                        int index = sectionItems.indexOf(item);
                        if (index >= 0) {
                            ((SectionItem) sectionItems.get(index)).setParameterSaveData(updatedValue);
                            clearDependents(item.getId());
                        }
                    }
                } else if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                    editText.setHint("Insert " + item.getLabelName().replace("*", ""));
                    int index = sectionItems.indexOf(item);
                    if (index >= 0) {
                        ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
                        clearDependents(item.getId());
                        rebuildForm();
                    }
                }
            }
        }
    }

    /**
     * Clear button of postal code rows. Besides clearing like the other rows, it marks the field
     * with the format error and appends postalCodeCheck.getFormat() once the check has arrived.
     */
    private void onClearPostalCodeClicked(EditText editText, SectionItem item, LinearLayout layout, View v) {
        editText.setText("");
        StringBuilder errorMsg = new StringBuilder();
        errorMsg.append("WRONG FORMAT ");
        if (postalCodeCheck != null && postalCodeCheck.getFormat() != null) {
            errorMsg.append("(").append(postalCodeCheck.getFormat()).append(")");
        }
        // The error is set whether or not the field is mandatory.
        editText.setError(errorMsg.toString());
        layout.setBackgroundColor(item.getMandatory().equals("1") ? Color.parseColor("#ff9999") : Color.WHITE);
        editText.setHint("Insert " + item.getLabelName().replace("*", ""));
        // As in the other clear handlers, the redraw draws dependents again from their cleared
        // values.
        int index = sectionItems.indexOf(item);
        if (index >= 0) {
            ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
            clearDependents(item.getId());
            rebuildForm();
        }
    }

    /**
     * Phone rows commit on focus loss like plain text rows. A changed value and the emptying of a
     * stored value are both written to the item, and both paths share the dependent clearing and
     * redraw at the end.
     */
    private void onPhoneFocusChanged(EditText editText, SectionItem item, View v, boolean hasFocus) {
        if (!hasFocus) {
            String updatedValue = editText.getText().toString();
            if (updatedValue != null) {
                if (!updatedValue.isEmpty()) {
                    // Returning here keeps a focus change without an edit from rebuilding the
                    // form, which would replace this row and its field.
                    if (updatedValue.equals(item.getParameterSaveData())) return;
                    int index = sectionItems.indexOf(item);
                    if (index < 0) return;
                    ((SectionItem) sectionItems.get(index)).setParameterSaveData(updatedValue);
                } else if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                    editText.setHint("Insert " + item.getLabelName().replace("*", ""));
                    int index = sectionItems.indexOf(item);
                    if (index < 0) return;
                    ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
                } else {
                    // Empty text with nothing stored leaves nothing to commit.
                    return;
                }
                clearDependents(item.getId());
                rebuildForm();
            }
        }
    }

    /**
     * Unlike the other clear handlers, this one does not call clearDependents, so items whose
     * parent is the email keep their values.
     */
    private void onClearEmailClicked(EditText editText, SectionItem item, LinearLayout layout, View v) {
        editText.setText("");
        layout.setBackgroundColor(item.getMandatory().equals("1") ? Color.parseColor("#ff9999") : Color.WHITE);
        editText.setHint("Insert " + item.getLabelName().replace("*", ""));
        int index = sectionItems.indexOf(item);
        if (index >= 0) {
            ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
            rebuildForm();
        }
    }

    /**
     * When an empty mandatory field gains focus, it shows the format error at once, with
     * postalCodeCheck.getFormat() appended if available.
     */
    private void onRequiredFocusChanged(SectionItem item, EditText editText, View v, boolean hasFocus) {
        // v is the view whose focus changed, here the same EditText as editText. Only gaining
        // focus is handled, so leaving the field stores nothing.
        if (hasFocus) {
            EditText et = (EditText) v;
            String typed = et.getText().toString();
            // Optional fields and fields that already hold text get no error.
            if (typed != null && typed.isEmpty() && item.getMandatory().equals("1")) {
                StringBuilder msg = new StringBuilder();
                msg.append("WRONG FORMAT ");
                if (postalCodeCheck != null && postalCodeCheck.getFormat() != null) {
                    msg.append("(").append(postalCodeCheck.getFormat()).append(")");
                }
                editText.setError(msg.toString());
            }
        }
    }

    /**
     * Save button. It refuses to send while any item with getMandatory() equal to "1" has a null or empty
     * getParameterSaveData().
     */
    private void onSaveClicked(View v) {
        // Clearing focus fires the focus-loss handlers of EditTexts under textContainer. This lets
        // them store text that was typed but not yet committed before the mandatory check reads
        // sectionItems.
        for (View child : AppHelper.flattenViews(textContainer)) {
            if (child instanceof EditText) ((EditText) child).clearFocus();
        }
        boolean hasMissingMandatory = false;
        // The loop stops at the first missing value, since one is enough to block the save.
        for (int i = 0; i < sectionItems.size() && !hasMissingMandatory; i++) {
            SectionItem item = (SectionItem) sectionItems.get(i);
            // Null entries are skipped. For the others, getMandatory() must be non-null.
            if (item != null && item.getMandatory().equals("1") && (item.getParameterSaveData() == null || item.getParameterSaveData().isEmpty()))
                hasMissingMandatory = true;
        }
        if (hasMissingMandatory) {
            new AppHelper().showInfoDialog(this, "Error", "Please fill all mandatory fields");
        } else {
            saveData();
        }
    }

    private void onClearTextClicked(EditText editText, SectionItem item, LinearLayout layout, View v) {
        // Same steps as the numeric clear handler, for plain text rows. The redraw then shows
        // dependents greyed again where their parent is now empty.
        editText.setText("");
        layout.setBackgroundColor(item.getMandatory().equals("1") ? Color.parseColor("#ff9999") : Color.WHITE);
        editText.setHint("Insert " + item.getLabelName().replace("*", ""));
        int index = sectionItems.indexOf(item);
        if (index >= 0) {
            ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
            clearDependents(item.getId());
            rebuildForm();
        }
    }

    /**
     * Plain text rows commit on focus loss. Unlike numeric rows, storing a changed value also
     * redraws, so dependent rows are re-enabled or greyed at once.
     */
    private void onEditFocusChanged(EditText editText, SectionItem item, View v, boolean hasFocus) {
        if (!hasFocus) {
            String updatedValue = editText.getText().toString();
            if (updatedValue != null) {
                if (!updatedValue.isEmpty()) {
                    if (updatedValue.equals(item.getParameterSaveData())) return;
                    int index = sectionItems.indexOf(item);
                    if (index < 0) return;
                    ((SectionItem) sectionItems.get(index)).setParameterSaveData(updatedValue);
                } else if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                    editText.setHint("Insert " + item.getLabelName().replace("*", ""));
                    int index = sectionItems.indexOf(item);
                    if (index < 0) return;
                    ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
                } else {
                    return;
                }
                clearDependents(item.getId());
                rebuildForm();
            }
        }
    }

    private void onClearSpinnerClicked(Spinner spinner, TextView label, SectionItem item, LinearLayout layout, View v) {
        // Hiding the spinner and showing the label restores the unselected look right away. The
        // redraw then draws the same label state from the cleared item.
        spinner.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);
        label.setHint("Select " + item.getLabelName().replace("*", ""));
        layout.setBackgroundColor(item.getMandatory().equals("1") ? Color.parseColor("#ff9999") : Color.WHITE);
        int index = sectionItems.indexOf(item);
        if (index >= 0) {
            ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
            clearDependents(item.getId());
            rebuildForm();
        }
    }

    /**
     * v is the date label that was tapped; the picker only supplies the values.
     */
    private void onDateSelected(DatePicker picker, SectionItem item, View v) {
        int year = picker.getYear();
        // DatePicker counts months from 0, so 1 is added.
        int month = picker.getMonth() + 1;
        int day = picker.getDayOfMonth();

        String monthStr = String.valueOf(month);
        String dayStr = String.valueOf(day);
        // Single digits get a leading zero. Day 5 with picker month 2 gives "05-03-" followed by
        // the year, in day-month-year order.
        if (month <= 9) monthStr = "0" + month;
        if (day <= 9) dayStr = "0" + day;

        ((TextView) v).setText(dayStr + "-" + monthStr + "-" + year);
        int index = sectionItems.indexOf(item);
        if (index >= 0) {
            ((SectionItem) sectionItems.get(index)).setParameterSaveData(dayStr + "-" + monthStr + "-" + year);
            clearDependents(item.getId());
        }
        // Closes the picker dialog that onDateFieldClicked stored in dialog.
        dialog.dismiss();
    }

    /**
     * Builds the date picker dialog for a date row. The chosen date is applied in onDateSelected.
     */
    private void onDateFieldClicked(SectionItem item, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(LayoutIds.dateDialog, null);
        Button okButton = dialogView.findViewById(ViewIds.dateOkButton);
        DatePicker picker = dialogView.findViewById(ViewIds.datePicker);

        for (View child : AppHelper.flattenViews(dialogView)) {
            if (child instanceof TextView) ((TextView) child).setTypeface(typeface);
            if (child instanceof Button) ((Button) child).setTypeface(typeface);
        }

        // the date goes on the label that was tapped
        okButton.setOnClickListener(okView -> onDateSelected(picker, item, v));
        builder.setView(dialogView);
        // Cancelling the previous dialog keeps one dialog in the shared field.
        if (dialog != null) dialog.cancel();
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Clear handler for collection rows. The label holds the chosen value as text, so emptying it
     * and nulling the item resets the row before the redraw.
     */
    private void onClearCollectionClicked(TextView label, SectionItem item, LinearLayout layout, View v) {
        label.setText("");
        layout.setBackgroundColor(item.getMandatory().equals("1") ? Color.parseColor("#ff9999") : Color.WHITE);
        label.setHint("Insert " + item.getLabelName().replace("*", ""));
        int index = sectionItems.indexOf(item);
        if (index >= 0) {
            ((SectionItem) sectionItems.get(index)).setParameterSaveData(null);
            clearDependents(item.getId());
            rebuildForm();
        }
    }

    /**
     * Opens CollectionViewActivity to pick a value for item, with a query taken from its
     * ancestors. With a non-empty getParent(), the parent must be in the list and have a value, or nothing
     * opens. With an empty getParent(), the URL gets no query; with a null getParent(), nothing happens. The pick
     * comes back in onActivityResult under request code 500.
     */
    private void openCollectionView(TableLayout formTable, TextView label, SectionItem item, View v) {
        // Clearing focus first commits edits in other fields, so the ancestor values read below
        // are current.
        for (View child : AppHelper.flattenViews(formTable)) {
            if (child instanceof EditText) ((EditText) child).clearFocus();
        }
        label.requestFocus();

        String parentId = null;

        // Items with a parent need that parent to hold a value, because the query is filled from
        // ancestors.
        if (item.getParent() != null && !item.getParent().isEmpty()) {
            // getParent() must be a decimal id here. Any other text throws NumberFormatException.
            int parentPosition = sectionItems.indexOf(new SectionItem(Long.valueOf(item.getParent())));
            if (parentPosition != -1) {
                SectionItem parent = (SectionItem) sectionItems.get(parentPosition);
                if (parent.getParameterSaveData() != null && !parent.getParameterSaveData().isEmpty()) {
                    parentId = item.getParent();
                    Intent intent = new Intent(this.getApplicationContext(), CollectionViewActivity.class);
                    StringBuilder urlBuilder = new StringBuilder();
                    // The collection address is a fixed base followed by item.getRequest(), and
                    // the query built below is appended to it.
                    urlBuilder.append("https://webservice.example/hr/acme/")
                            .append(item.getRequest());
                    // CollectionViewActivity gets the label name as its collection type and the
                    // item itself, which onActivityResult expects back under "sectionItem".
                    intent.putExtra("collectionType", item.getLabelName());
                    intent.putExtra("sectionItem", item);
                    // In this branch parentId is non-empty, so a query is added.
                    if (!parentId.isEmpty()) {
                        urlBuilder.append("?");
                        String[] fields;
                        // item.getParameterRequestName() is split on commas, and each piece is used as a query parameter
                        // name.
                        if (item.getParameterRequestName().contains(",")) {
                            // split keeps the pieces as written, so "a, b" gives "a" and " b", and
                            // the space becomes part of the second name.
                            fields = item.getParameterRequestName().split(",");
                        } else {
                            // Without a comma, the whole name is the one field.
                            fields = new String[]{item.getParameterRequestName()};
                        }

                        // For each requested parameter, walk up the parent chain until an item supplies it.
                        for (String field : fields) {
                            SectionItem currentItem = item;
                            boolean stopLoop = false;
                            // Example: item C has parent "2", B (id 2) has parent "1", and A (id
                            // 1) has getParameterSaveName() "countryId" with value "7". For the
                            // field "countryId", the walk passes B, matches A and appends
                            // "countryId=7&". The walk also stops at an ancestor with an empty
                            // parent.
                            while (!stopLoop && !currentItem.getParent().isEmpty()) {
                                SectionItem searchItem = new SectionItem(Integer.valueOf(currentItem.getParent()));
                                if (sectionItems.contains(searchItem)) {
                                    currentItem = (SectionItem) sectionItems.get(sectionItems.indexOf(searchItem));
                                    if (currentItem != null) {
                                        // An ancestor matching on getParameterSaveName() contributes getParameterSaveData(), and one
                                        // matching on getParameterSaveName2() contributes getParameterSaveData2(); getParameterSaveName() is checked first.
                                        // Every pair ends with "&", so the query keeps a trailing
                                        // one, as in "?A=1&B=2&". A name that no ancestor matches
                                        // is left out.
                                        if (currentItem.getParameterSaveName().equals(field)) {
                                            urlBuilder.append(field).append("=").append(currentItem.getParameterSaveData()).append("&");
                                            stopLoop = true;
                                        } else if (currentItem.getParameterSaveName2().equals(field)) {
                                            urlBuilder.append(field).append("=").append(currentItem.getParameterSaveData2()).append("&");
                                            stopLoop = true;
                                        }
                                    }
                                } else {
                                    // an ancestor that the form does not hold ends the walk
                                    stopLoop = true;
                                }
                            }
                        }
                    }
                    // The label name is sent a second time under "collectionLabelName", next to
                    // the finished URL.
                    intent.putExtra("collectionLabelName", item.getLabelName());
                    intent.putExtra("completeUrl", urlBuilder.toString());
                    // Request code 500. The pick is applied in onActivityResult.
                    startActivityForResult(intent, 500);
                } else return;
            } else return;
        } else if (item.getParent() != null) {
            parentId = item.getParent();
            Intent intent = new Intent(this.getApplicationContext(), CollectionViewActivity.class);
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("https://webservice.example/hr/acme/")
                    .append(item.getRequest());
            intent.putExtra("collectionType", item.getLabelName());
            intent.putExtra("sectionItem", item);
            if (!parentId.isEmpty()) {
                urlBuilder.append("?");
                String[] fields;
                if (item.getParameterRequestName().contains(",")) {
                    fields = item.getParameterRequestName().split(",");
                } else {
                    fields = new String[]{item.getParameterRequestName()};
                }

                for (String field : fields) {
                    SectionItem currentItem = item;
                    boolean stopLoop = false;
                    while (!stopLoop && !currentItem.getParent().isEmpty()) {
                        SectionItem searchItem = new SectionItem(Integer.valueOf(currentItem.getParent()));
                        if (sectionItems.contains(searchItem)) {
                            currentItem = (SectionItem) sectionItems.get(sectionItems.indexOf(searchItem));
                            if (currentItem != null) {
                                if (currentItem.getParameterSaveName().equals(field)) {
                                    urlBuilder.append(field).append("=").append(currentItem.getParameterSaveData()).append("&");
                                    stopLoop = true;
                                } else if (currentItem.getParameterSaveName2().equals(field)) {
                                    urlBuilder.append(field).append("=").append(currentItem.getParameterSaveData2()).append("&");
                                    stopLoop = true;
                                }
                            }
                        }
                    }
                }
            }
            intent.putExtra("collectionLabelName", item.getLabelName());
            intent.putExtra("completeUrl", urlBuilder.toString());
            startActivityForResult(intent, 500);
        }
    }

    /**
     * Example: completeUrl "sections?id=3" posts to "sections". The task receives the live
     * sectionItems list, so it sees the values as they are at save time.
     */
    public void saveData() {
        // With no "?", split returns the whole string as its first element.
        String baseUrl = completeUrl.split("\\?")[0];
        SaveDataTask task = new SaveDataTask(baseUrl,
                AppHelper.getEmployeeId(this.getApplicationContext()),
                AppHelper.getUserToken(this.getApplicationContext()),
                sectionItems);
        task.execute();
    }

    /**
     * -2 marks text that is not a whole number. "5" turns the badge red and shows "5", while
     * "null" sets empty badge text.
     */
    public void setNotificationBadge(int position, String count) {
        int parsed = -2;
        try {
            parsed = Integer.parseInt(count);
        } catch (NumberFormatException ignored) {}
        if (parsed != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(count, position);
        } else {
            bottomNavigation.setNotification("", position);
        }
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect. The status bar gets
     * the primary colour, and ToolbarHelper then sets up the toolbar.
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primaryColor));
        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    /**
     * Rebuilds the whole form from sectionItems. Old rows are removed, one row per item is
     * inflated by DataType with its listeners, and a save button is added under the table. The
     * fetch and most edit handlers call it, so a handler must update sectionItems before calling
     * it.
     */
    public void rebuildForm() {
        // With nothing loaded, the current views stay as they are and no receiver is touched.
        if (sectionItems == null || sectionItems.isEmpty()) return;
        // The postal row is drawn anew below, with a receiver of its own.
        if (postalReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
            // registered, for example after onStop.
            try { unregisterReceiver(postalReceiver); } catch (IllegalArgumentException ignored) {}
        }
        if (formContainer != null) {
            try {
                // If removing fails, the container is looked up again by id before rows are added.
                formContainer.removeAllViews();
            } catch (Exception e) {
                formContainer = findViewById(ViewIds.formContainer);
            }
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View formView = inflater.inflate(LayoutIds.formLayout, null, false);
        TableLayout formTable = formView.findViewById(ViewIds.formTable);
        // The fixed id lets the save button be placed below the table with RelativeLayout.BELOW.
        formTable.setId(1000);

        // The table and the save button sit in a RelativeLayout inside a ScrollView, and the
        // ScrollView is what goes into formContainer.
        ScrollView scrollView = new ScrollView(getApplicationContext());
        RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout innerLayout = new RelativeLayout(getApplicationContext());
        innerLayout.setLayoutParams(fullParams);
        scrollView.setLayoutParams(fullParams);
        scrollView.addView(innerLayout);

        for (int i = 0; i < sectionItems.size(); i++) {
            SectionItem item = (SectionItem) sectionItems.get(i);
            TableRow row = null;

            // An item without a DataType gets no row, and so no divider either.
            if (item.getDataType() != null) {
                String dataType = item.getDataType();
                // Example: DataType "4" gives a numeric row, and "8" gives no row.
                int typeInt = -1;
                // Only "0" to "7" map to a row type. Any other value leaves typeInt at -1 and row
                // null, and the item is not drawn.
                switch (dataType) {
                    case "0": typeInt = 0; break;
                    case "1": typeInt = 1; break;
                    case "2": typeInt = 2; break;
                    case "3": typeInt = 3; break;
                    case "4": typeInt = 4; break;
                    case "5": typeInt = 5; break;
                    case "6": typeInt = 6; break;
                    case "7": typeInt = 7; break;
                }

                switch (typeInt) {
                    case 0:
                        row = (TableRow) inflater.inflate(LayoutIds.textRow, null);
                        ImageView clearBtn = row.findViewById(ViewIds.clearIcon);
                        EditText et = row.findViewById(ViewIds.inputText);
                        LinearLayout etLayout = row.findViewById(ViewIds.fieldLayout);
                        et.setTypeface(typeface);
                        // The clear button of a plain text row empties and redraws through
                        // onClearTextClicked.
                        clearBtn.setOnClickListener(v -> onClearTextClicked(et, item, etLayout, v));

                        // A getPosition() above zero caps the typed length. Zero or less adds no length
                        // filter.
                        if (item.getPosition() > 0)
                            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getPosition())});

                        // With a stored value, the field shows it and the clear button stays
                        // visible.
                        if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                            et.setText(item.getParameterSaveData());
                        } else {
                            et.setHint("Insert " + item.getLabelName().replace("*", ""));
                            clearBtn.setVisibility(View.GONE);
                            if (item.getMandatory().equals("1")) {
                                etLayout.setBackgroundColor(Color.parseColor("#ff9999"));
                                // A mandatory empty field whose parent (the item with id getParent()) has
                                // no value is disabled and drawn in grey. Once the parent has
                                // a value, the field is enabled with a white background. A parent
                                // missing from the list leaves the required colour.
                                if (item.getParent() != null && !item.getParent().isEmpty()) {
                                    int depIndex = sectionItems.indexOf(new SectionItem(Long.valueOf(item.getParent())));
                                    if (depIndex != -1) {
                                        SectionItem dep = (SectionItem) sectionItems.get(depIndex);
                                        if (dep.getParameterSaveData() != null && !dep.getParameterSaveData().isEmpty()) {
                                            et.setEnabled(true);
                                            etLayout.setBackgroundColor(Color.WHITE);
                                        } else {
                                            etLayout.setBackgroundColor(Color.GRAY);
                                            et.setEnabled(false);
                                        }
                                    }
                                }
                            }
                        }

                        // Plain text is committed only when the field loses focus, by
                        // onEditFocusChanged.
                        et.setOnFocusChangeListener((v, hasFocus) -> onEditFocusChanged(et, item, v, hasFocus));
                        // This watcher only toggles the clear button; typing alone stores nothing.
                        et.addTextChangedListener(new TextWatcher() {
                            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s != null && !s.toString().isEmpty()) {
                                    clearBtn.setVisibility(View.VISIBLE);
                                } else {
                                    clearBtn.setVisibility(View.GONE);
                                }
                            }
                            @Override public void afterTextChanged(Editable s) {}
                        });
                        break;

                    case 1:
                        // Choice row: a label is shown until it is tapped, and then a Spinner over
                        // item.getSelectItems() replaces it.
                        row = (TableRow) inflater.inflate(LayoutIds.spinnerRow, null);
                        LinearLayout spinnerLayout = row.findViewById(ViewIds.fieldLayout);
                        ImageView clearSpinner = row.findViewById(ViewIds.clearIcon);
                        Spinner spinner = row.findViewById(ViewIds.spinnerField);
                        TextView selectLabel = row.findViewById(ViewIds.selectText);
                        selectLabel.setTypeface(typeface);

                        selectLabel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The swap makes the row white, since a choice is about to be
                                // made.
                                selectLabel.setVisibility(View.GONE);
                                spinner.setVisibility(View.VISIBLE);
                                spinner.setEnabled(true);
                                spinner.setClickable(true);
                                spinnerLayout.setBackgroundColor(Color.WHITE);

                                // Options keep getSelectItems() order, so spinner position j maps to getSelectItems().get(j)
                                // in onItemSelected.
                                ArrayList<SelectItem> selectItems = item.getSelectItems();
                                String[] options = new String[selectItems.size()];
                                for (int j = 0; j < selectItems.size(); j++)
                                    options[j] = selectItems.get(j).getDescription();

                                // This adapter is discarded by the redraw triggered below, and the
                                // rebuilt row creates its own.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                        android.R.layout.simple_spinner_item,
                                        Arrays.asList(options)) {
                                    public View getDropDownView(int pos, View convertView, ViewGroup parent) {
                                        return styleView(super.getDropDownView(pos, convertView, parent));
                                    }
                                    public View getView(int pos, View convertView, ViewGroup parent) {
                                        return styleView(super.getView(pos, convertView, parent));
                                    }
                                    private View styleView(View v) {
                                        TextView tv = v.findViewById(android.R.id.text1);
                                        tv.setGravity(Gravity.CENTER);
                                        tv.setTextSize(10.0f);
                                        tv.setTypeface(typeface);
                                        return v;
                                    }
                                };
                                spinner.setAdapter(adapter);
                                adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                                spinner.setSelection(0);
                                clearSpinner.setVisibility(View.VISIBLE);

                                // Marks the item so the rebuilt form opens its spinner right away.
                                int idx = sectionItems.indexOf(item);
                                ((SectionItem) sectionItems.get(idx)).setParameterSaveData("openSpinner");
                                // The rebuilt row sees "openSpinner" in getParameterSaveData() and calls performClick
                                // on the new spinner. onItemSelected later replaces the marker
                                // with a real option value.
                                rebuildForm();
                            }
                        });

                        // A stored value, including the "openSpinner" marker, shows the spinner
                        // instead of the label.
                        if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                            spinner.setVisibility(View.VISIBLE);
                            selectLabel.setVisibility(View.GONE);
                            ArrayList<SelectItem> selectItems = item.getSelectItems();
                            String[] options = new String[selectItems.size()];
                            for (int j = 0; j < selectItems.size(); j++)
                                options[j] = selectItems.get(j).getDescription();

                            // The closed spinner shows its text left-aligned and the list entries
                            // centred, both at 12sp in the form's typeface.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                    android.R.layout.simple_spinner_item,
                                    Arrays.asList(options)) {
                                public View getDropDownView(int pos, View convertView, ViewGroup parent) {
                                    return styleView(super.getDropDownView(pos, convertView, parent), Gravity.CENTER);
                                }
                                public View getView(int pos, View convertView, ViewGroup parent) {
                                    return styleView(super.getView(pos, convertView, parent), Gravity.LEFT);
                                }
                                private View styleView(View v, int gravity) {
                                    TextView tv = v.findViewById(android.R.id.text1);
                                    tv.setGravity(gravity);
                                    tv.setTextSize(12.0f);
                                    tv.setTypeface(typeface);
                                    return v;
                                }
                            };
                            spinner.setAdapter(adapter);
                            adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);

                            // The marker set by the label click opens the dropdown right after the
                            // redraw.
                            if (item.getParameterSaveData().equals("openSpinner")) {
                                spinner.performClick();
                            } else {
                                // Selects the option whose getPk() equals the stored getParameterSaveData(). With no
                                // match, the spinner stays at its first entry.
                                int selectedIndex = -1;
                                for (int j = 0; j < selectItems.size() && selectedIndex == -1; j++) {
                                    if (item.getParameterSaveData() != null && selectItems.get(j).getPk().equals(item.getParameterSaveData())) {
                                        selectedIndex = j;
                                    }
                                }
                                if (selectedIndex != -1) spinner.setSelection(selectedIndex);
                            }
                        } else {
                            // With no stored value, the label shows "Select" plus the label name,
                            // and mandatory rows get the required colour.
                            spinner.setVisibility(View.GONE);
                            selectLabel.setVisibility(View.VISIBLE);
                            selectLabel.setHint("Select " + item.getLabelName().replace("*", ""));
                            clearSpinner.setVisibility(View.GONE);
                            spinnerLayout.setBackgroundColor(item.getMandatory().equals("1") ? Color.parseColor("#ff9999") : Color.WHITE);
                        }

                        clearSpinner.setOnClickListener(v -> onClearSpinnerClicked(spinner, selectLabel, item, spinnerLayout, v));
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Stores the getPk() of the chosen option and clears dependents,
                                // without redrawing.
                                int idx = sectionItems.indexOf(item);
                                // before holds the old value, so dependents are cleared only when
                                // the stored getPk() really changes.
                                String before = ((SectionItem) sectionItems.get(idx)).getParameterSaveData();
                                ((SectionItem) sectionItems.get(idx)).setParameterSaveData(((SelectItem) ((SectionItem) sectionItems.get(idx)).getSelectItems().get(position)).getPk());
                                // the stored option, selected again as the redrawn spinner lays out, is no change
                                if (!((SectionItem) sectionItems.get(idx)).getParameterSaveData().equals(before))
                                    clearDependents(item.getId());
                                spinner.setSelection(position);
                            }
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });
                        break;

                    case 2:
                        for (View child : AppHelper.flattenViews(formContainer)) {
                            if (child instanceof EditText) ((EditText) child).clearFocus();
                        }
                        // Date rows use the same layout as collection rows, but get no clear
                        // button handler, no required colour and no parent check.
                        row = (TableRow) inflater.inflate(LayoutIds.selectRow, null);
                        dateField = row.findViewById(ViewIds.selectLabel);
                        dateField.setTypeface(typeface);
                        if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                            dateField.setText(item.getParameterSaveData());
                        } else {
                            dateField.setHint("Select " + item.getLabelName().replace("*", ""));
                        }
                        // The click handler passes the label as v, and onDateSelected writes the
                        // date to it.
                        dateField.setOnClickListener(v -> onDateFieldClicked(item, v));
                        break;

                    case 3:
                        // Collection row: the label shows the picked value, and tapping it opens
                        // CollectionViewActivity.
                        row = (TableRow) inflater.inflate(LayoutIds.selectRow, null);
                        LinearLayout selectLayout = row.findViewById(ViewIds.selectLayout);
                        // The row starts white; the checks below may change its colour.
                        selectLayout.setBackgroundColor(Color.WHITE);
                        TextView tv = row.findViewById(ViewIds.selectLabel);
                        tv.setTypeface(typeface);
                        ImageView txtClear = row.findViewById(ViewIds.clearIcon);
                        txtClear.setOnClickListener(v -> onClearCollectionClicked(tv, item, selectLayout, v));
                        tv.requestFocus();

                        if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                            tv.setText(item.getParameterSaveData());
                        } else {
                            tv.setHint("Select " + item.getLabelName().replace("*", ""));
                            txtClear.setVisibility(View.GONE);
                            // Unlike text rows, the parent state here only changes the colour. The
                            // row is grey when the parent has no value and has the required colour
                            // otherwise, and the label stays clickable.
                            if (item.getMandatory().equals("1")) {
                                selectLayout.setBackgroundColor(Color.parseColor("#ff9999"));
                                if (item.getParent() != null && !item.getParent().isEmpty()) {
                                    // getParent() must be a decimal id here; other text throws
                                    // NumberFormatException.
                                    int depIndex = sectionItems.indexOf(new SectionItem(Long.parseLong(item.getParent())));
                                    if (depIndex != -1) {
                                        SectionItem dep = (SectionItem) sectionItems.get(depIndex);
                                        if (dep.getParameterSaveData() == null || dep.getParameterSaveData().isEmpty()) {
                                            selectLayout.setBackgroundColor(Color.GRAY);
                                        } else {
                                            selectLayout.setBackgroundColor(Color.parseColor("#ff9999"));
                                        }
                                    } else {
                                        selectLayout.setBackgroundColor(Color.parseColor("#ff9999"));
                                    }
                                }
                            }
                        }

                        // formTable is passed so that openCollectionView can clear focus on the
                        // fields of this build.
                        tv.setOnClickListener(v -> openCollectionView(formTable, tv, item, v));
                        break;

                    case 4:
                        // Numeric row: the text row layout with a number keyboard.
                        row = (TableRow) inflater.inflate(LayoutIds.textRow, null);
                        EditText numEt = row.findViewById(ViewIds.inputText);
                        numEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                        numEt.setTypeface(typeface);
                        ImageView numClear = row.findViewById(ViewIds.clearIcon);
                        LinearLayout numLayout = row.findViewById(ViewIds.fieldLayout);
                        numEt.setTypeface(typeface);
                        numClear.setOnClickListener(v -> onClearNumberClicked(numEt, item, numLayout, v));

                        if (item.getPosition() > 0)
                            numEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getPosition())});

                        if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                            numEt.setText(item.getParameterSaveData());
                        } else {
                            numEt.setHint("Insert " + item.getLabelName().replace("*", ""));
                            numClear.setVisibility(View.GONE);
                            // Mandatory empty numeric rows follow the same parent rule as text
                            // rows, and optional ones are set white explicitly.
                            if (item.getMandatory().equals("1")) {
                                numLayout.setBackgroundColor(Color.parseColor("#ff9999"));
                                if (item.getParent() != null && !item.getParent().isEmpty()) {
                                    int depIndex = sectionItems.indexOf(new SectionItem(Long.parseLong(item.getParent())));
                                    if (depIndex != -1) {
                                        SectionItem dep = (SectionItem) sectionItems.get(depIndex);
                                        if (dep.getParameterSaveData() == null || dep.getParameterSaveData().isEmpty()) {
                                            numLayout.setBackgroundColor(Color.GRAY);
                                            numEt.setEnabled(false);
                                        } else {
                                            numEt.setEnabled(true);
                                            numLayout.setBackgroundColor(Color.WHITE);
                                        }
                                    }
                                }
                            } else {
                                numLayout.setBackgroundColor(Color.WHITE);
                            }
                        }

                        // Numeric rows use onNumberFocusChanged, which redraws only when the field
                        // is emptied.
                        numEt.setOnFocusChangeListener((v, hasFocus) -> onNumberFocusChanged(numEt, item, v, hasFocus));
                        // The colour follows the text live: white while text is present, and the
                        // required colour when the field is emptied and getMandatory() is "1".
                        numEt.addTextChangedListener(new TextWatcher() {
                            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s != null && !s.toString().isEmpty()) {
                                    numClear.setVisibility(View.VISIBLE);
                                    numLayout.setBackgroundColor(Color.WHITE);
                                } else {
                                    numClear.setVisibility(View.GONE);
                                    numLayout.setBackgroundColor(item.getMandatory().equals("1") ? Color.parseColor("#ff9999") : Color.WHITE);
                                }
                            }
                            @Override public void afterTextChanged(Editable s) {}
                        });
                        break;

                    case 5:
                        // Postal code row: the input is checked against a pattern from the server
                        // once the check fetched below arrives. Until then this row sets no focus
                        // or text listener on the field.
                        row = (TableRow) inflater.inflate(LayoutIds.textRow, null);
                        EditText pcEt = row.findViewById(ViewIds.inputText);
                        pcEt.setTypeface(typeface);
                        ImageView pcClear = row.findViewById(ViewIds.clearIcon);
                        LinearLayout pcLayout = row.findViewById(ViewIds.fieldLayout);
                        pcEt.setTypeface(typeface);
                        pcClear.setOnClickListener(v -> onClearPostalCodeClicked(pcEt, item, pcLayout, v));

                        if (item.getPosition() > 0)
                            pcEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getPosition())});

                        if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                            pcEt.setText(item.getParameterSaveData());
                        } else {
                            pcEt.setHint("Insert " + item.getLabelName().replace("*", ""));
                            // INVISIBLE keeps the icon's space in the row, unlike GONE in the
                            // other rows.
                            pcClear.setVisibility(View.INVISIBLE);
                            if (item.getMandatory().equals("1")) {
                                pcLayout.setBackgroundColor(Color.parseColor("#ff9999"));
                                if (postalCodeCheck != null && postalCodeCheck.getFormat() != null) {
                                    postalCodeCheck.getFormat();
                                }
                                // Same parent rule as text rows, except that a parent with a value
                                // leaves the required colour in place.
                                if (item.getParent() != null && !item.getParent().isEmpty()) {
                                    int depIndex = sectionItems.indexOf(new SectionItem(Long.parseLong(item.getParent())));
                                    if (depIndex != -1) {
                                        SectionItem dep = (SectionItem) sectionItems.get(depIndex);
                                        if (dep.getParameterSaveData() != null && !dep.getParameterSaveData().isEmpty()) {
                                            pcEt.setEnabled(true);
                                        } else {
                                            pcEt.setEnabled(false);
                                            pcLayout.setBackgroundColor(Color.GRAY);
                                        }
                                    }
                                }
                            } else {
                                pcLayout.setBackgroundColor(Color.WHITE);
                            }
                            // The hint is set again after the colour checks, with the same text.
                            pcEt.setHint("Insert " + item.getLabelName().replace("*", ""));
                        }

                        // The postal format check arrives through a broadcast sent by the fetch task below.
                        postalReceiver = new PostalCheckReceiver(this, pcEt, item, pcClear, pcLayout);
                        // The overload that takes a flags argument exists only from API 26. Not
                        // exported: only this app's own broadcast may fill in the check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            registerReceiver(postalReceiver, new IntentFilter("postalBr"), RECEIVER_NOT_EXPORTED);
                        else
                            registerReceiver(postalReceiver, new IntentFilter("postalBr"));

                        // Builds the same ancestor query as openCollectionView. A null or empty
                        // getParent() gives no query.
                        String parentId = item.getParent();
                        StringBuilder urlBuilder = new StringBuilder();
                        urlBuilder.append("https://webservice.example/hr/acme/").append(item.getRequest());
                        if (parentId != null && !parentId.isEmpty()) {
                            urlBuilder.append("?");
                            String[] fields;
                            if (item.getParameterRequestName().contains(",")) {
                                fields = item.getParameterRequestName().split(",");
                            } else {
                                fields = new String[]{item.getParameterRequestName()};
                            }
                            for (String field : fields) {
                                SectionItem currentItem = item;
                                boolean stopLoop = false;
                                while (!stopLoop && !currentItem.getParent().isEmpty()) {
                                    // getParent() is parsed as a decimal int here; other text
                                    // throws NumberFormatException.
                                    SectionItem searchItem = new SectionItem(Integer.parseInt(currentItem.getParent()));
                                    if (sectionItems.contains(searchItem)) {
                                        currentItem = (SectionItem) sectionItems.get(sectionItems.indexOf(searchItem));
                                        if (currentItem != null) {
                                            if (currentItem.getParameterSaveName().equals(field)) {
                                                urlBuilder.append(field).append("=").append(currentItem.getParameterSaveData()).append("&");
                                                stopLoop = true;
                                            } else if (currentItem.getParameterSaveName2().equals(field)) {
                                                urlBuilder.append(field).append("=").append(currentItem.getParameterSaveData2()).append("&");
                                                stopLoop = true;
                                            }
                                        }
                                    } else {
                                        stopLoop = true;
                                    }
                                }
                            }
                        }
                        // The fetch runs on each redraw that includes a postal row. Its reply is
                        // broadcast as "postalBr" and handled by the receiver registered above.
                        DataFetchTask fetchTask = new DataFetchTask(urlBuilder.toString(),
                                AppHelper.getUserToken(this.getApplicationContext()), 2, pcEt, item.getId());
                        fetchTask.execute();
                        break;

                    case 6:
                        row = (TableRow) inflater.inflate(LayoutIds.textRow, null);
                        EditText phoneEt = row.findViewById(ViewIds.inputText);
                        // Only digits and "+" can be typed.
                        phoneEt.setKeyListener(DigitsKeyListener.getInstance("0123456789+"));
                        phoneEt.setTypeface(typeface);
                        if (item.getPosition() > 0)
                            phoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getPosition())});

                        // Phone rows get no clear button handler, no required colour and no parent
                        // check. The value is committed on focus loss.
                        if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                            phoneEt.setText(item.getParameterSaveData());
                        } else {
                            phoneEt.setHint("Insert " + item.getLabelName().replace("*", ""));
                        }
                        phoneEt.setOnFocusChangeListener((v, hasFocus) -> onPhoneFocusChanged(phoneEt, item, v, hasFocus));
                        break;

                    case 7:
                        row = (TableRow) inflater.inflate(LayoutIds.textRow, null);
                        EditText emailEt = row.findViewById(ViewIds.inputText);
                        emailEt.setTypeface(typeface);
                        ImageView emailClear = row.findViewById(ViewIds.clearIcon);
                        LinearLayout emailLayout = row.findViewById(ViewIds.fieldLayout);
                        emailEt.setTypeface(typeface);
                        emailClear.setOnClickListener(v -> onClearEmailClicked(emailEt, item, emailLayout, v));

                        if (item.getPosition() > 0)
                            emailEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(item.getPosition())});

                        if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty()) {
                            emailEt.setText(item.getParameterSaveData());
                        } else {
                            emailEt.setHint("Insert " + item.getLabelName().replace("*", ""));
                            emailClear.setVisibility(View.GONE);
                            if (item.getMandatory().equals("1")) {
                                emailLayout.setBackgroundColor(Color.parseColor("#ff9999"));
                                if (item.getParent() != null && !item.getParent().isEmpty()) {
                                    int depIndex = sectionItems.indexOf(new SectionItem(Long.parseLong(item.getParent())));
                                    if (depIndex != -1) {
                                        SectionItem dep = (SectionItem) sectionItems.get(depIndex);
                                        if (dep.getParameterSaveData() == null || dep.getParameterSaveData().isEmpty()) {
                                            emailEt.setEnabled(false);
                                            emailLayout.setBackgroundColor(Color.GRAY);
                                        } else {
                                            emailEt.setEnabled(true);
                                            emailLayout.setBackgroundColor(Color.WHITE);
                                        }
                                    }
                                }
                            } else {
                                emailLayout.setBackgroundColor(Color.WHITE);
                            }
                        }

                        // Email rows are checked while typing, not on focus loss. Gaining focus on
                        // an empty mandatory field shows the format error.
                        emailEt.setOnFocusChangeListener((v, hasFocus) -> onRequiredFocusChanged(item, emailEt, v, hasFocus));
                        emailEt.addTextChangedListener(new TextWatcher() {
                            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                                if (s != null && !s.toString().isEmpty()) {
                                    emailClear.setVisibility(View.VISIBLE);
                                } else {
                                    emailClear.setVisibility(View.GONE);
                                }
                                // find() accepts text in which the pattern occurs anywhere, unless
                                // the pattern itself is anchored. A match stores the text, clears
                                // dependents and redraws the form.
                                if (PermissionCodes.EMAIL_PATTERN.matcher(s.toString()).find()) {
                                    emailLayout.setBackgroundColor(Color.WHITE);
                                    int idx = sectionItems.indexOf(item);
                                    if (idx < 0) return;
                                    ((SectionItem) sectionItems.get(idx)).setParameterSaveData(s.toString());
                                    clearDependents(item.getId());
                                    rebuildForm();
                                } else {
                                    // A non-match marks the row and drops any stored value, so a
                                    // mandatory email blocks saving until the text matches.
                                    emailEt.setError("WRONG FORMAT ");
                                    emailLayout.setBackgroundColor(Color.parseColor("#ff9999"));
                                    int idx = sectionItems.indexOf(item);
                                    if (idx >= 0)
                                        ((SectionItem) sectionItems.get(idx)).setParameterSaveData(null);
                                }
                            }
                            @Override public void afterTextChanged(Editable s) {}
                        });
                        break;
                }

                // Each drawn row gets its label text from getLabelName() in the form's typeface.
                if (row != null) {
                    TextView labelTv = row.findViewById(ViewIds.labelText);
                    labelTv.setTypeface(typeface);
                    // A null getLabelName() shows "--" as the label.
                    labelTv.setText(item.getLabelName() != null ? item.getLabelName() : "--");
                }
            }

            // A divider is inflated for each item but added only after a drawn row.
            View dividerRowView = inflater.inflate(LayoutIds.dividerRow, null, false);
            View divider = dividerRowView.findViewById(ViewIds.dividerView);
            // The divider is a 1-pixel line, indented 100 px on the left and 15 px on the right,
            // and pulled up by 4 px.
            RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            divParams.setMargins(100, -4, 15, 0);
            divider.setLayoutParams(divParams);

            if (row != null) {
                formTable.addView(row);
                formTable.addView(divider);
            }
        }

        innerLayout.addView(formTable);

        // A green "SAVE" button with white 10sp text.
        Button saveButton = new Button(getApplicationContext());
        saveButton.setBackgroundColor(Color.parseColor("#2db200"));
        saveButton.setText("SAVE");
        saveButton.setTextSize(10.0f);
        saveButton.setTextColor(Color.WHITE);

        // The height steps with the smallest screen width in dp: below 360 gives 60 px, 360 up to
        // 400 gives 100 px, and 400 and above gives 120 px. A width of 380 gets 100 px.
        double screenWidth = AppHelper.getSmallestScreenWidthDp(getWindowManager());
        RelativeLayout.LayoutParams saveParams;
        if (screenWidth < 360.0)
            saveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 60);
        else if (screenWidth >= 360.0 && screenWidth < 400.0)
            saveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 100);
        else
            saveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 120);

        saveParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The button is right-aligned and placed below the table with id 1000.
        saveParams.addRule(RelativeLayout.BELOW, 1000);
        saveParams.setMargins(0, 30, 20, 30);
        saveButton.setLayoutParams(saveParams);
        // Saving goes through onSaveClicked, which checks mandatory items before saveData.
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        innerLayout.addView(saveButton);
        // The new scroll view goes into the container that was emptied at the start.
        formContainer.addView(scrollView);
    }

    /**
     * Adds the three tabs in the order onBottomTabSelected relies on (0 inbox, 1 logout, 2 menu)
     * and marks the menu tab as current.
     */
    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNav);
        AHBottomNavigationItem inbox = new AHBottomNavigationItem("Inbox", DrawableIds.inboxIcon, ColorIds.iconColor);
        AHBottomNavigationItem logout = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.iconColor);
        AHBottomNavigationItem menu = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.iconColor);

        bottomNavigation.addItem(inbox);
        bottomNavigation.addItem(logout);
        bottomNavigation.addItem(menu);
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.primaryColor));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // The current item is set before the listener is attached, so it cannot trigger
        // onBottomTabSelected.
        bottomNavigation.setCurrentItem(2);

        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onBottomTabSelected(position, wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPositionChanged(position));
    }

    public void closeEditResidence(View view) {
        finish();
    }

    /**
     * requestCode is not checked, so any OK result carrying "collectionItem" and "sectionItem" is
     * applied. Dependents are cleared before the new value goes in. setParameterSaveData() and setParameterSaveData2() are the setters
     * parseSections uses for ParameterSaveData and ParameterSaveData2.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            CollectionItem selectedItem = (CollectionItem) data.getSerializableExtra("collectionItem");
            if (selectedItem != null) {
                SectionItem currentSection = (SectionItem) data.getSerializableExtra("sectionItem");
                if (currentSection != null) {
                    // Dependents are cleared even when currentSection is not in the list, and the
                    // redraw below runs in either case.
                    clearDependents(currentSection.getId());
                    // contains and indexOf find the list entry equal to the returned item, and
                    // that entry is the one updated.
                    if (sectionItems.contains(currentSection)) {
                        int sectionPos = sectionItems.indexOf(currentSection);
                        // A null value in the pick leaves that field's previous value.
                        if (selectedItem.getParameterSaveData() != null)
                            ((SectionItem) sectionItems.get(sectionPos)).setParameterSaveData(selectedItem.getParameterSaveData());
                        if (selectedItem.getParameterSaveData2() != null)
                            ((SectionItem) sectionItems.get(sectionPos)).setParameterSaveData2(selectedItem.getParameterSaveData2());
                    }
                    rebuildForm();
                }
            }
        }
    }

    /**
     * Views are looked up and sectionItems is created before the fetch. The bottom navigation is
     * also set up first, because a finished form load calls loadUnreadNotifications, which writes
     * the badge.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityMain);
        toolbar = findViewById(ViewIds.toolbar);
        // The typeface is loaded from a font file in the app's assets and applied across the form
        // and its dialogs.
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        boldTitleView = findViewById(ViewIds.titleText);
        boldTitleView.setTypeface(typeface, Typeface.BOLD);
        sectionNameView = findViewById(ViewIds.sectionNameText);
        String sectionTitle = getIntent().getStringExtra("sectionName");
        // The section title comes from the "sectionName" extra.
        sectionNameView.setText(sectionTitle);
        completeUrl = getIntent().getStringExtra("completeUrl");

        findViewById(ViewIds.headerView);
        textContainer = findViewById(ViewIds.textContainer);
        formContainer = findViewById(ViewIds.formContainer);
        sectionItems = new ArrayList();

        setupToolbar(null, true);
        setupBottomNavigation();

        // Type 1 loads the form sections, and its onPreExecute shows the blocking progress dialog.
        DataFetchTask fetchTask = new DataFetchTask(completeUrl,
                AppHelper.getUserToken(this.getApplicationContext()), 1, null, -1L);
        fetchTask.execute();

        // Applies the typeface to the views already under textContainer.
        for (View child : AppHelper.flattenViews(textContainer)) {
            if (child instanceof TextView) ((TextView) child).setTypeface(typeface);
            if (child instanceof Button) ((Button) child).setTypeface(typeface);
        }
    }

    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Releases the postal receiver. onStart does not register it again; only the next rebuildForm
     * with a postal row does.
     */
    protected void onStop() {
        super.onStop();
        if (postalReceiver != null) {
            try { unregisterReceiver(postalReceiver); } catch (IllegalArgumentException ignored) {}
        }
    }

    // requestType 1 loads the form sections, requestType 2 loads the postal code check.
    private class DataFetchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Address, token and request type kept for doInBackground and onPostExecute.
         */
        private final String url;
        private final String jwtToken;
        private final int requestType;
        private String responseBody;

        public DataFetchTask(String url, String jwtToken, int type, View targetView, long parentId) {
            this.url = url;
            this.jwtToken = jwtToken;
            this.requestType = type;
        }

        /**
         * Builds one SectionItem per object in Response.Result when Response.Code is "0". "Id" is
         * parsed as a long. "MaxLength" is parsed as an int and stored through setPosition, which
         * is the length cap used by rebuildForm. "ParameterSelect" becomes the item's option list.
         * Other string keys are read but not stored.
         */
        private ArrayList parseSections(String json) {
            ArrayList<SectionItem> sections = new ArrayList();
            SectionItem current;

            try {
                JSONObject root = new JSONObject(json);
                JSONObject response = root.getJSONObject("Response");
                if (response == null) {
                    new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                    return sections;
                }

                // Code "1000" clears the token and sends the user to the login screen with the
                // server Message. Other non-zero codes show "code - message", or the generic error
                // when Message is empty.
                String code = response.getString("Code");
                if (code != null && !code.isEmpty()) {
                    if (code.equals("0")) {
                        JSONArray result = response.getJSONArray("Result");
                        // An empty Result gives an empty list, and rebuildForm then draws nothing.
                        if (result != null && result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject obj = result.getJSONObject(i);
                                if (obj != null) {
                                    Iterator<String> keys = obj.keys();
                                    current = new SectionItem();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (key != null && !key.isEmpty()) {
                                            String strVal = null;
                                            JSONArray selectArray = null;
                                            // ParameterSelect is the one key read as an array; the
                                            // value of each other key is cast to String.
                                            if (key.equals("ParameterSelect")) {
                                                selectArray = obj.getJSONArray(key);
                                            } else {
                                                strVal = (String) obj.get(key);
                                            }

                                            if (key.equals("Id")) current.setId(Long.parseLong(strVal));
                                            if (key.equals("LabelName")) current.setLabelName(strVal);
                                            if (key.equals("DataType")) current.setDataType(strVal);
                                            if (key.equals("Parent")) current.setParent(strVal);
                                            if (key.equals("ParameterSaveName")) current.setParameterSaveName(strVal);
                                            if (key.equals("ParameterSaveData")) current.setParameterSaveData(strVal);
                                            if (key.equals("ParameterSaveName2")) current.setParameterSaveName2(strVal);
                                            if (key.equals("ParameterSaveData2")) current.setParameterSaveData2(strVal);
                                            if (key.equals("Hidden")) current.setHidden(strVal);
                                            if (key.equals("Mandatory")) current.setMandatory(strVal);
                                            if (key.equals("Request")) current.setRequest(strVal);
                                            if (key.equals("ParameterRequestName")) current.setParameterRequestName(strVal);

                                            if (key.equals("ParameterSelect")) {
                                                ArrayList<SelectItem> selects = new ArrayList();
                                                // Each option object contributes "Pk" (the value
                                                // stored when chosen) and "Description" (the text
                                                // shown).
                                                for (int s = 0; s < selectArray.length(); s++) {
                                                    JSONObject sObj = selectArray.getJSONObject(s);
                                                    if (sObj != null) {
                                                        Iterator<String> sKeys = sObj.keys();
                                                        SelectItem sel = new SelectItem();
                                                        while (sKeys.hasNext()) {
                                                            String sk = sKeys.next();
                                                            if (sk == null || sk.isEmpty()) continue;
                                                            String sv = (String) sObj.get(sk);
                                                            if (sk.equals("Pk")) sel.setPk(sv);
                                                            else if (sk.equals("Description")) sel.setDescription(sv);
                                                        }
                                                        selects.add(sel);
                                                    }
                                                }
                                                current.setSelectItems(selects);
                                            }
                                            // Example: "MaxLength": "10" caps the row's input at
                                            // 10 characters.
                                            if (key.equals("MaxLength")) current.setPosition(Integer.parseInt(strVal));
                                        }
                                    }
                                    // An object is kept even when some keys are absent, which
                                    // leaves those fields unset.
                                    sections.add(current);
                                }
                            }
                        }
                    } else {
                        String msg = response.getString("Message");
                        if (code.equals("1000")) {
                            AppHelper.clearUserToken(EditPersonalDataActivity.this.getApplicationContext());
                            Intent intent = new Intent(EditPersonalDataActivity.this.getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", msg);
                            EditPersonalDataActivity.this.startActivity(intent);
                            EditPersonalDataActivity.this.finish();
                        } else if (msg == null || msg.isEmpty()) {
                            new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                        } else {
                            new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", code + " - " + msg);
                        }
                    }
                } else {
                    new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                }
            } catch (JSONException jsonEx) {
            }

            // After a JSONException, the items parsed so far are returned without any message.
            return sections;
        }

        /**
         * Returns a check only when Result holds exactly one object. An empty or longer Result, or
         * an error code, returns null, and then no broadcast is sent.
         */
        private PostalCodeCheck parsePostalCheck(String json) {
            PostalCodeCheck check = null;
            try {
                JSONObject root = new JSONObject(json);
                JSONObject response = root.getJSONObject("Response");
                if (response == null) {
                    new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                    return check;
                }

                String code = response.getString("Code");
                if (code != null && !code.isEmpty()) {
                    if (code.equals("0")) {
                        JSONArray result = response.getJSONArray("Result");
                        if (result.length() == 1) {
                            JSONObject item = result.getJSONObject(0);
                            if (item != null) {
                                check = new PostalCodeCheck();
                                try {
                                    Iterator<String> keys = item.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (key != null && !key.isEmpty()) {
                                            // getString also returns non-string values as text.
                                            String val = item.getString(key);
                                            if (key.equals("Country")) check.setCountry(val);
                                            if (key.equals("Format")) check.setFormat(val);
                                            if (key.equals("Regex")) check.setRegex(val);
                                        }
                                    }
                                } catch (JSONException ignored) {}
                            }
                        }
                    } else {
                        String msg = response.getString("Message");
                        if (code.equals("1000")) {
                            AppHelper.clearUserToken(EditPersonalDataActivity.this.getApplicationContext());
                            Intent intent = new Intent(EditPersonalDataActivity.this.getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", msg);
                            EditPersonalDataActivity.this.startActivity(intent);
                            EditPersonalDataActivity.this.finish();
                        } else if (msg == null || msg.isEmpty()) {
                            new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                        } else {
                            new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", code + " - " + msg);
                        }
                    }
                } else {
                    new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                }
            } catch (JSONException ignored) {}

            return check;
        }

        /**
         * Sends a plain GET with the token in "jwt-token". Any failure is only printed;
         * responseBody stays null and onPostExecute logs it (for the form, it also shows an error).
         */
        protected Void doInBackground(Void... params) {
            try {
                URL endpoint = new URL(ServerUrl.of(url));
                HttpURLConnection connection;

                // HTTPS connections get TLSSocketFactory before connecting.
                if (endpoint.openConnection() instanceof HttpsURLConnection) {
                    connection = (HttpsURLConnection) endpoint.openConnection();
                    ((HttpsURLConnection) connection).setSSLSocketFactory(new TLSSocketFactory());
                } else {
                    connection = (HttpURLConnection) endpoint.openConnection();
                }

                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                // The token goes in a "jwt-token" header.
                connection.setRequestProperty("jwt-token", jwtToken);
                connection.setRequestProperty("charset", "utf-8");
                connection.connect();

                InputStream inStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so the body is joined into one line.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                inStream.close();
                responseBody = sb.toString();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread. Type 1 replaces sectionItems, redraws, dismisses the progress
         * dialog and then loads the badge. Type 2 broadcasts the check to the receivers listening
         * for "postalBr".
         */
        protected void onPostExecute(Void result) {
            if (responseBody != null && !responseBody.isEmpty()) {
                if (requestType == 1) {
                    sectionItems = parseSections(responseBody);
                    rebuildForm();
                    progressDialog.dismiss();
                    loadUnreadNotifications();
                } else if (requestType == 2) {
                    PostalCodeCheck check = parsePostalCheck(responseBody);
                    // A null check sends nothing, so the postal field stays without validation
                    // listeners.
                    if (check != null) {
                        Intent broadcast = new Intent("postalBr");
                        broadcast.putExtra("postalCheckCode", check);
                        sendBroadcast(broadcast);
                    }
                }
            } else {
                // An empty postal reply is only logged.
                Log.e("ACME", "error: onPostExecute | empty ");
                if (requestType == 1) {
                    progressDialog.dismiss();
                    new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                }
            }
        }

        /**
         * Only the form load shows the blocking progress dialog; postal checks run without it.
         */
        protected void onPreExecute() {
            if (requestType == 1) {
                if (progressDialog != null) progressDialog.cancel();
                progressDialog = new ProgressDialog(EditPersonalDataActivity.this);
                progressDialog.setMessage(getString(StringIds.loadingMessage));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Posts the form values as one JSON object and shows the server's reply.
     */
    private class SaveDataTask extends AsyncTask<Void, Void, Void> {

        private final String url;
        private final String employeeId;
        private final String jwtToken;
        private final ArrayList items;
        private String responseText;
        JSONObject requestBody;

        /**
         * The close icon and the OK button both dismiss the dialog, return RESULT_OK to the caller
         * and close the form.
         */
        private void onOkClicked(View v) {
            dialog.dismiss();
            EditPersonalDataActivity.this.setResult(Activity.RESULT_OK);
            EditPersonalDataActivity.this.finish();
        }

        private void onDoneClicked(View v) {
            dialog.dismiss();
            EditPersonalDataActivity.this.setResult(Activity.RESULT_OK);
            EditPersonalDataActivity.this.finish();
        }

        /**
         * Keeps a reference to the list, not a snapshot of it.
         */
        public SaveDataTask(String url, String employeeId, String jwtToken, ArrayList items) {
            this.url = url;
            this.employeeId = employeeId;
            this.jwtToken = jwtToken;
            this.items = items;
        }

        protected Void doInBackground(Void... params) {
            try {
                // The body holds employeeId plus, for every item, getParameterSaveName() mapped to getParameterSaveData() and getParameterSaveName2() mapped
                // to getParameterSaveData2() when the value is non-empty. JSONObject.put overwrites, so a later item
                // with the same name wins: two items named "city" send only the second value.
                requestBody = new JSONObject();
                // Example: an item "street" with "Main 1" and an item "zip" with "" give
                // {"employeeId": ..., "street": "Main 1"}.
                requestBody.put("employeeId", employeeId);

                for (int i = 0; i < items.size(); i++) {
                    SectionItem item = (SectionItem) items.get(i);
                    if (item.getParameterSaveData() != null && !item.getParameterSaveData().isEmpty())
                        requestBody.put(item.getParameterSaveName(), item.getParameterSaveData());
                    if (item.getParameterSaveData2() != null && !item.getParameterSaveData2().isEmpty())
                        requestBody.put(item.getParameterSaveName2(), item.getParameterSaveData2());
                }

                String postBody = requestBody.toString();
                URL endpoint = new URL(ServerUrl.of(url));
                HttpURLConnection connection;

                if (endpoint.openConnection() instanceof HttpsURLConnection) {
                    connection = (HttpsURLConnection) endpoint.openConnection();
                    ((HttpsURLConnection) connection).setSSLSocketFactory(new TLSSocketFactory());
                } else {
                    connection = (HttpURLConnection) endpoint.openConnection();
                }

                // setDoOutput(true) is needed before the request body can be written.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("jwt-token", jwtToken);
                connection.setRequestProperty("charset", "utf-8");
                connection.connect();

                OutputStream outStream = new BufferedOutputStream(connection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, StandardCharsets.UTF_8));
                // The body is written as UTF-8, and the reply is then read line by line as in the
                // GET.
                writer.write(postBody);
                writer.flush();
                writer.close();
                outStream.close();

                InputStream inStream = new BufferedInputStream(connection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                inStream.close();
                responseText = sb.toString();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            // Dismisses the dialog from onPreExecute before parsing. A failed request or a reply
            // that is not JSON shows "1008 - System Error".
            progressDialog.dismiss();
            // responseText stays null when the request failed.
            if (responseText == null) {
                new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                return;
            }
            try {
                JSONObject root = new JSONObject(responseText);
                JSONObject response = root.getJSONObject("Response");
                if (response == null) {
                    new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                    return;
                }

                String code = response.getString("Code");
                if (code != null && !code.isEmpty()) {
                    // Code "0" shows a success dialog with the server Message; closing it finishes
                    // the activity with RESULT_OK.
                    if (code.equals("0")) {
                        String msg = response.getString("Message");
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditPersonalDataActivity.this);
                        View dialogView = getLayoutInflater().inflate(LayoutIds.messageDialog, null);
                        TextView title = dialogView.findViewById(ViewIds.dialogTitle);
                        TextView body = dialogView.findViewById(ViewIds.dialogMessage);
                        ImageView closeIcon = dialogView.findViewById(ViewIds.dialogCloseIcon);
                        title.setText("Example HR");
                        body.setText(msg);
                        closeIcon.setOnClickListener(cv -> onOkClicked(cv));

                        Button doneBtn = dialogView.findViewById(ViewIds.dialogOkButton);
                        for (View child : AppHelper.flattenViews(dialogView)) {
                            if (child instanceof TextView) ((TextView) child).setTypeface(typeface);
                            if (child instanceof Button) ((Button) child).setTypeface(typeface);
                        }
                        doneBtn.setOnClickListener(dv -> onDoneClicked(dv));
                        builder.setView(dialogView);
                        // Cancels any date picker or earlier dialog still held in the shared
                        // field.
                        if (dialog != null) dialog.cancel();
                        dialog = builder.create();
                        dialog.show();
                    } else {
                        String msg = response.getString("Message");
                        // "1000" and the other codes are handled as in the form load.
                        if (code.equals("1000")) {
                            AppHelper.clearUserToken(EditPersonalDataActivity.this.getApplicationContext());
                            Intent intent = new Intent(EditPersonalDataActivity.this.getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", msg);
                            EditPersonalDataActivity.this.startActivity(intent);
                            EditPersonalDataActivity.this.finish();
                        } else if (msg == null || msg.isEmpty()) {
                            new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                        } else {
                            new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", code + " - " + msg);
                        }
                    }
                } else {
                    new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
                }
            } catch (JSONException jsonEx) {
                new AppHelper().showInfoDialog(EditPersonalDataActivity.this, "Error", "1008 - System Error");
            }
        }

        /**
         * The dialog cannot be cancelled and stays up until onPostExecute.
         */
        protected void onPreExecute() {
            if (progressDialog != null) progressDialog.cancel();
            progressDialog = new ProgressDialog(EditPersonalDataActivity.this);
            progressDialog.setMessage(getString(StringIds.loadingMessage));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
