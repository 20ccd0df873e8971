/*
 * Requests search hints for a keyword in the background and hands the results to one registered
 * listener.
 */
package qunar.platform.service;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;

public class HintManager {

    private static HintManager instance;
    private Context context = null;
    private boolean loaded = false;
    private HintListener listener;

    HintManager() {
    }

    public static synchronized HintManager getInstance() {
        if (instance == null)
            instance = new HintManager();

        return instance;
    }

    /**
     * Passes HintLoadTask two strings: the hint URL with the URL-encoded keyword, then the raw
     * keyword.
     */
    public void fetchHints(String keyword) {
        new HintLoadTask(this).execute(new String[]{String.format("http://service.example/app/hint?queryType=1&queryKey=%s", new Object[]{
                URLEncoder.encode(keyword)
        }), keyword});
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setListener(HintListener hintListener) {
        listener = hintListener;
    }

    /**
     * Results are dropped when no listener is set.
     */
    public void notifyListener(String type, ArrayList data) {
        if (listener != null)
            listener.onDataReady(type, data);
    }
}
