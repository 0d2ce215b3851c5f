/*
 * Shows two swipeable pages, blocked first and muted second, with a menu bar that both follows and
 * drives the pager. BlockedMutedMenuManager reports taps through onBlocked and onMuted, which move
 * the pager. The page-change listener then tells the menu which tab is active and swaps the
 * toolbar title, so both directions end in onPageSelected. All of this state is built in onCreate
 * and shared by the callbacks.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.adapters.BlockedMutedPagerAdapter;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.fragments.BlockedFragment;
import com.dordarex.spikaenterprisev2.fragments.MutedFragment;
import com.dordarex.spikaenterprisev2.managers.BlockedMutedMenuManager;
import com.dordarex.spikaenterprisev2.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class BlockedMutedActivity extends BaseActivity implements BlockedMutedMenuManager.OnBlockedMutedMenuButtonClicked{

    private BlockedFragment blockedFragment;
    private MutedFragment mutedFragment;

    private BlockedMutedPagerAdapter pageAdapter;
    private CustomViewPager pager;

    private BlockedMutedMenuManager menuManager;

    public static void startActivity(Activity activity) {
        Intent intentToStart = new Intent(activity, BlockedMutedActivity.class);
        if (activity instanceof BaseActivity) ((BaseActivity)activity).startActivity(intentToStart);
        else  activity.startActivity(intentToStart);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_and_muted);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        ButterKnife.bind(this);

        showOnlyMenuToolbar();
        setMenuLikeBack();
        setToolbarTitle(getString(R.string.blocked));

        mutedFragment = MutedFragment.newInstance();
        blockedFragment = BlockedFragment.newInstance();

        // Created before the pager gets its listener, because onPageSelected calls menuManager.
        menuManager = new BlockedMutedMenuManager(getActivity(), (RelativeLayout) findViewById(R.id.rlForMenuLayout), this);

        // List order fixes the page indices: 0 is blocked and 1 is muted. onPageSelected,
        // onBlocked and onMuted all rely on this order.
        List<Fragment> homeFragmentList = new ArrayList<>();
        homeFragmentList.add(blockedFragment);
        homeFragmentList.add(mutedFragment);
        pageAdapter = new BlockedMutedPagerAdapter(getSupportFragmentManager(), getActivity(), homeFragmentList);

        pager = (CustomViewPager) findViewById(R.id.blockedMutedViewPager);
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(onViewpagerPageChange);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching pages does
        // not recreate either one.
        pager.setOffscreenPageLimit(2);

    }

    private ViewPager.OnPageChangeListener onViewpagerPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            menuManager.setActive(position);

            // Any position other than 0 is treated as the muted page.
            if (position == 0) setToolbarTitle(getString(R.string.blocked));
            else setToolbarTitle(getString(R.string.muted_users));

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onBlocked() {
        // Scrolls smoothly to the blocked page. When the page actually changes, onPageSelected
        // updates the menu and the title.
        pager.setCurrentItem(0,true);
    }

    @Override
    public void onMuted() {
        pager.setCurrentItem(1,true);
    }
}
