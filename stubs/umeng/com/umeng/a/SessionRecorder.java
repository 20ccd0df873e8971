package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's session recorder (the SDK can't be had here). start(Context),
 * from onResume, pushes the session's start time; end(Context), from onPause, pops it and keeps the
 * session's length in milliseconds under "session_lengths". Both stacks are StoredStacks, in
 * AnalyticsPrefs.get(context).
 */
class SessionRecorder {

    void start(Context context) {
        StoredStack starts = StoredStack.load(context, "session_starts");
        starts.push(Long.valueOf(System.currentTimeMillis()));
        starts.save();
    }

    void end(Context context) {
        StoredStack starts = StoredStack.load(context, "session_starts");
        long start = starts.pop().longValue();
        starts.save();
        if (start < 0) {
            return;
        }
        StoredStack lengths = StoredStack.load(context, "session_lengths");
        lengths.push(Long.valueOf(System.currentTimeMillis() - start));
        lengths.save();
    }
}
