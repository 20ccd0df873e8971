/*
 * Buffers apps that are not installed for InterestView and keeps at most one AppListTask running
 * to refill them. poll hands out entries and starts a load when the buffer is empty or low. Each
 * finished load may start another while a consumer is still waiting. add is called for each
 * downloaded entry and notifies the listener when it accepts one.
 */
package qunar.platform.kit.discover;

import android.content.Context;

import java.util.LinkedList;

import qunar.platform.kit.DownloadErrorCode;
import qunar.platform.service.AppPackageManager;

public class DiscoverQueue {
	private LinkedList<AppEntry> items;
	/**
	 * Non-null only while a load runs; this keeps loads from overlapping.
	 */
	private AppListTask loadTask  = null;
	Context context = null;
	private DiscoverListener listener;
	/**
	 * Set by poll and cleared by stopWaiting; decides whether a finished load triggers another.
	 */
	private boolean waitingForItem = false;
	
	DiscoverQueue(Context context) {
		items = new LinkedList<AppEntry>();
		this.context = context;
		this.init();
	}
	
	public void setListener(DiscoverListener l) {
	    listener = l;
	}
	
	public void clearListener() {
	    listener = null;
	}
	
	private void init() {
	}
	
	public void prefetch() {
        if (loadTask == null) {
            loadTask = new AppListTask(this);
            loadTask.execute();
        }
	}

	public AppEntry poll() {
	    waitingForItem = true;
		AppEntry e = items.poll();
		// refill when the queue runs low
		if((e == null || items.size() <= 3) && loadTask == null) {
			loadTask = new AppListTask(this);
			loadTask.execute();
		}
		return e;
	}
	
	public void stopWaiting() {
	    waitingForItem = false;
	}

	public void add(AppEntry app) {
	    // Duplicates are matched by package name ignoring case, so a repeated load does not queue
	    // an app twice.
	    for (AppEntry entry: items) {
	        if (entry.packageName.equalsIgnoreCase(app.packageName)) {
	            return;
	        }
	    }
	    
	    
	    // only queue apps that are not installed
	    if (AppPackageManager.getInstance().getPackageInfo(app.packageName) == null) {
	        items.offer(app);
		    if(listener != null) {
		        listener.onQueueReady();
		    }
	    }
    }

    void onLoadResult(DownloadErrorCode result) {
        // Cleared first so that poll, or the check below, can start a new task.
        loadTask = null;
        if (result == DownloadErrorCode.DownErr_OK) {
            // After a successful load, refilling goes on while a consumer still waits and 3 or
            // fewer entries remain.
            if(waitingForItem && items.size() <= 3) {
                loadTask = new AppListTask(this);
                loadTask.execute();
            }
        } else if (listener != null)
            listener.onError(result);
    }
}
