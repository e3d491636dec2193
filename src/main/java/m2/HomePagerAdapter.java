/*
 * Feeds a fixed list of fragments to a ViewPager, one page per list entry, in list order.
 */
package m2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** The home screen's pages, one fragment each. */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public HomePagerAdapter(FragmentManager fm, List fragments) {
        // Only the visible page is moved to RESUMED; the other pages the pager keeps stop at
        // STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The caller's list itself is kept, through an unchecked conversion; a non-Fragment
        // element fails with ClassCastException in getItem.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
