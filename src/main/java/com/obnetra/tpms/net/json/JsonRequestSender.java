/*
 * Posts any object as JSON. postJson serializes data with JsonUtils, wraps it in a JSONObject and
 * builds a POST JsonObjectRequest wired to the callback's listeners. It then enqueues the request
 * under tag, which cancels earlier requests with that tag. A JsonRequestSender must have been
 * constructed once so the inherited queue is set.
 */
package com.obnetra.tpms.net.json;

import android.content.Context;

import com.android.volley.Request;
import com.obnetra.tpms.util.JsonUtils;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.net.RequestManager;
import com.obnetra.tpms.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestSender extends RequestManager {

    private static JsonObjectRequest request;

    public JsonRequestSender(Context context) {
        super(context);
    }

    public static <T> void postJson(String url, T data, String tag, ResponseCallback<JSONObject> callback) {
        try {
            JSONObject jsonObject = new JSONObject(JsonUtils.toJson(data));
            request = new JsonObjectRequest(Request.Method.POST, url,
                    jsonObject, callback.getListener(), callback.getErrorListener());
            RequestManager.addRequest(request, tag);
        } catch (JSONException e) {
            // If the serialized text is not a JSON object, nothing is sent and the callback is
            // never called.
            Logger.warn("json to jsonObject fail");
        }
    }

}
