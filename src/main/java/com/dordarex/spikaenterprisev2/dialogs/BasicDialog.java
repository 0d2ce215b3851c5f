package com.dordarex.spikaenterprisev2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;

/**
 * Title, message and either one OK button or two buttons (cancel on the left, OK on the right).
 * The dialog shows itself when started. Back and outside taps do nothing unless the caller allows
 * them. Every button press dismisses the dialog first and then calls the listener, so a dialog
 * without a listener simply closes.
 */
public class BasicDialog extends Dialog
{

    public interface OneButtonDialogListener
    {
        void onOkClicked(BasicDialog dialog);
    }

    public interface TwoButtonDialogListener
    {
        void onOkClicked(BasicDialog dialog);

        void onCancelClicked(BasicDialog dialog);
    }

    private TextView tvOk;
    private TextView tvCancel;

    private OneButtonDialogListener oneButtonListener;
    private TwoButtonDialogListener twoButtonListener;

    protected BasicDialog(Context context, String title, String message, boolean twoButtons)
    {
        super(context, R.style.Theme_Dialog_basic);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_basic);

        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        tvOk = findViewById(R.id.tvDialogOk);
        tvCancel = findViewById(R.id.tvDialogCancel);
        if (!twoButtons)
        {
            // With cancel GONE, OK is the only button.
            tvCancel.setVisibility(View.GONE);
        }

        tvOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is already closed when the listener runs, so the listener may show
                // another dialog.
                dismiss();
                // If both listeners are set, the two-button one wins; a one-button listener is
                // never told about cancel.
                if (twoButtonListener != null) twoButtonListener.onOkClicked(BasicDialog.this);
                else if (oneButtonListener != null) oneButtonListener.onOkClicked(BasicDialog.this);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                if (twoButtonListener != null) twoButtonListener.onCancelClicked(BasicDialog.this);
            }
        });

        // The dialog shows before the factory returns. Listeners set afterwards still catch every
        // press, because each click reads the field at press time.
        show();
    }

    public static BasicDialog startOneButtonDialog(Context context, String title, String message)
    {
        return new BasicDialog(context, title, message, false);
    }

    public static BasicDialog startTwoButtonDialog(Context context, String title, String message)
    {
        return new BasicDialog(context, title, message, true);
    }

    public void setOneButtonListener(OneButtonDialogListener listener)
    {
        oneButtonListener = listener;
    }

    public void setTwoButtonListener(TwoButtonDialogListener listener)
    {
        twoButtonListener = listener;
    }

    /**
     * Left (cancel) label first, then the right (OK) label.
     */
    public void setButtonsText(String cancelText, String okText)
    {
        // On a one-button dialog this sets the text of the hidden cancel view.
        tvCancel.setText(cancelText);
        tvOk.setText(okText);
    }

    /**
     * A tap on the dimmed area around the dialog closes it, as a cancel without a listener call.
     */
    public void setCancelOnDim()
    {
        setCanceledOnTouchOutside(true);
    }
}
