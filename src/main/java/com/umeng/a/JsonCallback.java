/*
 * Callback interface that receives one parsed JSONObject through onJson.
 */
package com.umeng.a;

import org.json.JSONObject;

public interface JsonCallback {
    public void onJson(JSONObject json);
}
