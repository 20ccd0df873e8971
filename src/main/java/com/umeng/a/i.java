package com.umeng.a;

import android.content.Context;

/**
 * Static entry points; both calls go to one shared instance of c, created when this class loads.
 */
public class i {

    private final static c a = new c();

    /**
     * 开启，交由内部实例处理
     * 
     * @param context
     *            上下文
     */

    public static void a(final Context context) {
          a.a(context);
    }

     
    /**
     * 结束，交由内部实例处理
     * 
     * @param context
     */
    public static void b(Context context) {
        a.b(context);
    }
}
