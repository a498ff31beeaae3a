/*
 * Drives a navigation button at the end of a toolbar that opens and closes the drawer on the
 * DrawerLayout's end edge, and animates an arrow drawable to match. The constructor builds the
 * button and its DrawerArrowDrawable. Clicks go through toggle to the DrawerLayout, whose open,
 * close and slide callbacks come back here and feed setArrowProgress. That method is the one place
 * where arrow progress, mirroring and the button's accessibility text change. Call syncState to
 * set the arrow from the drawer's current state when no callback has reported it.
 */
package app.adapters;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.R;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import res.ColorIds;

public abstract class DrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerArrowDrawable drawerArrowDrawable;
    private final String openDescription;
    private final String closeDescription;
    private final ImageButton navButton;
    private final DrawerLayout drawerLayout;

    public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                        int openDrawerContentDescRes, int closeDrawerContentDescRes) {

        this.drawerLayout = drawerLayout;
        openDescription = activity.getString(openDrawerContentDescRes);
        closeDescription = activity.getString(closeDrawerContentDescRes);
        drawerArrowDrawable = new DrawerArrowDrawable(activity);

        // Context.getColor exists only from API 23, so older devices keep the drawable's default
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int drawerColor = activity.getColor(ColorIds.drawerArrow);
            drawerArrowDrawable.setColor(drawerColor);
        }

        drawerArrowDrawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_END);

        // The toggle button sits at the end of the toolbar
        navButton = new ImageButton(activity, null, R.attr.toolbarNavigationButtonStyle);
        toolbar.addView(navButton, new Toolbar.LayoutParams(Gravity.END));
        navButton.setImageDrawable(drawerArrowDrawable);
        navButton.setOnClickListener(this::onNavClicked);
    }

    private void onNavClicked(View view) {
        toggle();
    }

    @Override
    public void onDrawerStateChanged(int newState) { }

    @Override
    public void onDrawerOpened(View drawerView) {
        setArrowProgress(1);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Offsets are clamped to 0..1. A partial value such as 0.4 moves the arrow without
        // changing the mirroring or the description, which change only at the ends.
        setArrowProgress(Math.min(1.0F, Math.max(0.0F, slideOffset)));
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setArrowProgress(0);
    }

    public void setArrowProgress(float progress) {
        // Only exact 0 and 1 mean a closed or fully open drawer. Open mirrors the arrow and sets
        // the button text to the close description; closed undoes both.
        if (progress == 1) {
            drawerArrowDrawable.setVerticalMirror(true);
            navButton.setContentDescription(closeDescription);
        } else if (progress == 0) {
            drawerArrowDrawable.setVerticalMirror(false);
            navButton.setContentDescription(openDescription);
        }

        drawerArrowDrawable.setProgress(progress);
    }

    public void syncState() {
        // Reads only the end drawer, the same one toggle opens and closes.
        float progress = (drawerLayout.isDrawerOpen(Gravity.END) ? 1 : 0);
        setArrowProgress(progress);
    }

    public void toggle() {
        if (drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else
            drawerLayout.openDrawer(Gravity.END);
    }
}
