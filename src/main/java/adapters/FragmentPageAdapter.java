package adapters;

import android.app.FragmentManager;

import androidx.legacy.app.FragmentPagerAdapter;

/**
 * Pager adapter over framework (android.app) fragments. Subclasses give getItem and getCount.
 */
public abstract class FragmentPageAdapter extends FragmentPagerAdapter {

    public FragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }
}
