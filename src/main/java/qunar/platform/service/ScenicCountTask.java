/*
 * HTTP query task that fetches a scenic count and reports the outcome to a QueryService.
 * doInBackground takes the query and a tag and runs the inherited query. onQueried parses the
 * response into message and scenicType. dispatchResult then passes the tag, success flag, message
 * and type to the listener on the UI thread.
 */
package qunar.platform.service;

import org.json.JSONObject;

import qunar.platform.app.HttpQueryTask;

class ScenicCountTask extends HttpQueryTask {

    String tag;
    String message;
    int scenicType = 0;
    final QueryService listener;

    ScenicCountTask(QueryService dlist) {
        listener = dlist;
    }

    @Override
    protected void onPostExecute(Object result) {
        dispatchResult((Boolean) result);
    }

    @Override
    protected Boolean doInBackground(Object... args) {
        String query = (String) args[0];
        tag = (String) args[1];
        return super.query(query);
    }

    @Override
    protected void onQueried(String result) {
        message = parseScenicResult(result);
    }

    /**
     * message stays null unless data.appCount is 0, which includes a missing appCount since optInt
     * defaults to 0; in that case it takes data.altMsg. Malformed JSON is printed and also yields
     * null.
     */
    String parseScenicResult(String result) {
        String message = null;
        try {
            JSONObject json = new JSONObject(result);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                int count = data.optInt("appCount");
                scenicType = data.optInt("scenicType");
                if (count == 0) {
                    message = data.optString("altMsg");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    protected void dispatchResult(Boolean result) {
        super.onPostExecute(result);
        listener.dispatchResult(tag, result, message, scenicType);
    }

}
