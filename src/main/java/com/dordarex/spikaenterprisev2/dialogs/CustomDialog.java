package com.dordarex.spikaenterprisev2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;

/**
 * A list of text options under an optional title. Options appear in the order they are added,
 * also after the dialog is shown. A tap dismisses the dialog, then calls the option's listener
 * (which may be null). An outside tap or back closes it without calling anything.
 */
public class CustomDialog extends Dialog
{

    public interface OnItemClickedListener
    {
        void onClicked(Dialog dialog);
    }

    private LinearLayout llItems;

    /**
     * A null title hides the header. An empty string still shows an empty header.
     */
    public CustomDialog(Context context, String title)
    {
        super(context, R.style.Theme_Dialog_basic);
        setContentView(R.layout.dialog_custom);
        llItems = findViewById(R.id.llCustomDialogItems);

        TextView tvTitle = findViewById(R.id.tvCustomDialogTitle);
        if (title == null)
        {
            tvTitle.setVisibility(View.GONE);
        }
        else
        {
            tvTitle.setText(title);
        }
    }

    /**
     * The dialog is shown at once, and options added afterwards still appear in it.
     */
    public static CustomDialog startDialog(Context context, String title)
    {
        CustomDialog dialog = new CustomDialog(context, title);
        dialog.show();
        return dialog;
    }

    /**
     * The option gets the default grey text.
     */
    public void addTextAndClickListener(boolean withDivider, String text, OnItemClickedListener listener)
    {
        // Same as the colour overload, with best_gray filled in.
        addTextAndClickListener(withDivider, text, ContextCompat.getColor(getContext(), R.color.best_gray), listener);
    }

    /**
     * withDivider draws a line under the option; callers pass false for the last one.
     */
    public void addTextAndClickListener(boolean withDivider, String text, int color, OnItemClickedListener listener)
    {
        addItem(withDivider, text, 0, color, listener);
    }

    protected void addItem(boolean withDivider, String text, int iconRes, int color, final OnItemClickedListener listener)
    {
        // Inflated with llItems as parent, so its layout params apply, but not attached; addView
        // below attaches it.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_item, llItems, false);
        TextView tvItem = item.findViewById(R.id.tvCustomDialogItem);
        tvItem.setText(text);
        tvItem.setTextColor(color);
        // An iconRes of 0 sets no drawable, so plain text options have no icon space.
        tvItem.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        item.findViewById(R.id.vCustomDialogDivider).setVisibility(withDivider ? View.VISIBLE : View.GONE);
        tvItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the listener runs, so the listener receives an
                // already dismissed dialog and can open another one without this one still on
                // screen.
                dismiss();
                if (listener != null) listener.onClicked(CustomDialog.this);
            }
        });
        llItems.addView(item);
    }
}
