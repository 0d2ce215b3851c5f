/*
 * Runs a sticker panel whose shared pages list feeds both the pager and the tab row: page i is
 * drawn by the PagerAdapter and tab i is child i of llTabs. Because tab index equals page index,
 * markSelectedTab can highlight a tab from the pager position alone. setStickersLayout must run
 * before the other methods, since it inflates the panel and finds the pager and tab row they use.
 * Whenever the data or the column count changes, the adapter is notified; getItemPosition's
 * POSITION_NONE then rebuilds every page, and setStickers also regenerates the tabs. Open and
 * close share the panel's animator and cancel each other, like the attachment menu.
 */
package com.dordarex.spikaenterprisev2.view.stickers;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.models.GetStickersData;
import com.dordarex.spikaenterprisev2.models.Sticker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat's sticker panel: one page per pack, the first page holding the stickers sent most from
 * this device, and a row of tabs below. It fills the given container, slides it up on openMenu and
 * down on closeMenu, and reports each when its animation ends. A tapped sticker goes to
 * ChatActivity.selectStickers.
 */
public class StickersManager {

    /**
     * Milliseconds for both the slide up and the slide down.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Column counts for the sticker grid, chosen by manageViewPagerHeight; portrait applies until
     * it is first called.
     */
    private static final int COLUMNS_PORTRAIT = 4;
    private static final int COLUMNS_LANDSCAPE = 7;

    /**
     * Set by the constructor and again by setStickersLayout; used for resources, new views and the
     * ChatActivity check.
     */
    private Activity activity;
    private ViewGroup stickersLayout;
    private ViewPager vpStickers;
    private LinearLayout llTabs;
    private OnStickersManageListener listener;
    /**
     * The button that opened the panel, kept so closeMenu can clear its activated state.
     */
    private View anchor;

    /**
     * Page 0 is the recent stickers, then one list per pack; tabPictures holds each pack's tab
     * picture.
     */
    private List<List<Sticker>> pages = new ArrayList<>();
    /**
     * tabPictures.get(i - 1) is the picture for pages.get(i); setStickers clears and refills both
     * lists together so they stay in step.
     */
    private List<String> tabPictures = new ArrayList<>();
    /**
     * Read only when a page is instantiated, so a change reaches existing pages only through the
     * rebuild that manageViewPagerHeight triggers.
     */
    private int columns = COLUMNS_PORTRAIT;

    public StickersManager(Activity activity) {
        this.activity = activity;
        // The recent page is loaded at construction, so pages always has an index 0 that
        // setStickers and refreshRecent can keep or replace.
        pages.add(SpikaApp.getEnterpriseSharedPreferences().getClickedStickers());
    }

