package adapters;

import android.app.FragmentManager;

import androidx.legacy.app.FragmentStatePagerAdapter;

/**
 * Pager adapter over framework (android.app) fragments, which keeps the saved state of each page
 * it drops and hands it back when it rebuilds the page. Subclasses give getItem and getCount.
 */
public abstract class FragmentPageAdapter extends FragmentStatePagerAdapter {

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }
}
