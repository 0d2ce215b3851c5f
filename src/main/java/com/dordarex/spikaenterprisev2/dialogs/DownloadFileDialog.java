package com.dordarex.spikaenterprisev2.dialogs;

import android.content.Context;

import com.dordarex.spikaenterprisev2.R;

/**
 * Shows download progress in bytes while the owner downloads; the owner dismisses it when the
 * file is saved.
 */
public class DownloadFileDialog extends FileProgressDialog
{

    /**
     * Built only through startDialog, so it is always shown on creation.
     */
    private DownloadFileDialog(Context context)
    {
        super(context, R.string.dialog_downloading);
    }

    /**
     * setMax, setCurrent and fileDownloaded may be called from the download thread after this
     * returns.
     */
    public static DownloadFileDialog startDialog(Context context)
    {
        DownloadFileDialog dialog = new DownloadFileDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * All bytes are received; the file is being written.
     */
    public void fileDownloaded()
    {
        showFinishing();
    }
}
