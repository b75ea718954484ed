/*
 * Adapts Volley's two listener interfaces to one callback object. Subclasses implement onSuccess
 * and onError. getListener and getErrorListener each build a new listener that forwards to them,
 * replacing the stored field on every call.
 */
package com.obnetra.tpms.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class ResponseCallback<T> {

    private Response.Listener<T> listener;
    private Response.ErrorListener errorListener;

    public abstract void onError(VolleyError error);

    public abstract void onSuccess(T res);

    public Response.Listener<T> getListener() {
        listener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                onSuccess(response);
            }
        };
        return listener;
    }

    public Response.ErrorListener getErrorListener() {
        errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        };
        return errorListener;
    }
}
