/*
 * Serializes an object to JSON with fastjson. On any exception it returns null, and it logs the
 * failure only when Logger debug output is enabled.
 */
package com.obnetra.tpms.util;

import com.alibaba.fastjson.JSONObject;

public class JsonUtils
{
    public static String toJson(Object obj)
    {
        String json;
        try
        {
            json = JSONObject.toJSONString(obj);
        } catch (Exception ex)
        {
            Logger.error("object2Json---exception:" + ex.getMessage());
            json = null;
        }
        return json;
    }
}
