/*
 * Passes vertical orientation to AlertDialogBuilder and adds a setter for the negative button's
 * text colour that returns this, so calls can chain.
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An alert dialog with its buttons stacked.
 */
public class VerticalAlertDialog extends AlertDialogBuilder<VerticalAlertDialog> {

    public VerticalAlertDialog(Context context) {
        super(context, LinearLayout.VERTICAL);
    }

    public VerticalAlertDialog setNegativeTextColor(int color) {
        negativeButton.setTextColor(color);
        return this;
    }
}
