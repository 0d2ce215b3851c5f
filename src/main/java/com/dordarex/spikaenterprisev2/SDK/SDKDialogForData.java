/*
 * Provides a data-entry dialog whose text fields are added at runtime. The constructor shows the
 * dialog at once, so onCreate has inflated the layout and bound llMain before startDialog returns,
 * and addEditText can be called right away. Pressing the run button gathers every EditText in
 * llMain into a map keyed by its tag, hands the map to the listener if one is set, and dismisses
 * the dialog.
 */
package com.dordarex.spikaenterprisev2.SDK;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;

import java.util.HashMap;

public class SDKDialogForData extends Dialog
{
    public static SDKDialogForData startDialog(Context context)
    {
        return new SDKDialogForData(context);
    }

    @Bind(R.id.llMain)
    LinearLayout llMain;
    @Bind(R.id.runButton)
    Button runButton;

    DialogListener listener;

    public SDKDialogForData(Context context)
    {
        super(context, R.style.Theme_Dialog_no_dim);
        // The cast requires an Activity context; addEditText later creates its fields with the
        // owner activity and reads resources from it.
        setOwnerActivity((Activity)context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The first show() runs onCreate synchronously, so setContentView and the binding are done
        // before the constructor returns.
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sdk);
        ButterKnife.bind(this);
        runButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HashMap<String, String> hash = new HashMap<>();

                // Only direct EditText children are read. If two fields share a tag, the later one
                // overwrites the earlier one in the map.
                for(int i = 0 ; i < llMain.getChildCount(); i++)
                {
                    View child = llMain.getChildAt(i);

                    if (child instanceof EditText)
                    {
                        String key = (String) child.getTag();
                        String value = ((EditText) child).getText().toString();
                        hash.put(key, value);
                    }
                }


                // With no listener set, the entered values are dropped, but the dialog still
                // closes.
                if (listener != null) listener.onRun(hash);
                dismiss();
            }
        });
    }

    /**
     * An inputType of -1 keeps the EditText default. The height is set after addView because the
     * layout params exist only once the view is added; 50dp becomes 100 pixels at a display
     * density of 2.0.
     */
    public void addEditText(String placeholder, String id, String data, int inputType)
    {
        EditText editText = new EditText(getOwnerActivity());
        editText.setHint(placeholder);
        if (!TextUtils.isEmpty(data)) editText.setText(data);
        editText.setTag(id);
        if (inputType != -1) editText.setInputType(inputType);
        llMain.addView(editText);
        editText.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getOwnerActivity().getResources().getDisplayMetrics());
    }

    /**
     * Convenience overload that keeps the default input type.
     */
    public void addEditText(String placeholder, String id, String data)
    {
        addEditText(placeholder, id, data, -1);
    }

    public void setListener(DialogListener lis)
    {
        listener = lis;
    }

    public interface DialogListener
    {
        public void onRun(HashMap<String, String> data);
    }
}
