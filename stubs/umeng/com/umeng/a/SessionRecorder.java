package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's session recorder (the SDK can't be had here). start(Context),
 * from onResume, pushes the session's start time; end(Context), from onPause, pops it and keeps the
 * session's length in milliseconds under "session_lengths". Both stacks are g's, in
 * AnalyticsPrefs.get(context).
 */
class SessionRecorder {

    void start(Context context) {
        g starts = g.a(context, "session_starts");
        starts.a(Long.valueOf(System.currentTimeMillis()));
        starts.b();
    }

    void end(Context context) {
        g starts = g.a(context, "session_starts");
        long start = starts.a().longValue();
        starts.b();
        if (start < 0) {
            return;
        }
        g lengths = g.a(context, "session_lengths");
        lengths.a(Long.valueOf(System.currentTimeMillis() - start));
        lengths.b();
    }
}
