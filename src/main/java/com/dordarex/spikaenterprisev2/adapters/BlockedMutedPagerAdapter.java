package com.dordarex.spikaenterprisev2.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the blocked / muted screen, in the order of the given list (0 blocked, 1 muted).
 */
public class BlockedMutedPagerAdapter extends FragmentPagerAdapter {

    /**
     * The given list is held, not copied, so later changes to it reach the pager only after
     * notifyDataSetChanged.
     */
    private List<Fragment> fragments;

    public BlockedMutedPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // position must be within the list. FragmentPagerAdapter asks for a page only when fm does
        // not already hold its fragment.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
