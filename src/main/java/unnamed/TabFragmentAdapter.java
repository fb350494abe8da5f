/*
 * Supplies fragments to a ViewPager from a list owned by the caller, always reporting exactly two
 * pages. The list must therefore hold at least two fragments, and any beyond the second are never
 * shown.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Fragment Adapter<br/>
 * 固定显示两个Tab页的Fragment Adapter
 */
public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public TabFragmentAdapter(FragmentManager fm, List<Fragment> fs) {
        super(fm);
        this.fragments = fs;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