    public void setStickersLayout(Activity activity, int stickersLayoutId, OnStickersManageListener listener) {
        this.activity = activity;
        this.listener = listener;
        stickersLayout = activity.findViewById(stickersLayoutId);
        LayoutInflater.from(activity).inflate(R.layout.layout_stickers_panel, stickersLayout, true);
        vpStickers = stickersLayout.findViewById(R.id.vpStickers);
        llTabs = stickersLayout.findViewById(R.id.llStickersTabs);
        // The adapter must be set before generateTabs below reads getCurrentItem to mark the
        // selected tab.
        vpStickers.setAdapter(pagerAdapter);
        vpStickers.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the highlight in step when the user swipes rather than taps a tab.
                markSelectedTab(position);
            }
        });
        // Starts hidden, so closeMenu's visibility check treats it as closed.
        stickersLayout.setVisibility(View.GONE);
        // Before setStickers this builds only the recent tab, because pages holds just page 0.
        generateTabs();
    }

    /**
     * The pages take about a third of the screen height in portrait and almost half in
     * landscape, where the grid also gets more columns.
     */
    public void manageViewPagerHeight(Configuration configuration) {
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        float density = activity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels. Example: portrait, 640 dp tall, density 3 gives 640 × 0.35 × 3 =
        // 672 px; landscape, 360 dp, density 3 gives 360 × 0.45 × 3 = 486 px.
        vpStickers.getLayoutParams().height = (int) (configuration.screenHeightDp * (landscape ? 0.45f : 0.35f) * density);
        vpStickers.requestLayout();
        columns = landscape ? COLUMNS_LANDSCAPE : COLUMNS_PORTRAIT;
        // With POSITION_NONE this recreates every page, so the new column count takes effect at
        // once.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the packs with the server's. The pages are plain views, so the fragment manager is
     * not needed.
     */
    public void setStickers(GetStickersData stickersData, FragmentManager fragmentManager) {
        // The recent list is set aside and put back first, so only the packs are replaced.
        List<Sticker> recent = pages.get(0);
        pages.clear();
        tabPictures.clear();
        pages.add(recent);
        // Missing or null reply data leaves just the recent page; a pack with a null list gets an
        // empty page, so the page and tab counts still match.
        if (stickersData != null && stickersData.data != null && stickersData.data.stickers != null) {
            for (GetStickersData.StickerCategory category : stickersData.data.stickers) {
                pages.add(category.list != null ? category.list : new ArrayList<Sticker>());
                tabPictures.add(category.mainPic);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // The tabs are rebuilt after the pager is notified, so their count and the highlighted
        // position match the new pages.
        generateTabs();
    }

    /**
     * Reloads the recent page from the stored send counts.
     */
    public void refreshRecent() {
        // Only page 0 changes and the page count stays the same, so the tabs are left alone.
        pages.set(0, SpikaApp.getEnterpriseSharedPreferences().getClickedStickers());
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Slides the panel up; the anchor (the stickers button) stays activated while it is open.
     */
    public void openMenu(View anchor) {
        this.anchor = anchor;
        // The anchor stays activated until closeMenu clears it.
        anchor.setActivated(true);
        // Cancelling a running close skips its end action, so the panel is not hidden or reported
        // closed after this open.
        stickersLayout.animate().cancel();
        stickersLayout.setVisibility(View.VISIBLE);
        // The panel's height is known only after layout, so the slide starts on the next pass.
        stickersLayout.setAlpha(0f);
        stickersLayout.post(new Runnable() {
            @Override
            public void run() {
                // Opacity returns in the same step that moves the panel one full height down, so
                // its first visible frame is already off its resting place.
                stickersLayout.setAlpha(1f);
                stickersLayout.setTranslationY(stickersLayout.getHeight());
                stickersLayout.animate().translationY(0).setDuration(ANIMATION_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onStickersOpened();
                            }
                        }).start();
            }
        });
    }

    /**
     * Slides the panel down and hides it; onStickersClosed follows, also when it was hidden.
     */
    public void closeMenu() {
        // The anchor is cleared before the visibility check, so even a panel that is already
        // hidden releases the button.
        if (anchor != null) anchor.setActivated(false);
        stickersLayout.animate().cancel();
        if (stickersLayout.getVisibility() != View.VISIBLE) {
            if (listener != null) listener.onStickersClosed();
            return;
        }
        // Slides down by the panel's own height, then hides it and zeroes the offset.
        stickersLayout.animate().translationY(stickersLayout.getHeight()).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        stickersLayout.setVisibility(View.GONE);
                        stickersLayout.setTranslationY(0);
                        if (listener != null) listener.onStickersClosed();
                    }
                }).start();
    }

    /**
     * A text tab for the recent page, then one picture tab per pack.
     */
    private void generateTabs() {
        // Every tab is recreated, and each click listener captures its page index.
        llTabs.removeAllViews();
        // 48 dp tabs with one-sixth padding; at density 2 that is 96 px and 16 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        int padding = size / 6;
        for (int i = 0; i < pages.size(); i++) {
            View tab;
            // The recent tab is text sized to its content; every pack tab is a square picture.
            if (i == 0) {
                TextView tvRecent = new TextView(activity);
                tvRecent.setText(R.string.stickers_recent);
                tvRecent.setGravity(Gravity.CENTER);
                tvRecent.setTextColor(ContextCompat.getColor(activity, R.color.best_gray));
                tvRecent.setPadding(padding * 2, 0, padding * 2, 0);
                tab = tvRecent;
                llTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size));
            } else {
                ImageView ivTab = new ImageView(activity);
                ivTab.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivTab.setPadding(padding, padding, padding, padding);
                // The picture index is offset by one because page 0 has no picture.
                ImageLoader.getInstance().displayImage(tabPictures.get(i - 1), ivTab);
                tab = ivTab;
                llTabs.addView(tab, new LinearLayout.LayoutParams(size, size));
            }
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vpStickers.setCurrentItem(position);
                }
            });
        }
        // The highlight follows the page the pager is currently showing after the rebuild.
        markSelectedTab(vpStickers.getCurrentItem());
    }

    /**
     * Colours child i as selected when i equals the position and every other child transparent.
     */
    private void markSelectedTab(int position) {
        for (int i = 0; i < llTabs.getChildCount(); i++) {
            llTabs.getChildAt(i).setBackgroundColor(ContextCompat.getColor(activity,
                    i == position ? R.color.gray_favorite_cell_border : R.color.transparent));
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the page view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView rvPage = new RecyclerView(activity);
            // Uses the columns value at creation time.
            rvPage.setLayoutManager(new GridLayoutManager(activity, columns));
            // The adapter gets the list held at this position at creation time; a later pages.set
            // takes effect only when the page is rebuilt.
            rvPage.setAdapter(new StickersAdapter(pages.get(position)));
            container.addView(rvPage);
            return rvPage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view is all the cleanup a page needs, since instantiateItem keeps no
            // other reference to it.
            container.removeView((View) object);
        }

        /**
         * Every page is rebuilt on a data change, so new packs and recent counts show at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private class StickersAdapter extends RecyclerView.Adapter<StickersAdapter.ViewHolder> {

        private List<Sticker> stickers;

        StickersAdapter(List<Sticker> stickers) {
            this.stickers = stickers;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView ivSticker = new ImageView(activity);
            // Cells are 72 dp tall with a ninth as padding: at density 3 that is 216 px and 24 px.
            int size = (int) (72 * activity.getResources().getDisplayMetrics().density);
            ivSticker.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            ivSticker.setPadding(size / 9, size / 9, size / 9, size / 9);
            ivSticker.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new ViewHolder(ivSticker);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Sticker sticker = stickers.get(position);
            // Clears the recycled view's previous sticker so it does not show while the new image
            // loads.
            holder.ivSticker.setImageDrawable(null);
            // Falls back to the full picture when there is no small one.
            ImageLoader.getInstance().displayImage(sticker.smallPic != null ? sticker.smallPic : sticker.fullPic, holder.ivSticker);
            holder.ivSticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a ChatActivity host gets the sticker; in any other activity a tap does
                    // nothing.
                    if (activity instanceof ChatActivity) {
                        ((ChatActivity) activity).selectStickers(sticker);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivSticker;

            ViewHolder(ImageView ivSticker) {
                super(ivSticker);
                this.ivSticker = ivSticker;
            }
        }
    }
}
