/*
 * Adapts BasicDialog's listener types so that callers receive a NotifyDialog instead of a
 * BasicDialog. Each setter here wraps the caller's listener in the matching BasicDialog listener,
 * which forwards every click with this dialog. The dialog is already on screen when a factory
 * returns, because the BasicDialog constructor calls show().
 */
package com.dordarex.spikaenterprisev2.dialogs;

import android.content.Context;

/**
 * A BasicDialog whose listeners receive a NotifyDialog: startInfo has one OK button,
 * startConfirm has cancel and OK.
 */
public class NotifyDialog extends BasicDialog
{

    public interface OneButtonDialogListener
    {
        void onOkClicked(NotifyDialog dialog);
    }

    public interface TwoButtonDialogListener
    {
        void onOkClicked(NotifyDialog dialog);

        void onCancelClicked(NotifyDialog dialog);
    }

    private NotifyDialog(Context context, String title, String message, boolean twoButtons)
    {
        super(context, title, message, twoButtons);
    }

    public static NotifyDialog startInfo(Context context, String title, String message)
    {
        return new NotifyDialog(context, title, message, false);
    }

    public static NotifyDialog startConfirm(Context context, String title, String message)
    {
        return new NotifyDialog(context, title, message, true);
    }

    /**
     * This overloads the inherited setter rather than overriding it, so the argument's type
     * decides which one runs. The wrapper calls the listener without a null check, so a listener
     * is expected here.
     */
    public void setOneButtonListener(final OneButtonDialogListener listener)
    {
        setOneButtonListener(new BasicDialog.OneButtonDialogListener()
        {
            @Override
            public void onOkClicked(BasicDialog dialog)
            {
                listener.onOkClicked(NotifyDialog.this);
            }
        });
    }

    /**
     * For OK, BasicDialog asks the two-button listener before the one-button listener, so once
     * this one is set, any one-button listener no longer hears OK.
     */
    public void setTwoButtonListener(final TwoButtonDialogListener listener)
    {
        setTwoButtonListener(new BasicDialog.TwoButtonDialogListener()
        {
            @Override
            public void onOkClicked(BasicDialog dialog)
            {
                listener.onOkClicked(NotifyDialog.this);
            }

            @Override
            public void onCancelClicked(BasicDialog dialog)
            {
                listener.onCancelClicked(NotifyDialog.this);
            }
        });
    }
}
