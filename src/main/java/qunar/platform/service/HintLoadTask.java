/*
 * Runs a hint query in the background and hands the parsed keys to HintManager. doInBackground
 * reads the query and a tag from its arguments and calls super.query, and onQueried parses a reply
 * into keys. notifyResult then passes tag and keys to listener.notifyListener, whatever the query
 * returned. keys stays null unless onQueried has run.
 */
package qunar.platform.service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import qunar.platform.app.HttpQueryTask;

class HintLoadTask extends HttpQueryTask {

    String tag;
    ArrayList keys;
    final HintManager listener;

    HintLoadTask(HintManager listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Boolean) result);
    }

    @Override
    protected Boolean doInBackground(Object... args) {
        String query = (String) args[0];
        tag = (String) args[1];
        return super.query(query);
    }

    @Override
    protected void onQueried(String result) {
        keys = parseKeys(result);
    }

    /**
     * Parse the remote query result json data.
     */
    ArrayList parseKeys(String result) {
        ArrayList keys = new ArrayList();

        try {
            // Parsing stops at the first element without a string key and keeps what came before.
            // For [{"key":"a"},{},{"key":"c"}], only "a" is kept.
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String remoteKey = jsonObject.getString("key");
                keys.add(remoteKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keys;
    }

    /**
     * Notify listener the task is completed
     */
    protected void notifyResult(Boolean result) {
        super.onPostExecute(result);
        listener.notifyListener(tag, keys);
    }

}
