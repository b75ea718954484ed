/*
 * Passes LinearLayout.HORIZONTAL as the orientation to AlertDialogBuilder and adds nothing else.
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * An alert dialog with its buttons side by side.
 */
public class HorizontalAlertDialog extends AlertDialogBuilder<HorizontalAlertDialog> {

    public HorizontalAlertDialog(Context context) {
        super(context, LinearLayout.HORIZONTAL);
    }
}
