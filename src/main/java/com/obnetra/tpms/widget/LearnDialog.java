/*
 * Adds a row of two buttons under the PopupMessage text, cancel on the left and confirm on the
 * right. Each tap only calls its listener, so the listeners have to close the popup themselves.
 * Both listeners are called without a null check.
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.obnetra.tpms.R;

/**
 * A popup asking the user to confirm, with a cancel and a confirm button.
 */
public class LearnDialog extends PopupMessage {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public LearnDialog(Context context, int screenWidth, int screenHeight, View parent,
                       final OnConfirmListener confirmListener, final OnCancelListener cancelListener) {
        super(context, screenWidth, screenHeight, parent);
        LinearLayout buttons = new LinearLayout(context);
        // Width 0 with weight 1 makes the two buttons split the row evenly, whatever the length of
        // their labels.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        View cancel = addButton(context.getString(R.string.btn_cancle));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onCancel();
            }
        });
        buttons.addView(cancel, half);
        View confirm = addButton(context.getString(R.string.btn_ok));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmListener.onConfirm();
            }
        });
        buttons.addView(confirm, half);
        content.addView(buttons);
    }
}
