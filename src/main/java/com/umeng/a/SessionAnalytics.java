package com.umeng.a;

import android.content.Context;

/**
 * Static entry points; both calls go to one shared instance of SessionRecorder, created when this
 * class loads.
 */
public class SessionAnalytics {

    private final static SessionRecorder recorder = new SessionRecorder();

    /**
     * 结束，交由内部实例处理
     * 
     * @param context
     *            上下文
     */

    public static void onPause(final Context context) {
          recorder.end(context);
    }

     
    /**
     * 开启，交由内部实例处理
     * 
     * @param context
     */
    public static void onResume(Context context) {
        recorder.start(context);
    }
}
