/*
 * Shows a room's image attachments as a swipeable pager that opens on the file the caller picked.
 * start puts the room id and file into the intent, and onCreate reads them back. onCreate then
 * sets up the pager with an empty fragment list and asks MessageJsonDB for the room's attachments.
 * The callback fills that same list with one MultiImagePreviewFragment per image that has a usable
 * id, refreshes the adapter, jumps to the chosen image and updates the "n/total" label. The lock
 * button switches between swiping mode and a zoom mode that keeps the pager on the current page.
 */
package com.dordarex.spikaenterprisev2.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.base.BaseFragment;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.home.PreviewPagerAdapter;
import com.dordarex.spikaenterprisev2.models.FileModelDetails;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MultiImagePreviewActivity extends BaseActivity {

    @Bind(R.id.currentImageTV)
    TextView currentImageTV;
    @Bind(R.id.lockImage)
    ImageButton lockImage;
    PreviewPagerAdapter previewPagerAdapter;
    CustomViewPager vpPreviewPager;
    FileModelDetails selectedFileModel;
    String roomId;
    /**
     * Number of pages. It stays 0 until the attachment callback runs.
     */
    int maxNumber = 0;
    /**
     * Kept in the same order as the fragments, so index n here matches page n.
     */
    List<Message> allMessages = new ArrayList<>();

    public static void start(Context context, String roomId, FileModelDetails selectedFileModel) {
        Intent intent = new Intent(context, MultiImagePreviewActivity.class);
        intent.putExtra("ROOM_ID", roomId);
        intent.putExtra("FILE", selectedFileModel);
        startActivityFromLeft(context, intent);
    }

    /**
     * A BaseActivity gets its own left-side transition, and any other context gets a plain
     * startActivity.
     */
    private static void startActivityFromLeft(Context context, Intent intent) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).startActivityFromLeft(intent);
                return;
            }
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._m_activity_multi_preview_photo);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        ButterKnife.bind(this);
        showOnlyMenuToolbar();
        setMenuLikeBack();

        // Placeholder until the attachments load and updateCurrentImage writes the real position.
        currentImageTV.setText("0/0");

        roomId = getIntent().getStringExtra("ROOM_ID");
        selectedFileModel = getIntent().getParcelableExtra("FILE");
        setToolbarTitle(getString(R.string.preview));

        // The adapter below gets this same list. The callback adds to it later, so the pages
        // appear once notifyDataSetChanged runs.
        List<BaseFragment> fragments = new ArrayList<>();
        // The callback uses previewPagerAdapter and vpPreviewPager, which are assigned only after
        // this call, so it must run after those assignments.
        MessageJsonDB.getAttachmentsAsync(roomId, new MessageJsonDB.OnDatabaseFinish() {
            @Override
            public void onGetMessages(List<Message> messageList) {
                // i counts only the kept images, so it always equals the page index of the
                // fragment just added.
                int i = 0;
                int scrollTo = 0;
                for (Message message : messageList) {
                    if (!Utils.isMimeTypeImage(message.file.file.mimeType)) continue;
                    if (message.file.file.id == null || message.file.file.id.equals("undefined")) continue;
                    MultiImagePreviewFragment f = MultiImagePreviewFragment.newInstance(message.file.file);
                    allMessages.add(message);
                    fragments.add(f);
                    // Example: with kept images A, B and C and the selected id on B, scrollTo
                    // becomes 1 and the pager opens on the second page. With no match it opens on
                    // page 0.
                    if(message.file.file.id.equals(selectedFileModel.id) && scrollTo == 0) {
                        scrollTo = i;
                    }
                    i++;
                }
                maxNumber = allMessages.size();
                previewPagerAdapter.notifyDataSetChanged();
                vpPreviewPager.setCurrentItem(scrollTo);
                // Called directly so the label shows, for example, 2/3 right after loading.
                updateCurrentImage();
            }
        });
        previewPagerAdapter = new PreviewPagerAdapter(getSupportFragmentManager(), getActivity(), fragments);
        vpPreviewPager = (CustomViewPager) findViewById(R.id.previewViewPager);
        vpPreviewPager.setAdapter(previewPagerAdapter);

        vpPreviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateCurrentImage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps up to three pages on each side of the current one alive, so nearby images are not
        // rebuilt while swiping.
        vpPreviewPager.setOffscreenPageLimit(3);
        // The label's visibility serves as the mode flag. Visible means swiping mode and gone
        // means zoom mode.
        lockImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no pages there is no current fragment to get.
                if (previewPagerAdapter.getCount() == 0) return;
                if (currentImageTV.getVisibility() == View.GONE) {
                    currentImageTV.setVisibility(View.VISIBLE);
                    // Leaving zoom mode turns off touch on the photo, animates its scale back to 1
                    // and turns swiping back on.
                    MultiImagePreviewFragment f = (MultiImagePreviewFragment) previewPagerAdapter.getItem(vpPreviewPager.getCurrentItem());
                    f.photoIv.setEnabled(false);
                    f.photoIv.setScale(1, true);
                    vpPreviewPager.setPagingEnabled(true);
                    lockImage.setImageResource(R.drawable.icon_incall_scale_up);
                } else {
                    currentImageTV.setVisibility(View.GONE);
                    // Entering zoom mode turns on touch for the current photo and stops swiping,
                    // so pinch and pan gestures stay on the image.
                    MultiImagePreviewFragment f = (MultiImagePreviewFragment) previewPagerAdapter.getItem(vpPreviewPager.getCurrentItem());
                    f.photoIv.setEnabled(true);
                    vpPreviewPager.setPagingEnabled(false);
                    lockImage.setImageResource(R.drawable.icon_incall_scale_down);
                }
            }
        });
    }

    private void updateCurrentImage() {
        // The page index starts at 0, so page 0 of 5 shows as 1/5.
        currentImageTV.setText(vpPreviewPager.getCurrentItem() + 1 + "/" + maxNumber);
    }

}
