package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import res.DrawableIds;

import lannero.mscp4e.activities.DashboardActivity;
import lannero.mscp4e.activities.PreloginActivity;

/**
 * Toolbar and dialog set-up shared by the screens.
 */
public class ToolbarHelper {

    /**
     * Sets the title (empty when null), picks the toolbar background by smallest screen width in
     * dp (up to 320 small, 321-360 medium, above that the default) and makes the toolbar the
     * action bar. On every screen but Dashboard and Prelogin a tap on the toolbar closes the
     * screen; when hideNavAction is false it also opens the Dashboard.
     */
    public static void setupToolbar(AppCompatActivity activity, int toolbarId, String title, boolean hideNavAction) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        if (toolbar != null) {
            if (title == null || title.isEmpty()) {
                toolbar.setTitle("");
            } else {
                toolbar.setTitle(title);
            }

            double windowSize = AppHelper.getSmallestScreenWidthDp(activity.getWindowManager());
            if (windowSize > 320 && windowSize <= 360) {
                toolbar.setBackground(ContextCompat.getDrawable(activity, DrawableIds.toolbarBackgroundMedium));
            } else if (windowSize <= 320) {
                toolbar.setBackground(ContextCompat.getDrawable(activity, DrawableIds.toolbarBackgroundSmall));
            } else {
                toolbar.setBackground(ContextCompat.getDrawable(activity, DrawableIds.toolbarBackground));
            }
            activity.setSupportActionBar(toolbar);

            if (!activity.getClass().equals(DashboardActivity.class) &&
                    !activity.getClass().equals(PreloginActivity.class)) {
                toolbar.setOnClickListener(view -> finishAndOpenDashboard(activity, hideNavAction));
            }
        }
    }

    private static void finishAndOpenDashboard(Activity activity, boolean hideNavAction) {
        activity.finish();
        if (!hideNavAction) {
            Intent dashboardIntent = new Intent(activity.getApplicationContext(), DashboardActivity.class);
            activity.startActivity(dashboardIntent);
        }
    }

    /**
     * Applies the OpenSans typeface to every text view and button of a dialog's view tree.
     */
    public static void applyDialogStyle(View dialogView, Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        final ArrayList<View> views = AppHelper.flattenViews(dialogView);
        for (View v : views) {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
            if (v instanceof Button) {
                ((Button) v).setTypeface(typeface);
            }
        }
    }

    /**
     * Tints an image (a logo) with the given colour resource.
     */
    public static void tintImageView(Activity activity, ImageView imageView, int colorRes) {
        imageView.setColorFilter(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * A black overlay colour with the given alpha (0-255), to darken an image.
     */
    public static int overlayColor(int alpha) {
        return Color.argb(alpha, 0, 0, 0);
    }

    /**
     * Called when a screen stops: closes the toolbar's options menu, if open, so no popup stays
     * attached to a screen that is no longer visible.
     */
    public static void cleanup(Activity activity) {
        activity.closeOptionsMenu();
    }
}
