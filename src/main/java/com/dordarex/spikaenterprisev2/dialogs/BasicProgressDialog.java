package com.dordarex.spikaenterprisev2.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.dordarex.spikaenterprisev2.R;

/**
 * A spinner that blocks the screen while a request runs. Back does not close it; the owner calls
 * show() and dismiss().
 */
public class BasicProgressDialog extends Dialog
{

    /**
     * Blocks back and outside taps so the screen stays locked until the owner calls dismiss().
     */
    public BasicProgressDialog(Context context)
    {
        super(context, R.style.Theme_Dialog_progress);
        // This stops the back key only; outside taps are turned off separately on the next line.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_basic_progress);
    }
}
