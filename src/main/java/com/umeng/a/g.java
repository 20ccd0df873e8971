package com.umeng.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Vector;

/**
 * 一个持久化存储的Stack实现
 */
 class g {
    private String b;
    private Context c;
    private Vector a;

    public g(Context ctx, String key) {
        a = new Vector(4);
        this.c = ctx;
        this.b = key;
    }

    /**
     * Rebuilds the stack from the comma-separated string stored under key in
     * AnalyticsPrefs.get(ctx). Blank or non-numeric entries are skipped, and pushing through a(Long)
     * keeps only the last four.
     */
    public static g a(Context ctx, String key) {
        String str = AnalyticsPrefs.get(ctx).getString(key, null);
        g s = new g(ctx, key);
        if (!TextUtils.isEmpty(str)) {
            String[] cs = str.split(",");
            for (String c : cs) {
                String cc = c.trim();
                if (!TextUtils.isEmpty(cc)) {
                    Long value = Long.valueOf(-1);
                    try {
                        value = Long.parseLong(cc);
                    } catch (Exception e) {
                        continue;
                    }
                    s.a(value);
                }
            }
        }
        return s;
    }

    /**
     * Pops the newest value. An empty stack returns -1, which cannot be told apart from a stored
     * -1.
     */
    public Long a() {
        int size = a.size();
        if (size <= 0) {
            return Long.valueOf(-1);
        }

        return (Long) a.remove(size - 1);
    }

    public void a(Long value) {
        // Bounded to four entries: pushing a fifth drops the oldest at index 0.
        while (a.size() >= 4) {
            a.remove(0);
        }
        a.add(value);
    }

    /**
     * Saves the stack as e.g. "3,7,9". An empty stack removes the key instead of storing null.
     */
    public void b() {
        String str = toString();
        SharedPreferences.Editor edit = AnalyticsPrefs.get(c)
                .edit();
        if (TextUtils.isEmpty(str)) {
            edit.remove(b).commit();
        } else {
            edit.putString(b, str).commit();
        }
    }

    @Override
    public String toString() {
        int size = a.size();
        if (size <= 0) {
            return null;
        }

        StringBuffer buff = new StringBuffer(4);
        for (int i = 0; i < size; i++) {
            buff.append(a.get(i));
            if (i != (size - 1)) {
                buff.append(",");
            }
        }
        // Reading also empties the stack, so after toString() or b() it holds nothing.
        a.clear();
        return buff.toString();
    }
}
