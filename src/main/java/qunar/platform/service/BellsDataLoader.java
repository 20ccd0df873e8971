/*
 * Builds a short list of BellItem entries from a JSON file named "bellsdata.data". It prefers the
 * downloaded copy in private app storage and falls back to the copy bundled in assets. init saves
 * the context once and calls refreshBellsData, which starts a new download when the stored copy is
 * more than a day old. loadBells then parses whichever copy it can read.
 */
package qunar.platform.service;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qunar.platform.app.DownloadManager;

public class BellsDataLoader {

    private static BellsDataLoader instance;
    private Context context;
    private boolean initialized = false;

    public static synchronized BellsDataLoader getInstance() {
        if (instance == null)
            instance = new BellsDataLoader();

        return instance;
    }

    public void init(Context context) {

        if (initialized) {
            return;
        } else {
            this.context = context;
        }

        initialized = true;
        refreshBellsData();
    }

    /**
     * Reads the stream with one read sized by available(), and parses only when that read returns
     * exactly that many bytes; otherwise the list is left as it was. Each array element yields key
     * as the title, plus scenicType, url and newwin.
     */
    public void parseBells(InputStream inputstream, ArrayList arraylist)
            throws IOException, JSONException {
        int size;
        String url;
        size = inputstream.available();
        String result;
        StringBuffer retString = new StringBuffer();
        byte[] buffer = new byte[size];
        int len = inputstream.read(buffer);
        if (len == size) {
            String title = null;
            result = retString.append(new String(buffer, 0, len, "utf-8"))
                    .toString();

            JSONArray json = new JSONArray(result);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.optJSONObject(i);
                title = obj.optString("key");
                int type = obj.optInt("scenicType");
                url = obj.optString("url");
                // optString returns an empty string for a missing key, so a missing or empty url
                // gets a query URL built from the URL-encoded key.
                if (url == null || url.length() <= 0) {
                    url = String.format(
                            "http://service.example/app/querySpecialApp?types=%s&pos=bell&queryKey=%s",
                            "1,2,3", URLEncoder.encode(title));

                }

                // Any positive newwin value counts as true.
                boolean newwin = obj.optInt("newwin") > 0;
                arraylist.add(new BellItem(this, title, url, newwin, type));
            }

        }


    }

    /**
     * Returns the private-file list if it has any items and otherwise tries the assets copy. All
     * errors are swallowed, so the result can be empty but is never null.
     */
    public ArrayList loadBells() {

        FileInputStream inputstream = null;

        ArrayList arraylist;
        arraylist = new ArrayList(5);
        try {
            inputstream = context.openFileInput("bellsdata.data");
            parseBells(inputstream, arraylist);

        } catch (Exception exception) {
        } finally {
            try {
                if (inputstream != null) {
                    inputstream.close();
                    inputstream = null;
                }
            } catch (IOException ioexception) {
            }
            // Returning inside finally skips the assets fallback once the private file has
            // produced items.
            if (arraylist.size() > 0) {
                return arraylist;
            }
        }


        if (arraylist.size() <= 0) {

            InputStream input = null;

            try {
                input = context.getAssets().open("bellsdata.data");
                parseBells(input, arraylist);

            } catch (Exception e) {

            } finally {
                try {
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                }
            }
        }
        return arraylist;
    }

    void refreshBellsData() {
        File file = context.getFileStreamPath("bellsdata.data");
        long lastUpTime = file.lastModified();
        // 86400000 ms is 24 hours. A file that doesn't exist reports lastModified as 0, so a
        // missing file always triggers a download.
        if (System.currentTimeMillis() - lastUpTime > 86400000) {
            String urlstr = String
                    .format("http://service.example/app/hotspot?queryNum=5");

            DownloadManager.startDownload(urlstr, "bellsdata.data", null,
                    true);
        }
    }
}
