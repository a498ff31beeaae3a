/*
 * Feeds an expandable settings list: each group is a Setting, and each child is one entry of that
 * Setting's ordered map from label to "true" or "false", shown as a labelled switch. Switches
 * under the "SHIPMONEY" group send the balance and message flags together through
 * p4eoSetShipmoneySettings, while the switch under "PUSH NOTIFICATION" registers or deletes this
 * device's push entry. Turning a switch on first asks for confirmation, and turning it off sends
 * the request at once. Callback classes apply the server's answer: on success they update the
 * Setting map, the application-wide settings or the stored push choice, and on failure they flip
 * the switch back.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.R;

import lannero.mscp4e.activities.PreloginActivity;
import lannero.mscp4e.models.EmployeePush;
import lannero.mscp4e.models.Setting;
import lannero.mscp4e.models.ShipmoneyResponse;
import lannero.mscp4e.models.ShipmoneySettings;
import lannero.mscp4e.models.ValueResponse;
import lannero.mscp4e.models.WsShipmoneyResponse;
import lannero.mscp4e.utils.P4eoGlobal;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, to build request headers and to read and write the "user_info_storage"
     * preferences.
     */
    final Context context;
    /**
     * Raw list of Setting groups, indexed directly by group position; each element's values map
     * supplies that group's children, so getChildrenCount needs a non-null map in every element.
     */
    private final ArrayList settingList;
    /**
     * Loaded once from the asset font and applied to the group header label and to every TextView
     * found in a child row.
     */
    private final Typeface typeface;
    /**
     * The single confirmation dialog of the shipmoney switches; showing a new one cancels any
     * still open, and the close and accept handlers dismiss whatever this field holds when they
     * run.
     */
    AlertDialog dialog;
    /**
     * Hosts the dialogs, supplies the application object that keeps the shared shipmoney settings,
     * starts PreloginActivity and is finished when the server answers code 1000.
     */
    final Activity activity;
    /**
     * The request built last by a shipmoney toggle; the callbacks copy this field into the
     * application object on success, so its value is read when the answer arrives, not when the
     * call was queued.
     */
    ShipmoneySettings shipmoneySettings;
    /**
     * Called once a push registration has succeeded and the enabled choice has been stored.
     */
    final OnPushRegisteredListener pushListener;

    /**
     * Lets the host react after this device is registered for push; the adapter calls it only from
     * a successful registration answer in PushEnableCallback.
     */
    public interface OnPushRegisteredListener {
        void onPushRegistered();
    }

    /**
     * context and activity serve apart: context is used for inflation, headers and preferences,
     * activity for dialogs, navigation and the application object.
     */
    public SettingsAdapter(Context context, ArrayList settingList, Activity activity, OnPushRegisteredListener pushListener) {
        this.context = context;
        this.settingList = settingList;
        typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        this.activity = activity;
        this.pushListener = pushListener;
    }

    /**
     * Always returns null after reading the group; child rows take their label and value from the
     * group's Setting map in getChildView instead. A position outside the list still throws from
     * the lookup.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        settingList.get(groupPosition);

        return null;
    }

    /**
     * Each child reports its group's position as id; both switches of group 1, for example, report
     * 1.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition,
                             final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // A recycled convertView may come from another child or group, so label, check state and
        // listener are bound on every call; a row is inflated only when none is given.
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The group's Setting decides which row is built, matched by exact name; a group with any
        // other name gets no inflation or binding, so convertView is returned as it was passed in.
        Setting item = (Setting) settingList.get(groupPosition);

        // The child position picks the key at that index of the values map; a LinkedHashMap keeps
        // insertion order, so index 0 is the first key put and index 1 the second.
        if (item != null && item.getName().equals("SHIPMONEY")) {
            if (convertView == null) convertView = inflater.inflate(
                    R.layout.setting_exp_list,
                    null);

            TextView txtListChild = convertView
                    .findViewById(R.id.lblListItem);

            Switch s = convertView.findViewById(R.id.switchBtn);
            // A missing or empty map leaves a recycled row exactly as it was, label, state and
            // listener included.
            if (item.getValues() != null && !item.getValues().isEmpty()) {
                LinkedHashMap values = item.getValues();
                // Keys and values are copied in the same iteration order, so keys.get(i) and
                // vals.get(i) belong to one entry; for {"Allow Balance Services"="true", "Allow
                // Messages"="false"}, child 1 shows "Allow Messages" with its switch off.
                List<String> keys = new ArrayList<>(values.keySet());
                List<String> vals = new ArrayList<>(values.values());

                String key = keys.get(childPosition);

                txtListChild.setText(key);
                // The row's old listener is removed before the check state is set, so restoring
                // the stored value fires no toggle handler and sends no request.
                s.setOnCheckedChangeListener(null);
                // Only the exact text "true" counts as on; "1", "TRUE" or any other value shows
                // the switch off.
                s.setChecked(vals.get(childPosition).equals("true"));

                // The handler is chosen by label text, so a key with any other label keeps the
                // null listener set above and its switch sends nothing.
                switch (key) {
                    case "Allow Balance Services":
                        s.setOnCheckedChangeListener((btn, isChecked) -> onBalanceToggled(s, item, key, btn, isChecked));
                        break;
                    case "Allow Messages":
                        s.setOnCheckedChangeListener((btn, isChecked) -> onMessagesToggled(s, item, key, btn, isChecked));
                        break;
                }
            }
        }


        // Every child of this group shows the same state, because it comes from the one stored
        // preference rather than from the child's map value.
        if (item != null && item.getName().equals("PUSH NOTIFICATION")) {
            if (convertView == null) convertView = inflater.inflate(
                    R.layout.setting_exp_list,
                    null);

            TextView txtListChild = convertView
                    .findViewById(R.id.lblListItem);

            Switch s = convertView.findViewById(R.id.switchBtn);
            if (item.getValues() != null && !item.getValues().isEmpty()) {
                LinkedHashMap values = item.getValues();
                List<String> keys = new ArrayList<>(values.keySet());
                List<String> vals = new ArrayList<>(values.values());

                String key = keys.get(childPosition);

                txtListChild.setText(key);
                s.setOnCheckedChangeListener(null);
                // The stored choice, not the value read at load, as the push callbacks record
                // only that.
                s.setChecked(pushAllowed(context));
                // Attached only after the state is restored, so binding a row never calls
                // onPushToggled.
                s.setOnCheckedChangeListener((btn, isChecked) -> onPushToggled(s, btn, isChecked));
            }
        }

        // Walks the whole row tree so the adapter's font reaches every TextView in it, not only
        // the label.
        final List<View> views = AppHelper.flattenViews(convertView);

        for (View view : views) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        }

        return convertView;

    }

    /**
     * Turning on only opens the confirmation dialog, and the request is sent from
     * confirmBalanceEnable; turning off sends at once with allowBalanceServices "0". Both requests
     * also carry the current "Allow Messages" value, because the server call sets both flags
     * together.
     */
    private void onBalanceToggled(Switch s, Setting item, String key, CompoundButton btn, boolean isChecked) {
        // A switch set back to the stored value (a declined dialog or a failed request) sends
        // nothing.
        if (String.valueOf(isChecked).equals(item.getValues().get(key))) return;
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.dialog_info_layout, null);

            TextView title = dialogLayout.findViewById(R.id.dialog_info_title);
            ImageView dialogCloseBtn = dialogLayout.findViewById(R.id.dialog_info_close);
            title.setText(activity.getString(R.string.accept_shipmoney));
            // The close icon counts as declining: it turns the switch back off, and since the map
            // still reads "false" the guard above returns without sending anything.
            dialogCloseBtn.setOnClickListener(v -> onBalanceDeclined(s, v));

            Button confirmButton = dialogLayout.findViewById(R.id.dialog_info_btnDialogAccept);
            ToolbarHelper.applyDialogStyle(dialogLayout, activity.getApplicationContext());

            // Only the accept button sends the enable request; the switch stays on while it runs
            // and BalanceEnableCallback decides whether it stays so.
            confirmButton.setOnClickListener(v -> confirmBalanceEnable(item, s, v));

            builder.setView(dialogLayout);
            // Cancels a dialog still open from an earlier toggle before the field is replaced, so
            // at most one confirmation dialog from this adapter is showing.
            if (dialog != null) {
                dialog.cancel();
            }
            dialog = builder.create();
            dialog.show();
        } else {
            HashMap<String, String> headers = AppHelper.buildHeaders(this.activity.getApplicationContext(), false, true);
            shipmoneySettings = new ShipmoneySettings();
            shipmoneySettings.setEmployeeId(AppHelper.getEmployeeId(activity.getApplicationContext()));
            shipmoneySettings.setAllowBalanceServices("0");

            // The map stores "true" or "false" while the server takes "1" or "0"; with "Allow
            // Messages" = "true" the request gets allowNotification "1". A map without this key
            // throws here.
            String val = (String) item.getValues().get("Allow Messages");
            shipmoneySettings.setAllowNotification(val.equals("true") ? "1" : "0");

            Log.d("SETTINGSEXP", "REQUEST = " + shipmoneySettings.toString());

            Call<WsShipmoneyResponse> call = ServiceGenerator
                    .createService(ApiService.class, headers)
                    .p4eoSetShipmoneySettings(shipmoneySettings);

            // The callback keeps item and the switch so it can record "false" on success or turn
            // the switch back on when the server does not confirm.
            call.enqueue(new BalanceDisableCallback(this, item, s));
        }
        Log.d("SETTINGSEXP", key);
    }

    /**
     * Turns the switch back off and closes the dialog; the View argument is the clicked close icon
     * and is not used.
     */
    private void onBalanceDeclined(Switch s, View dialogLayout) {
        s.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Same as onBalanceDeclined for the messages dialog; switching off sends nothing because the
     * "Allow Messages" map value is still "false".
     */
    private void onMessagesDeclined(Switch s, View dialogLayout) {
        s.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Closes the dialog before sending, then asks to enable balance services while keeping the
     * messages flag as the map stores it; the map changes only when BalanceEnableCallback sees
     * code 0.
     */
    private void confirmBalanceEnable(Setting item, Switch s, View dialogLayout) {
        dialog.dismiss();

        HashMap<String, String> headers = AppHelper.buildHeaders(this.activity.getApplicationContext(), false, true);
        // A fresh object replaces the field, so this request's callback publishes these flags
        // unless a later toggle builds a newer object before the answer comes.
        shipmoneySettings = new ShipmoneySettings();
        shipmoneySettings.setEmployeeId(AppHelper.getEmployeeId(activity.getApplicationContext()));
        shipmoneySettings.setAllowBalanceServices("1");

        String val = (String) item.getValues().get("Allow Messages");
        shipmoneySettings.setAllowNotification(val.equals("true") ? "1" : "0");

        Log.d("SETTINGSEXP", "REQUEST = " + shipmoneySettings.toString());

        Call<WsShipmoneyResponse> call = ServiceGenerator
                .createService(ApiService.class, headers)
                .p4eoSetShipmoneySettings(shipmoneySettings);

        call.enqueue(new BalanceEnableCallback(this, item, s));
    }

    /**
     * Mirror of confirmBalanceEnable for messages: allowNotification is fixed at "1" and
     * allowBalanceServices follows the stored "Allow Balance Services" value, so "false" there
     * becomes "0".
     */
    private void confirmMessagesEnable(Setting item, Switch s, View dialogLayout) {
        dialog.dismiss();

        HashMap<String, String> headers = AppHelper.buildHeaders(this.activity.getApplicationContext(), false, true);
        shipmoneySettings = new ShipmoneySettings();
        shipmoneySettings.setEmployeeId(AppHelper.getEmployeeId(activity.getApplicationContext()));
        shipmoneySettings.setAllowNotification("1");

        String val = (String) item.getValues().get("Allow Balance Services");
        shipmoneySettings.setAllowBalanceServices(val.equals("true") ? "1" : "0");

        Log.d("SETTINGSEXP", "REQUEST MESSAGES= " + shipmoneySettings.toString());

        Call<WsShipmoneyResponse> call = ServiceGenerator
                .createService(ApiService.class, headers)
                .p4eoSetShipmoneySettings(shipmoneySettings);

        call.enqueue(new MessagesEnableCallback(this, item, s));
    }

    /**
     * Built like onBalanceToggled: an unchanged value returns at once, on opens the
     * accept_messages dialog, and off sends allowNotification "0" with the stored balance flag.
     */
    private void onMessagesToggled(Switch s, Setting item, String key, CompoundButton btn, boolean isChecked) {
        if (String.valueOf(isChecked).equals(item.getValues().get(key))) return;
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            @SuppressLint("InflateParams") View dialogLayout = inflater.inflate(R.layout.dialog_info_layout, null);

            TextView title = dialogLayout.findViewById(R.id.dialog_info_title);
            ImageView dialogCloseBtn = dialogLayout.findViewById(R.id.dialog_info_close);
            title.setText(activity.getString(R.string.accept_messages));
            // Closing this dialog turns the switch off again through onMessagesDeclined, which
            // sends nothing.
            dialogCloseBtn.setOnClickListener(v -> onMessagesDeclined(s, v));

            Button confirmButton = dialogLayout.findViewById(R.id.dialog_info_btnDialogAccept);
            ToolbarHelper.applyDialogStyle(dialogLayout, activity.getApplicationContext());

            confirmButton.setOnClickListener(v -> confirmMessagesEnable(item, s, v));

            builder.setView(dialogLayout);
            if (dialog != null) {
                dialog.cancel();
            }
            dialog = builder.create();
            dialog.show();
        } else {
            HashMap<String, String> headers = AppHelper.buildHeaders(this.activity.getApplicationContext(), false, true);
            shipmoneySettings = new ShipmoneySettings();
            shipmoneySettings.setEmployeeId(AppHelper.getEmployeeId(activity.getApplicationContext()));
            shipmoneySettings.setAllowNotification("0");

            String val = (String) item.getValues().get("Allow Balance Services");
            shipmoneySettings.setAllowBalanceServices(val.equals("true") ? "1" : "0");

            Log.d("SETTINGSEXP", "REQUEST MSG = " + shipmoneySettings.toString());

            Call<WsShipmoneyResponse> call = ServiceGenerator
                    .createService(ApiService.class, headers)
                    .p4eoSetShipmoneySettings(shipmoneySettings);

            // MessagesDisableCallback records "false" on code 0 and otherwise turns the switch
            // back on.
            call.enqueue(new MessagesDisableCallback(this, item, s));
        }
        Log.d("SETTINGSEXP", key);
    }

    /**
     * Enabling push goes through a confirmation dialog. Disabling deletes this device's
     * registration at once, keyed by the device's ANDROID_ID, the same id sent when registering.
     */
    private void onPushToggled(Switch s, CompoundButton btn, boolean isChecked) {
        // A switch set back to the stored choice (a declined prompt or a failed request) sends
        // nothing.
        if (isChecked == pushAllowed(context)) return;
        // Turning push on shows a generic confirm dialog; each of its two buttons then sends a
        // request of its own, a registration on accept and a deletion on decline.
        if (isChecked) {
            AppHelper helper = new AppHelper();

            helper.showConfirmDialog(activity, "Info", "\"Crew App\" Would like to Send You Notifications" +
                            "\n\nNotifications may include alerts and sounds. These can be configured in Settings",
                    view -> onPushDeclined(helper, s, view),
                    view -> onPushAccepted(s, helper, view)
            );
        } else {
            // The stored choice changes only if the server answers code 0, in
            // PushDisableToggleCallback.
            ServiceGenerator
                    .createService(ApiService.class, AppHelper.buildHeaders(context, false, true))
                    .p4eoDeletePush(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .enqueue(new PushDisableToggleCallback(this, s));
        }
    }

    /**
     * The stored push choice, as SettingsActivity shows it at load and the switch compares with it:
     * a missing key reads as "" and counts as disabled, as does "notification_ko". Any other stored
     * value counts as enabled.
     */
    public static boolean pushAllowed(Context context) {
        String allowed = context.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).getString("notif_allowed", "");
        return !allowed.isEmpty() && !allowed.equals("notification_ko");
    }

    /**
     * Handles the delete sent when the user switches push off. A missing body or a code other than
     * 0 turns the switch back on; the stored choice still counts as enabled, so that change sends
     * nothing.
     */
    static class PushDisableToggleCallback implements Callback<ValueResponse> {
        final SettingsAdapter adapter;
        final Switch toggle;

        PushDisableToggleCallback(SettingsAdapter adapter, Switch toggle) {
            this.adapter = adapter;
            this.toggle = toggle;
        }

        @Override
        public void onResponse(Call<ValueResponse> call, Response<ValueResponse> response) {
            ValueResponse valueResponse = response.body();
            if (valueResponse == null || valueResponse.getCode() != 0) {
                toggle.setChecked(true);
                return;
            }
            // The preference is written before the switch is set, so a listener comparing with
            // pushAllowed already sees the new choice; commit writes it synchronously.
            SharedPreferences.Editor spe = adapter.context.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).edit();
            spe.putString("notif_allowed", "notification_ko");
            spe.commit();
            toggle.setChecked(false);
        }

        @Override
        public void onFailure(Call<ValueResponse> call, Throwable t) {
            call.cancel();
            toggle.setChecked(false);
        }
    }

    /**
     * Declining the prompt still asks the server to delete this device's registration, and
     * PushDisableCallback sets the switch from the answer.
     */
    private void onPushDeclined(AppHelper helper, Switch s, View dialogLayout) {
        helper.dismissDialog();
        ServiceGenerator
                .createService(ApiService.class, AppHelper.buildHeaders(context, false, true))
                .p4eoDeletePush(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                .enqueue(new PushDisableCallback(this, s));
    }

    /**
     * Handles the delete sent after the prompt is declined; on code 0 it stores "notification_ko"
     * and then turns the switch off, which matches the stored choice and sends nothing more.
     */
    static class PushDisableCallback implements Callback<ValueResponse> {
        final SettingsAdapter adapter;
        final Switch toggle;

        PushDisableCallback(SettingsAdapter adapter, Switch toggle) {
            this.adapter = adapter;
            this.toggle = toggle;
        }

        @Override
        public void onResponse(Call<ValueResponse> call, Response<ValueResponse> response) {
            ValueResponse valueResponse = response.body();
            if (valueResponse == null || valueResponse.getCode() != 0) {
                toggle.setChecked(true);
                return;
            }
            final SharedPreferences.Editor spe = adapter.context.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).edit();
            spe.putString("notif_allowed", "notification_ko");
            spe.commit();
            toggle.setChecked(false);
        }

        @Override
        public void onFailure(Call<ValueResponse> call, Throwable t) {
            call.cancel();
            toggle.setChecked(false);
        }
    }

    /**
     * Registration sends the employee id and the device's ANDROID_ID as the device id (Build.SERIAL
     * reads "unknown" on recent platforms, the same for every device). p4eoDeletePush later removes
     * it by the same id.
     */
    private void onPushAccepted(Switch s, AppHelper helper, View dialogLayout) {
        // Built only after the user accepts; the device type is a fixed "2" and the employee id
        // comes from AppHelper.
        EmployeePush employeePush = new EmployeePush();
        employeePush.setDeviceType("2");
        employeePush.setEmployeeId(AppHelper.getEmployeeId(context));
        employeePush.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        ServiceGenerator
                .createService(ApiService.class, AppHelper.buildHeaders(context, false, true))
                .p4eoPush(employeePush)
                .enqueue(new PushEnableCallback(this, s));

        // The prompt closes right after the request is queued; the answer arrives later in
        // PushEnableCallback, which sets the switch.
        helper.dismissDialog();
    }

    /**
     * On code 0 stores "notification_ok", tells pushListener and keeps the switch on; storing
     * first makes the switch equal to pushAllowed so nothing is sent again. A missing body,
     * another code or a failed call turns the switch off, which matches the still stored disabled
     * choice.
     */
    static class PushEnableCallback implements Callback<ValueResponse> {
        final SettingsAdapter adapter;
        final Switch toggle;

        PushEnableCallback(SettingsAdapter adapter, Switch toggle) {
            this.adapter = adapter;
            this.toggle = toggle;
        }

        @Override
        public void onResponse(Call<ValueResponse> call, Response<ValueResponse> response) {
            ValueResponse body = response.body();
            // String.valueOf keeps this log line working with a null body, which it prints as
            // "null".
            Log.d("WS_RESPONSE", String.valueOf(body));
            if (body == null || body.getCode() != 0) {
                toggle.setChecked(false);
                return;
            }
            final SharedPreferences.Editor spe = adapter.context.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).edit();
            spe.putString("notif_allowed", "notification_ok");
            spe.commit();
            adapter.pushListener.onPushRegistered();
            toggle.setChecked(true);
        }

        @Override
        public void onFailure(Call<ValueResponse> call, Throwable t) {
            call.cancel();
            toggle.setChecked(false);
        }
    }

    /**
     * One child per map entry, so a group whose map holds two keys shows two switch rows. A
     * Setting with a null map throws here, while getChildView only skips binding for it.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        Setting setting = (Setting) settingList.get(groupPosition);
        return setting.getValues().size();

    }

    /**
     * Returns the Setting itself; getGroupView casts it back to read name and icon.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return settingList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return settingList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Reuses convertView when given and rebinds chevron, label font, text and icon on each call,
     * so a recycled header never keeps another group's content.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.setting_exp_group,
                    null);
        }

        ImageView image = convertView
                .findViewById(R.id.imageViewChevron);
        // The chevron drawable follows isExpanded on every bind: exp while the group is open, coll
        // while it is closed.
        if (isExpanded) {
            Picasso.with(image.getContext())
                    .load(R.drawable.exp)
                    .into(image);
        } else {
            Picasso.with(image.getContext())
                    .load(R.drawable.coll)
                    .into(image);
        }
        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        lblListHeader.setTypeface(typeface);
        ((Setting) getGroup(groupPosition)).getName();

        ImageView imgItem = convertView
                .findViewById(R.id.imgItem);
        Setting settingHeader = (Setting) this.settingList.get(groupPosition);

        // A null Setting leaves label and icon as the recycled view had them, or as the layout
        // defines them for a fresh row.
        if (settingHeader != null) {
            lblListHeader.setText(settingHeader.getName());
            // Picasso loads the group icon into imgItem, using the chevron view's context.
            Picasso.with(image.getContext())
                    .load(settingHeader.getIcon())
                    .into(imgItem);
        }


        return convertView;
    }

    /**
     * Every child reports selectable; the switch inside the row carries the interaction.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Applies the answer to an enable-balance request. Code 0 records "true" and publishes the
     * request; code 1000 reverts the switch, clears the user token and restarts at
     * PreloginActivity with the server message; other codes, a missing inner response, a missing
     * body or a failed call revert the switch and show an error dialog.
     */
    static class BalanceEnableCallback implements Callback<WsShipmoneyResponse> {
        private final SettingsAdapter adapter;
        private final Setting setting;
        private final Switch toggle;

        BalanceEnableCallback(SettingsAdapter adapter, final Setting setting, final Switch toggle) {
            this.adapter = adapter;
            this.setting = setting;
            this.toggle = toggle;
        }

        @Override
        public void onResponse(Call<WsShipmoneyResponse> call, Response<WsShipmoneyResponse> response) {
            if (response != null) {
                WsShipmoneyResponse body = response.body();
                if (body != null) {
                    Log.d("SETTINGSEXP", "RESPONSE = " + (body.getResponse() != null ? body.getResponse().getMessage() : null));
                    ShipmoneyResponse resp = body.getResponse();
                    if (resp != null) {
                        if (resp.getCode() == 0) {
                            // Removing before putting moves the key to the end of the
                            // LinkedHashMap order: [Balance, Messages] becomes [Messages,
                            // Balance], so on the next bind child 0 is "Allow Messages". The new
                            // "true" is what the toggle guard compares against from now on.
                            setting.getValues().remove("Allow Balance Services");
                            setting.getValues().put("Allow Balance Services", "true");
                            // The application object keeps the settings the server accepted; it
                            // gets adapter.shipmoneySettings as that field stands when this answer
                            // arrives.
                            final P4eoGlobal global = (P4eoGlobal) adapter.activity.getApplication();
                            global.setShipmoneySettings(adapter.shipmoneySettings);
                        } else {
                            // The switch goes off before any navigation or dialog; its listener
                            // sees the unchanged map value "false" and returns without sending.
                            toggle.setChecked(false);
                            // Code 1000 ends the session: the stored token is cleared,
                            // PreloginActivity opens with the server message as "view_error", and
                            // this activity finishes.
                            if (resp.getCode() == 1000) {
                                AppHelper.clearUserToken(adapter.activity.getApplicationContext());
                                Intent intent = new Intent(adapter.activity.getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", resp.getMessage());
                                adapter.activity.startActivity(intent);
                                adapter.activity.finish();
                            } else {
                                AppHelper helper = new AppHelper();
                                String mess;
                                // A null server message falls back to the generic system error
                                // text.
                                if (resp.getMessage() != null)
                                    mess = resp.getMessage();
                                else
                                    mess = "1008 - System Error";
                                helper.showInfoDialog(adapter.activity, "Error", mess);
                            }
                        }
                    } else {
                        toggle.setChecked(false);
                        new AppHelper().showInfoDialog(adapter.activity, "Error", "1008 - System Error");
                    }
                } else {
                    toggle.setChecked(false);
                    // Retrofit leaves body() null for non-2xx answers, so this branch mostly sees
                    // HTTP errors: 404 gives "1004 (404) - Connection timeout..." and 503 gives
                    // "1008 (503) - Response timeout..."; any other code, such as a 2xx with an
                    // empty body, gets the generic system error.
                    int respCode = response.code();
                    if (respCode >= 400 && respCode < 500) {
                        AppHelper helper = new AppHelper();
                        helper.showInfoDialog(adapter.activity, "Error", "1004 (" + respCode + ") - Connection timeout. \nPlease check your network connection and try again.");
                    } else if (respCode >= 500 && respCode < 600) {
                        AppHelper helper = new AppHelper();
                        helper.showInfoDialog(adapter.activity, "Error", "1008 (" + respCode + ") - Response timeout.\nPlease check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(adapter.activity, "Error", "1008 - System Error");
                    }
                }
            } else {
                toggle.setChecked(false);
                new AppHelper().showInfoDialog(adapter.activity, "Error", "1004 - Service unreachable");
            }
        }

        @Override
        public void onFailure(Call<WsShipmoneyResponse> call, Throwable t) {
            // A call that fails without an answer, through no connection, a timeout or an
            // unreadable body, shows "Service unreachable" and turns the switch back off.
            new AppHelper().showInfoDialog(adapter.activity, "Error", "1004 - Service unreachable");
            call.cancel();
            toggle.setChecked(false);
        }
    }

    /**
     * Same handling as BalanceEnableCallback for the "Allow Messages" key; on code 0 that key
     * moves to the end of the map with value "true".
     */
    static class MessagesEnableCallback implements Callback<WsShipmoneyResponse> {
        private final SettingsAdapter adapter;
        private final Setting setting;
        private final Switch toggle;

        MessagesEnableCallback(SettingsAdapter adapter, final Setting setting, final Switch toggle) {
            this.adapter = adapter;
            this.setting = setting;
            this.toggle = toggle;
        }

        @Override
        public void onResponse(Call<WsShipmoneyResponse> call, Response<WsShipmoneyResponse> response) {
            if (response != null) {
                WsShipmoneyResponse body = response.body();
                if (body != null) {
                    Log.d("SETTINGSEXP", "RESPONSE MSG = " + (body.getResponse() != null ? body.getResponse().getMessage() : null));
                    ShipmoneyResponse resp = body.getResponse();
                    if (resp != null) {
                        if (resp.getCode() == 0) {
                            setting.getValues().remove("Allow Messages");
                            setting.getValues().put("Allow Messages", "true");
                            final P4eoGlobal global = (P4eoGlobal) adapter.activity.getApplication();
                            global.setShipmoneySettings(adapter.shipmoneySettings);
                        } else {
                            toggle.setChecked(false);
                            if (resp.getCode() == 1000) {
                                AppHelper.clearUserToken(adapter.activity.getApplicationContext());
                                Intent intent = new Intent(adapter.activity.getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", resp.getMessage());
                                adapter.activity.startActivity(intent);
                                adapter.activity.finish();
                            } else {
                                AppHelper helper = new AppHelper();
                                String mess;
                                if (resp.getMessage() != null)
                                    mess = resp.getMessage();
                                else
                                    mess = "1008 - System Error";
                                helper.showInfoDialog(adapter.activity, "Error", mess);
                            }
                        }
                    } else {
                        toggle.setChecked(false);
                        new AppHelper().showInfoDialog(adapter.activity, "Error", "1008 - System Error");
                    }
                } else {
                    toggle.setChecked(false);
                    int respCode = response.code();
                    if (respCode >= 400 && respCode < 500) {
                        AppHelper helper = new AppHelper();
                        helper.showInfoDialog(adapter.activity, "Error", "1004 (" + respCode + ") - Connection timeout. \nPlease check your network connection and try again.");
                    } else if (respCode >= 500 && respCode < 600) {
                        AppHelper helper = new AppHelper();
                        helper.showInfoDialog(adapter.activity, "Error", "1008 (" + respCode + ") - Response timeout.\nPlease check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(adapter.activity, "Error", "1008 - System Error");
                    }
                }
            } else {
                toggle.setChecked(false);
                new AppHelper().showInfoDialog(adapter.activity, "Error", "1004 - Service unreachable");
            }
        }

        @Override
        public void onFailure(Call<WsShipmoneyResponse> call, Throwable t) {
            new AppHelper().showInfoDialog(adapter.activity, "Error", "1004 - Service unreachable");
            call.cancel();
            toggle.setChecked(false);
        }
    }

    /**
     * Disable counterpart of BalanceEnableCallback: code 0 records "false", and every failure path
     * turns the switch back on rather than off, matching the unchanged map value "true" so nothing
     * is sent again.
     */
    static class BalanceDisableCallback implements Callback<WsShipmoneyResponse> {
        private final SettingsAdapter adapter;
        private final Setting setting;
        private final Switch toggle;

        BalanceDisableCallback(SettingsAdapter adapter, final Setting setting, final Switch toggle) {
            this.adapter = adapter;
            this.setting = setting;
            this.toggle = toggle;
        }

        @Override
        public void onResponse(Call<WsShipmoneyResponse> call, Response<WsShipmoneyResponse> response) {
            if (response != null) {
                WsShipmoneyResponse body = response.body();
                if (body != null) {
                    Log.d("SETTINGSEXP", "RESPONSE = " + (body.getResponse() != null ? body.getResponse().getMessage() : null));
                    ShipmoneyResponse resp = body.getResponse();
                    if (resp != null) {
                        if (resp.getCode() == 0) {
                            setting.getValues().remove("Allow Balance Services");
                            setting.getValues().put("Allow Balance Services", "false");
                            final P4eoGlobal global = (P4eoGlobal) adapter.activity.getApplication();
                            global.setShipmoneySettings(adapter.shipmoneySettings);
                        } else {
                            // Turning the switch back on undoes the user's change; the map still
                            // reads "true", so the guard returns.
                            toggle.setChecked(true);
                            if (resp.getCode() == 1000) {
                                AppHelper.clearUserToken(adapter.activity.getApplicationContext());
                                Intent intent = new Intent(adapter.activity.getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", resp.getMessage());
                                adapter.activity.startActivity(intent);
                                adapter.activity.finish();
                            } else {
                                AppHelper helper = new AppHelper();
                                String mess;
                                if (resp.getMessage() != null)
                                    mess = resp.getMessage();
                                else
                                    mess = "1008 - System Error";
                                helper.showInfoDialog(adapter.activity, "Error", mess);
                            }
                        }
                    } else {
                        toggle.setChecked(true);
                        new AppHelper().showInfoDialog(adapter.activity, "Error", "1008 - System Error");
                    }
                } else {
                    toggle.setChecked(true);
                    int respCode = response.code();
                    if (respCode >= 400 && respCode < 500) {
                        AppHelper helper = new AppHelper();
                        helper.showInfoDialog(adapter.activity, "Error", "1004 (" + respCode + ") - Connection timeout. \nPlease check your network connection and try again.");
                    } else if (respCode >= 500 && respCode < 600) {
                        AppHelper helper = new AppHelper();
                        helper.showInfoDialog(adapter.activity, "Error", "1008 (" + respCode + ") - Response timeout.\nPlease check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(adapter.activity, "Error", "1008 - System Error");
                    }
                }
            } else {
                toggle.setChecked(true);
                new AppHelper().showInfoDialog(adapter.activity, "Error", "1004 - Service unreachable");
            }
        }

        @Override
        public void onFailure(Call<WsShipmoneyResponse> call, Throwable t) {
            new AppHelper().showInfoDialog(adapter.activity, "Error", "1004 - Service unreachable");
            call.cancel();
            toggle.setChecked(true);
        }
    }

    /**
     * Disable counterpart for "Allow Messages": code 0 records "false" and moves that key to the
     * end of the map; every failure turns the switch back on.
     */
    static class MessagesDisableCallback implements Callback<WsShipmoneyResponse> {
        private final SettingsAdapter adapter;
        private final Setting setting;
        private final Switch toggle;

        MessagesDisableCallback(SettingsAdapter adapter, final Setting setting, final Switch toggle) {
            this.adapter = adapter;
            this.setting = setting;
            this.toggle = toggle;
        }

        @Override
        public void onResponse(Call<WsShipmoneyResponse> call, Response<WsShipmoneyResponse> response) {
            if (response != null) {
                WsShipmoneyResponse body = response.body();
                if (body != null) {
                    Log.d("SETTINGSEXP", "RESPONSE MSG= " + (body.getResponse() != null ? body.getResponse().getMessage() : null));
                    ShipmoneyResponse resp = body.getResponse();
                    if (resp != null) {
                        if (resp.getCode() == 0) {
                            setting.getValues().remove("Allow Messages");
                            setting.getValues().put("Allow Messages", "false");
                            final P4eoGlobal global = (P4eoGlobal) adapter.activity.getApplication();
                            global.setShipmoneySettings(adapter.shipmoneySettings);
                        } else {
                            toggle.setChecked(true);
                            if (resp.getCode() == 1000) {
                                AppHelper.clearUserToken(adapter.activity.getApplicationContext());
                                Intent intent = new Intent(adapter.activity.getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", resp.getMessage());
                                adapter.activity.startActivity(intent);
                                adapter.activity.finish();
                            } else {
                                AppHelper helper = new AppHelper();
                                String mess;
                                if (resp.getMessage() != null)
                                    mess = resp.getMessage();
                                else
                                    mess = "1008 - System Error";
                                helper.showInfoDialog(adapter.activity, "Error", mess);
                            }
                        }
                    } else {
                        toggle.setChecked(true);
                        new AppHelper().showInfoDialog(adapter.activity, "Error", "1008 - System Error");
                    }
                } else {
                    toggle.setChecked(true);
                    int respCode = response.code();
                    if (respCode >= 400 && respCode < 500) {
                        AppHelper helper = new AppHelper();
                        helper.showInfoDialog(adapter.activity, "Error", "1004 (" + respCode + ") - Connection timeout. \nPlease check your network connection and try again.");
                    } else if (respCode >= 500 && respCode < 600) {
                        AppHelper helper = new AppHelper();
                        helper.showInfoDialog(adapter.activity, "Error", "1008 (" + respCode + ") - Response timeout.\nPlease check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(adapter.activity, "Error", "1008 - System Error");
                    }
                }
            } else {
                toggle.setChecked(true);
                new AppHelper().showInfoDialog(adapter.activity, "Error", "1004 - Service unreachable");
            }
        }

        @Override
        public void onFailure(Call<WsShipmoneyResponse> call, Throwable t) {
            // The error dialog is shown before the switch is restored; the switch change then
            // matches the stored "true" and sends nothing.
            new AppHelper().showInfoDialog(adapter.activity, "Error", "1004 - Service unreachable");
            call.cancel();
            toggle.setChecked(true);
        }
    }
}
