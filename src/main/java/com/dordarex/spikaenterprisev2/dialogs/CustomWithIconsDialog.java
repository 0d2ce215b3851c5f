package com.dordarex.spikaenterprisev2.dialogs;

import android.content.Context;

/**
 * A CustomDialog whose options may carry an icon before the text. It is built first and shown by
 * the caller with show().
 */
public class CustomWithIconsDialog extends CustomDialog
{

    /**
     * Kept for callers that name the icon variant; it adds nothing to the parent interface.
     */
    public interface OnItemClickedListener extends CustomDialog.OnItemClickedListener
    {
    }

    public CustomWithIconsDialog(Context context, String title)
    {
        super(context, title);
    }

    /**
     * iconRes is drawn before the text; 0 gives a plain option. Unlike CustomDialog.startDialog,
     * nothing here shows the dialog.
     */
    public void addTextAndClickListener(boolean withDivider, String text, int iconRes, int color, CustomDialog.OnItemClickedListener listener)
    {
        addItem(withDivider, text, iconRes, color, listener);
    }
}
