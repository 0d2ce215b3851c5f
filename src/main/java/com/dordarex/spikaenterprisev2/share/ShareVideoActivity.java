/*
 * Receives a shared stream and hands it straight to the room picker with share type 2 and the same
 * stream URI, then finishes itself so only the picker stays open.
 */
package com.dordarex.spikaenterprisev2.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dordarex.spikaenterprisev2.base.BaseActivity;

public class ShareVideoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startActivity(new Intent(this, ChooseRoomForShareActivity.class).putExtra("TYPE_OF_SHARE_INTENT", 2).putExtra(Intent.EXTRA_STREAM, (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
