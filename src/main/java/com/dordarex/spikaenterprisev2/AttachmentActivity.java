/*
 * Shows the attachments of one chat room in a two-column grid. A caller starts it through
 * startActivity, passing the room id as the ROOM_ID extra. onCreate sets up the toolbar and the
 * grid, then asks MessageJsonDB for that room's attachment messages asynchronously. The callback
 * hands the list to setAttachments, which builds the adapter. Without the extra, an error dialog
 * is shown and the grid gets no adapter.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.adapters.RecyclerAttachmentsAdapter;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.models.Message;

import java.util.List;

public class AttachmentActivity extends BaseActivity {

    @Bind(R.id.rvAttachments) RecyclerView rvAttachments;

    String roomId;

    /**
     * Routes through BaseActivity's own startActivity when the caller is one, and through the
     * plain Activity method otherwise.
     */
    public static void startActivity(Activity activity, String roomId) {
        Intent intentToStart = new Intent(activity, AttachmentActivity.class);
        intentToStart.putExtra("ROOM_ID", roomId);
        if (activity instanceof BaseActivity) ((BaseActivity)activity).startActivity(intentToStart);
        else  activity.startActivity(intentToStart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachemnt);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        ButterKnife.bind(this);
        showOnlyMenuToolbar();
        setMenuLikeBack();
        GridLayoutManager lLayout = new GridLayoutManager(this, 2);
        // Every third item (positions 2, 5, 8 and so on) spans both columns, while the others take
        // one column each. This gives a row of two half-width items followed by one full-width
        // item, repeating.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position%3 == 2) return 2;
                else return 1;
            }
        });
        rvAttachments.setLayoutManager(lLayout);
        setToolbarTitle(getString(R.string.attachments));
        if (getIntent().hasExtra("ROOM_ID")) {
            roomId = getIntent().getStringExtra("ROOM_ID");
            MessageJsonDB.getAttachmentsAsync(roomId, new MessageJsonDB.OnDatabaseFinish() {
                @Override
                public void onGetMessages(List<Message> list) {
                    setAttachments(list);
                }
            });
        } else
            BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.no_room_model));
    }

    /**
     * Replaces any previous adapter with a new one over the given list. It is reached from the
     * database callback in onCreate.
     */
    private void setAttachments(List<Message>list) {
        RecyclerAttachmentsAdapter attachmentsAdapter = new RecyclerAttachmentsAdapter(getActivity(), list);
        rvAttachments.setAdapter(attachmentsAdapter);
    }
}
