/*
 * Listens for the tyre service's connection-state and device-type broadcasts and passes each
 * matching Intent, unchanged, to one listener that a screen installs with setListener. init
 * registers a single receiver for five actions, and release unregisters it. The registered flag
 * keeps the two calls balanced, so both may be repeated from lifecycle callbacks. The listener is
 * read when a broadcast is delivered, so it can be set or replaced before or after init. Call
 * release before the Context goes away.
 */
package com.obnetra.tpms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obnetra.tpms.callback.IntentCallbacks;

/**
 * Hands the G1 service's state broadcasts (link state and device type) to a screen.
 */
public class BleConnectionManager {
    /**
     * Every action in the filter is this prefix plus a suffix, so the sender must use exactly the
     * same full strings for the receiver to match them.
     */
    private static final String PREFIX = "com.changhewulian.ble.taiya.";
    private final Context context;
    private IntentCallbacks.OnIntentListener listener;
    /**
     * True between a completed init and the next release. It prevents registering the receiver
     * twice and prevents unregistering a receiver that is not registered, which the platform
     * rejects with an exception.
     */
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while no listener is set is dropped, not queued, so a
            // screen misses any state sent before it calls setListener.
            if (listener != null) {
                listener.onIntent(intent);
            }
        }
    };

    public BleConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Starts listening; a second call while listening does nothing.
     */
    public void init() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(PREFIX + "STATE_GATT_CONNECTED");
        filter.addAction(PREFIX + "STATE_GATT_DISCONNECTED");
        filter.addAction(PREFIX + "STATE_GATT_CONNECTED_ERROR");
        filter.addAction(PREFIX + "STATE_GATT_CONNECTEDING");
        filter.addAction(PREFIX + "ACTION_DEVICE_TYPE1");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // inside this app reach it. Older releases have no such flag and use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // Set only after registerReceiver returns, so if registration throws, the manager stays
        // unregistered and init can be called again.
        registered = true;
    }

    public void setListener(IntentCallbacks.OnIntentListener listener) {
        this.listener = listener;
    }

    /**
     * Stops listening; a call when not listening does nothing.
     */
    public void release() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
