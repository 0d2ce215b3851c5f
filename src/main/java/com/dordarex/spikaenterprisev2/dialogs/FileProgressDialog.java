package com.dordarex.spikaenterprisev2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;

/**
 * Byte progress of a file transfer: a bar against the file size and a percent label. Once the
 * bytes are through, the bar hides and a spinner shows until the owner dismisses the dialog.
 * Updates may come from any thread; they are applied on the main thread in the order sent.
 */
abstract class FileProgressDialog extends Dialog
{

    /**
     * The bar's max is the file size in bytes. Because the bar clamps progress to its max, call
     * setMax before the first setCurrent.
     */
    public ProgressBar progressPb;
    private ProgressBar pbFinishing;
    private TextView tvProgress;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    FileProgressDialog(Context context, int titleRes)
    {
        super(context, R.style.Theme_Dialog_basic);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_file_progress);
        ((TextView) findViewById(R.id.tvFileDialogTitle)).setText(titleRes);
        progressPb = findViewById(R.id.progressPb);
        pbFinishing = findViewById(R.id.pbFileDialogFinishing);
        tvProgress = findViewById(R.id.tvFileDialogProgress);
    }

    /**
     * Total size in bytes.
     */
    public void setMax(final int max)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                progressPb.setMax(max);
                showPercent();
            }
        });
    }

    /**
     * Bytes transferred so far.
     */
    public void setCurrent(final int current)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                progressPb.setProgress(current);
                showPercent();
            }
        });
    }

    private void showPercent()
    {
        int max = progressPb.getMax();
        // 100L makes the product a long: with max 50,000,000 and progress 25,000,000, 100 ×
        // 25,000,000 would overflow int, but this gives 50. A max of 0 shows 0% instead of
        // dividing by zero.
        int percent = max > 0 ? (int) (100L * progressPb.getProgress() / max) : 0;
        tvProgress.setText(percent + "%");
    }

    /**
     * Hides the bar; calling it again changes nothing.
     */
    void showFinishing()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // INVISIBLE keeps the bar's space in the layout. A later setMax or setCurrent
                // writes the percent back over the finishing text.
                progressPb.setVisibility(View.INVISIBLE);
                pbFinishing.setVisibility(View.VISIBLE);
                tvProgress.setText(R.string.dialog_file_finishing);
            }
        });
    }
}
