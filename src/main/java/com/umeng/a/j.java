package com.umeng.a;

import org.json.JSONObject;

/**
 * Single-method callback that is handed a JSONObject.
 */
public interface j {
    public void a(JSONObject json);
}
