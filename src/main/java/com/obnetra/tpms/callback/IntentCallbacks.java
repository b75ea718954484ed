/*
 * Namespace for a callback interface that passes an Android Intent to a listener.
 */
package com.obnetra.tpms.callback;

import android.content.Intent;

public class IntentCallbacks {
    public interface OnIntentListener {
        void onIntent(Intent intent);
    }

}
