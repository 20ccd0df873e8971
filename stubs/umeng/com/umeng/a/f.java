package com.umeng.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the analytics SDK's settings store: the preferences that g keeps its stacks in.
 */
public class f {

    public static SharedPreferences e(Context context) {
        return context.getSharedPreferences("analytics_stand_in", Context.MODE_PRIVATE);
    }
}
