/*
 * Adds one OK button beneath the message that PopupMessage sets up. A tap only calls the listener,
 * so whoever receives onDismiss has to close the popup.
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.view.View;

import com.obnetra.tpms.R;

/**
 * A popup telling the user that Bluetooth or the receiver is not connected; its OK button hands
 * over to the listener.
 */
public class BleHintDialog extends PopupMessage {

    public interface DismissListener {
        void onDismiss();
    }

    public BleHintDialog(Context context, int screenWidth, int screenHeight, View parent,
                         final DismissListener listener) {
        super(context, screenWidth, screenHeight, parent);
        View ok = addButton(context.getString(R.string.btn_ok));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDismiss();
            }
        });
        // The button is appended after the message view, so it sits below the text.
        content.addView(ok);
    }
}
