/*
 * Keeps a small bounded stack of Long values that survives restarts by storing them as one
 * comma-separated string under a key in AnalyticsPrefs. load parses that string back, push and pop
 * work on an in-memory Vector, and save writes the string out or removes the key when nothing is
 * held. Callers load, push or pop, then save.
 */
package com.umeng.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Vector;

/**
 * 一个持久化存储的Stack实现
 */
 class StoredStack {
    private String key;
    private Context context;
    /**
     * Oldest value sits at index 0 and the newest at the end; push keeps at most four.
     */
    private Vector values;

    public StoredStack(Context ctx, String key) {
        values = new Vector(4);
        this.context = ctx;
        this.key = key;
    }

    /**
     * Rebuilds the stack from the comma-separated string stored under key in
     * AnalyticsPrefs.get(ctx). Blank or non-numeric entries are skipped, and pushing through
     * push(Long) keeps only the last four.
     */
    public static StoredStack load(Context ctx, String key) {
        String str = AnalyticsPrefs.get(ctx).getString(key, null);
        StoredStack s = new StoredStack(ctx, key);
        if (!TextUtils.isEmpty(str)) {
            String[] cs = str.split(",");
            for (String c : cs) {
                String cc = c.trim();
                if (!TextUtils.isEmpty(cc)) {
                    // The -1 default is never pushed, because a parse failure skips straight to
                    // the next entry.
                    Long value = Long.valueOf(-1);
                    try {
                        value = Long.parseLong(cc);
                    } catch (Exception e) {
                        continue;
                    }
                    s.push(value);
                }
            }
        }
        return s;
    }

    public Long pop() {
        int size = values.size();
        // An empty stack yields -1 instead of throwing.
        if (size <= 0) {
            return Long.valueOf(-1);
        }

        return (Long) values.remove(size - 1);
    }

    /**
     * Discards from the front, so pushing 5 onto [1,2,3,4] leaves [2,3,4,5].
     */
    public void push(Long value) {
        while (values.size() >= 4) {
            values.remove(0);
        }
        values.add(value);
    }

    public void save() {
        String str = toString();
        SharedPreferences.Editor edit = AnalyticsPrefs.get(context)
                .edit();
        // An empty stack makes toString return null, so the key is removed rather than stored as
        // text; commit writes synchronously.
        if (TextUtils.isEmpty(str)) {
            edit.remove(key).commit();
        } else {
            edit.putString(key, str).commit();
        }
    }

    @Override
    public String toString() {
        int size = values.size();
        if (size <= 0) {
            return null;
        }

        StringBuffer buff = new StringBuffer(4);
        // Joins in insertion order, so [7,8] becomes "7,8", the same format load parses.
        for (int i = 0; i < size; i++) {
            buff.append(values.get(i));
            if (i != (size - 1)) {
                buff.append(",");
            }
        }
        // Reading also empties the stack, so after toString() or save() it holds nothing.
        values.clear();
        return buff.toString();
    }
}
