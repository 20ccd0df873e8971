package com.umeng.a;

import android.content.Context;

/**
 * Static entry points; both calls go to one shared instance of c, created when this class loads.
 */
public class SessionAnalytics {

    private final static c recorder = new c();

    /**
     * 结束，交由内部实例处理
     * 
     * @param context
     *            上下文
     */

    public static void onPause(final Context context) {
          recorder.a(context);
    }

     
    /**
     * 开启，交由内部实例处理
     * 
     * @param context
     */
    public static void onResume(Context context) {
        recorder.b(context);
    }
}
