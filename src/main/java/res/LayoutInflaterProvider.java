package res;

import android.app.Activity;
import android.view.LayoutInflater;

/**
 * Gives a fragment's host activity inflater on devices where android.app.Fragment has no
 * getLayoutInflater() (before API 26).
 */
public class LayoutInflaterProvider {

    private final Activity activity;

    public LayoutInflaterProvider(Activity activity) {
        this.activity = activity;
    }

    public LayoutInflater createInflater() {
        return LayoutInflater.from(activity);
    }
}
