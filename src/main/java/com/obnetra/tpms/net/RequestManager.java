/*
 * A base for request senders. Constructing any instance stores the shared Volley queue in a static
 * field. addRequest cancels queued requests that carry the same tag, then tags and enqueues the
 * new one, so only the latest request per tag stays active.
 */
package com.obnetra.tpms.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class RequestManager {

    private Context context;
    protected static RequestQueue requestQueue;

    public RequestManager(Context context) {
        this.context = context;
        requestQueue = RequestQueueHolder.getRequestQueue(context);
    }

    /**
     * requestQueue is set only by the constructor, so at least one instance must exist before this
     * static method runs.
     */
    protected static void addRequest(Request request, String tag) {
        requestQueue.cancelAll(tag);
        request.setTag(tag);
        requestQueue.add(request);
    }
}
