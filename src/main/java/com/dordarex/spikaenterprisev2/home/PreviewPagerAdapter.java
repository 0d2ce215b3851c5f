package com.dordarex.spikaenterprisev2.home;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dordarex.spikaenterprisev2.base.BaseFragment;

import java.util.List;

/**
 * One page per image fragment. The list is kept, not copied, so pages the caller adds later show
 * after notifyDataSetChanged, and getItem returns the very fragment the caller created.
 */
public class PreviewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public PreviewPagerAdapter(FragmentManager fm, Context context, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public BaseFragment getItem(int position) {
        // The pager only asks for positions 0 to getCount()-1. FragmentPagerAdapter calls this
        // only when no fragment is attached for that position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
