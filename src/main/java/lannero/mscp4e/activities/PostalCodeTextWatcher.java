/*
 * Validates the postal field on each text change against the regular expression in the activity's
 * postalCodeCheck. It reaches that check and the row's views through the PostalCheckReceiver that
 * created it.
 */
package lannero.mscp4e.activities;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import lannero.mscp4e.models.PostalCodeCheck;
import lannero.mscp4e.models.SectionItem;

/**
 * Checks a postal code as it is typed, using postalCodeCheck.getRegex() as a regular expression. It is
 * added only after a non-null check has arrived.
 */
class PostalCodeTextWatcher implements TextWatcher {

    final PostalCheckReceiver receiver;

    PostalCodeTextWatcher(PostalCheckReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear icon follows whether there is text.
        if (s != null && !s.toString().isEmpty()) {
            receiver.icon.setVisibility(View.VISIBLE);
        } else {
            receiver.icon.setVisibility(View.GONE);
        }
        // A match turns the row white, stores the text and redraws the form. The redraw replaces
        // this row, with a new receiver and a new check fetch. With the pattern \d{5}, "12345" is
        // stored, while "1234" shows the error.
        if (s.toString().matches(receiver.activity.postalCodeCheck.getRegex())) {
            receiver.layout.setBackgroundColor(Color.WHITE);
            int idx = receiver.activity.sectionItems.indexOf(receiver.item);
            if (idx >= 0) {
                ((SectionItem) receiver.activity.sectionItems.get(idx)).setParameterSaveData(s.toString());
                receiver.activity.rebuildForm();
            }
        } else {
            // A non-match marks the row but leaves any stored value in place.
            StringBuilder sb = new StringBuilder();
            sb.append("WRONG FORMAT ");
            PostalCodeCheck pcc = receiver.activity.postalCodeCheck;
            if (pcc != null && pcc.getFormat() != null) {
                sb.append("(").append(receiver.activity.postalCodeCheck.getFormat()).append(")");
            }
            receiver.text.setError(sb.toString());
            receiver.layout.setBackgroundColor(Color.parseColor("#ff9999"));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
