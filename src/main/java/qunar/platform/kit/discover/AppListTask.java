/*
 * Fetches the app list on a background thread, parses it into AppEntry records, then downloads the
 * icons one by one and hands each entry to the owning DiscoverQueue as soon as its icon is saved.
 * Entries travel through publishProgress, which calls onProgressUpdate on the UI thread. The final
 * error code reaches DiscoverQueue.onLoadResult through onPostExecute, so both queue calls run on
 * the UI thread.
 */
package qunar.platform.kit.discover;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qunar.platform.app.DownloadManager;
import qunar.platform.app.DownloadResult;
import qunar.platform.app.FileUtil;
import qunar.platform.kit.DownloadErrorCode;

class AppListTask extends AsyncTask<Object, Integer, DownloadErrorCode> {
    /**
     * Filled in doInBackground before any progress is published; onItemReady reads it by the index
     * passed to publishProgress.
     */
    private ArrayList resultList;
    final DiscoverQueue owner;
    
    AppListTask(DiscoverQueue queue) {
        super();
        this.owner = queue;
    }
    
    @Override
    protected void onPostExecute(DownloadErrorCode result) {
        this.onResult(result);
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        this.onItemReady(progress);
    }
    
    @Override
    protected DownloadErrorCode doInBackground(Object... params) {
        String requestUrl = "http://client.travel.example/app/getAladdinApp?queryNum=6";
        DownloadResult result = DownloadManager.downloadFile(owner.context, requestUrl, "qlamp.data", false);
        // A failed list download ends the task with that error, and no entries are added.
        if (result.error != DownloadErrorCode.DownErr_OK) {
            return result.error;
        }
        
        resultList = parseApps(result.path);
        // An empty or unparseable list is reported as DownErr_Net, which InterestView turns into a
        // network or I/O message.
        if (resultList.size() > 0) {
        	for (int i = 0; i < resultList.size(); i++) {
        		AppEntry item = (AppEntry) resultList.get(i);
        		String url = item.iconUrl;
        		// Icons are cached under a name built from the md5, e.g. md5 "ab12" gives
        		// qlamp_icon_ab12; an md5 with a slash, backslash or NUL would turn the name into
        		// a path, so that entry is skipped and never queued.
        		String fileName = "qlamp_icon_" + item.md5;
        		if (!isSingleFileName(fileName)) {
        		    continue;
        		}
        		DownloadResult iconResult = DownloadManager.downloadFile(owner.context,  url , fileName , false);
	            // The first failed icon download stops the loop and returns its error; entries
	            // published before it stay in the queue.
	            if (iconResult.error != DownloadErrorCode.DownErr_OK) {
	                return iconResult.error;
	            }
	            
	            item.iconPath = iconResult.path;
	            // Passes the index rather than the entry, so onItemReady looks it up in
	            // resultList.
	            this.publishProgress(i);
        	}
        	
            return DownloadErrorCode.DownErr_OK;
        } else {
            return DownloadErrorCode.DownErr_Net;
        }
        
    }

    private static boolean isSingleFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    ArrayList parseApps(String filePath) {
	    ArrayList result = new ArrayList();
	    String content = FileUtil.readFile(filePath);
	    
	    // If the file is not a JSON array, the outer catch logs it and an empty list is returned.
	    try {
    	    JSONArray jsonArray = new JSONArray(content);
    	    JSONObject item;
    	    String md5;
    	    String appName;
    	    String url;
    	    String iconUrl;
    	    String packageName;
    	    
    	    for (int i = 0;i < jsonArray.length(); i++) {
    	      // an entry that is not an app is skipped, and the ones after it are still read
    	      try {
    	        item = jsonArray.optJSONObject(i); 
    	        // Every field is required: a missing key throws inside the inner try and drops
    	        // just that entry.
    	        packageName = item.getString("pkgName");
    	        url = item.getString("url");
    	        iconUrl = item.getString("icon");
    	        md5 = item.getString("md5");
                appName = item.getString("appName");
    	        result.add(new AppEntry(owner, packageName, url, iconUrl, md5, appName));
    	      } catch (Exception e) {
    	        e.printStackTrace();
    	      }
    	    }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return result;
	}

    protected void onResult(DownloadErrorCode result) {
        // Runs on the UI thread after the background work and reports the result to the queue,
        // which clears its running-task slot.
        super.onPostExecute(result);
        owner.onLoadResult(result);
    }

    protected void onItemReady(Integer... progress) {
        // progress[0] is the index published in doInBackground.
        owner.add((AppEntry) resultList.get(progress[0]));
    }
}
