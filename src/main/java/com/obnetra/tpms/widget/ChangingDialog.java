/*
 * Puts a spinner above the PopupMessage text and adds no buttons, so it is closed through
 * dismiss().
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A progress popup shown while settings are being written to a device.
 */
public class ChangingDialog extends PopupMessage {

    public ChangingDialog(Context context, int screenWidth, int screenHeight, View parent) {
        super(context, screenWidth, screenHeight, parent);
        // Index 0 places the spinner ahead of the message view.
        content.addView(new ProgressBar(context), 0);
    }
}
