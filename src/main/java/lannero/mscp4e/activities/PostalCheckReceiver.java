/*
 * Receives the postal format check that EditPersonalDataActivity's fetch task broadcasts and
 * stores it on the activity as postalCodeCheck. It then attaches validation to the postal field of
 * the row it was created for: a focus handler here, and a PostalCodeTextWatcher that reads this
 * receiver's fields. The activity registers a new receiver in each form rebuild that draws a
 * postal row, and unregisters the latest one on the next rebuild or in onStop.
 */
package lannero.mscp4e.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import lannero.mscp4e.models.PostalCodeCheck;
import lannero.mscp4e.models.SectionItem;

class PostalCheckReceiver extends BroadcastReceiver {

    /**
     * Views and item of the row this receiver was created with. They belong to one form build and
     * are replaced by the next redraw.
     */
    final EditPersonalDataActivity activity;
    final EditText text;
    final SectionItem item;
    final ImageView icon;
    final LinearLayout layout;

    /**
     * On focus loss, unchanged text returns and text failing the regular expression is not stored
     * but marked with the format error.
     * A match is stored, its dependents cleared and the form redrawn; emptying a stored value
     * clears it the same way. On focus gain, an empty mandatory field shows the format error.
     */
    private void onPostalFocusChanged(SectionItem item, EditText editText, View v, boolean hasFocus) {
        if (!hasFocus) {
            int idx = activity.sectionItems.indexOf(item);
            EditText et = (EditText) v;
            String value = et.getText().toString();
            if (value != null) {
                if (!value.isEmpty()) {
                    if (value.equals(item.getParameterSaveData())) return;
                    // matches() needs the whole text to fit the pattern, so a pattern such as
                    // \d{5} rejects both "1234" and "123456".
                    if (!value.matches(activity.postalCodeCheck.getRegex())) {
                        PostalCodeCheck pcc = activity.postalCodeCheck;
                        if (pcc != null && pcc.getFormat() != null) {
                            editText.setError("WRONG FORMAT (" + activity.postalCodeCheck.getFormat() + ")");
                        }
                        return;
                    }
                    // A stored or cleared value falls through to clearing dependents and
                    // redrawing.
                    if (idx < 0) return;
                    ((SectionItem) activity.sectionItems.get(idx)).setParameterSaveData(value);
                } else if (item.getParameterSaveData() == null || item.getParameterSaveData().isEmpty()) {
                    return;
                } else {
                    editText.setHint("Insert " + item.getLabelName().replace("*", ""));
                    PostalCodeCheck pcc = activity.postalCodeCheck;
                    if (pcc != null && pcc.getFormat() != null) {
                        activity.postalCodeCheck.getFormat();
                    }
                    if (idx < 0) return;
                    ((SectionItem) activity.sectionItems.get(idx)).setParameterSaveData(null);
                }
                activity.clearDependents(item.getId());
                activity.rebuildForm();
            }
        } else {
            EditText et = (EditText) v;
            String value = et.getText().toString();
            if (value != null && value.isEmpty() && item.getMandatory().equals("1")) {
                StringBuilder sb = new StringBuilder();
                sb.append("WRONG FORMAT ");
                PostalCodeCheck pcc = activity.postalCodeCheck;
                if (pcc != null && pcc.getFormat() != null) {
                    sb.append("(").append(activity.postalCodeCheck.getFormat()).append(")");
                }
                editText.setError(sb.toString());
            }
        }
    }

    PostalCheckReceiver(EditPersonalDataActivity editPersonalDataActivity, EditText editText,
                        SectionItem postalItem, ImageView clearIcon, LinearLayout textLayout) {
        super();
        this.activity = editPersonalDataActivity;
        this.text = editText;
        this.item = postalItem;
        this.icon = clearIcon;
        this.layout = textLayout;
    }

    /**
     * Runs on the main thread for each "postalBr" broadcast while registered. The new check
     * replaces any earlier one on the activity.
     */
    public void onReceive(Context context, Intent intent) {
        activity.postalCodeCheck = (PostalCodeCheck) intent.getSerializableExtra("postalCheckCode");
        if (activity.postalCodeCheck != null) {
            // The listeners are attached only after a check arrives, so the field is unvalidated
            // until then. A second broadcast to the same receiver adds a second watcher.
            text.setOnFocusChangeListener((v, hasFocus) -> onPostalFocusChanged(item, text, v, hasFocus));
            text.addTextChangedListener(new PostalCodeTextWatcher(this));
        }
    }
}
