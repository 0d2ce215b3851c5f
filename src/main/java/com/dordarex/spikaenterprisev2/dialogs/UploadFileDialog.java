package com.dordarex.spikaenterprisev2.dialogs;

import android.content.Context;

import com.dordarex.spikaenterprisev2.R;

/**
 * Shows upload progress in bytes while the owner uploads; the owner dismisses it when the server
 * has answered.
 */
public class UploadFileDialog extends FileProgressDialog
{

    /**
     * Built only through startDialog, so it is always shown on creation.
     */
    private UploadFileDialog(Context context)
    {
        super(context, R.string.dialog_uploading);
    }

    /**
     * setMax, setCurrent and fileUploaded may be called from the upload thread after this returns.
     */
    public static UploadFileDialog startDialog(Context context)
    {
        UploadFileDialog dialog = new UploadFileDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * All bytes are sent; the server is still working on the file.
     */
    public void fileUploaded()
    {
        showFinishing();
    }
}
