/*
 * Creates one Volley RequestQueue on the first call and returns the same queue afterwards.
 */
package com.obnetra.tpms.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 单例模式RequestQueue
 */
public class RequestQueueHolder {

    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The queue is built from the context of the first call, and later contexts are
            // ignored.
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
