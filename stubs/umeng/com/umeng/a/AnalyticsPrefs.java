package com.umeng.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the analytics SDK's settings store: the preferences that StoredStack keeps its
 * stacks in.
 */
public class AnalyticsPrefs {

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("analytics_stand_in", Context.MODE_PRIVATE);
    }
}
