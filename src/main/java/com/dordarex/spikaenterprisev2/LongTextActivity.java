/*
 * A full-screen editor for long text, reached for a result. The left button cancels and returns
 * RESULT_CANCELED. The right button returns the editor's text under the "LONG_TEXT" extra with
 * RESULT_OK. The center button opens a dialog of fixed templates; picking one replaces the whole
 * editor content, and a Cancel entry just closes the dialog. Both exit buttons call finish, so the
 * caller sees exactly one result per visit.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.CustomWithIconsDialog;
import com.dordarex.spikaenterprisev2.utils.LinedEditText;

import java.util.HashMap;
import java.util.Map;

public class LongTextActivity extends BaseActivity {

    /**
     * These fields are filled by ButterKnife.bind in onCreate and stay null until then, so no
     * listener may touch them earlier.
     */
    @Bind(R.id.edit_long_text) LinedEditText edit;
    @Bind(R.id.leftButton) Button leftButton;
    @Bind(R.id.centerButton) Button centerButton;
    @Bind(R.id.rightButton) Button rightButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_text);
        // Binding must follow setContentView, because the views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // An empty Intent is still passed so the caller gets non-null data even on cancel.
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        centerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onTemplateClicked();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent();
                // The caller reads the text back under the "LONG_TEXT" key; an empty editor
                // returns an empty string rather than no extra.
                intent.putExtra("LONG_TEXT", edit.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Builds a fresh dialog on each click: one item per template, then a red Cancel item, and
     * shows it. Each template value repeats its key as the first line, so the chosen title stays
     * visible in the text.
     */
    protected void onTemplateClicked() {
        CustomWithIconsDialog dialog = new CustomWithIconsDialog(getActivity(), getString(R.string.more_options));

        // HashMap does not keep insertion order, so the four template items may appear in any
        // order in the dialog.
        Map<String, String> templateData = new HashMap<>();
        templateData.put("【バイタルサイン】", "【バイタルサイン】\n#VitalSigns\nPatient Name（患者氏名）：\nDate（日時）：\nStaff（担当）：\nBP（血圧）：\nHR（心拍数）：\nBT（体温）：\nRR（呼吸数）：\nSpO2：\nLOC（意識レベル）：\nBM（排便）：\nUV（尿量）：\nMedication（服薬）：");
        templateData.put("【カルテ】", "【カルテ】\n#MedicalRecords\nPatient Name（患者氏名）：\nDate（日時）：\nStaff（担当）：\nS（主訴）：\n\nO（所見/検査）：\n\nA（評価/診断）：\n\nP（治療計画）：\n\nFree（備考）：");
        templateData.put("【申し送り】", "【申し送り】\n#Handover\n診療科：\n患者ID・氏名：\n年齢・性別：\n診断：\n\n検査予定：\n\n治療予定:\n\nその他：");
        templateData.put("【議事録】", "【議事録】\n#Minutes\nDate（日時）：\nLocation（場所）：\nAttendance（出席者）：\nContent（打合せ内容）：");

        // The entry is final so each anonymous listener captures its own template rather than the
        // loop variable.
        for(final Map.Entry<String, String> e : templateData.entrySet()) {
            dialog.addTextAndClickListener(true, e.getKey(), ContextCompat.getColor(getActivity(), R.color.default_color), new CustomWithIconsDialog.OnItemClickedListener() {
                @Override public void onClicked(Dialog dialog) {
                    // setText overwrites anything already typed; the template is not inserted at
                    // the cursor.
                    edit.setText(e.getValue());
                    ((CustomWithIconsDialog)dialog).dismiss();
                }
            });
        }

        // Cancel is added after the loop, so it is always the last item, with the red color
        // instead of the default one.
        dialog.addTextAndClickListener(false, getString(R.string.cancel), ContextCompat.getColor(getActivity(), R.color.red_color), new CustomWithIconsDialog.OnItemClickedListener() {
            @Override
            public void onClicked(Dialog dialog) {
                ((CustomWithIconsDialog)dialog).dismiss();
            }
        });
        // Nothing happens to the editor until an item is clicked; dismissing by Cancel leaves the
        // text unchanged.
        dialog.show();
    }
}
