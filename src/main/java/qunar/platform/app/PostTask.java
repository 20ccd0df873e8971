/*
 * Posts a byte body to a URL off the UI thread and hands the reply to a ByteListenerHub.
 * doInBackground takes the first execute argument as the address and posts the body given at
 * construction through postAndRead. onPostExecute then passes the result, reply bytes or null, to
 * callback.dispatch on the UI thread.
 */
package qunar.platform.app;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class PostTask extends AsyncTask {
    byte[] body;
    final ByteListenerHub callback;

    PostTask(ByteListenerHub callback, byte[] body) {
        this.callback = callback;
        this.body = body;
    }

    protected byte[] requestInBackground(String... url) {
        return postAndRead(url[0], this.body);
    }

    protected void deliverResult(byte[] data) {
        this.callback.dispatch(data);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((byte[]) result);
    }

    public byte[] postAndRead(String address, byte[] body) {
        // A null or empty body returns null before any connection is opened.
        if (body == null || body.length <= 0) {
            return null;
        }
        InputStream is = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            // Connecting may take up to 10 seconds, and each read up to 20.
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            OutputStream os = conn.getOutputStream();
            // Writes the body in chunks of at most 2048 bytes, with the last chunk cut to what
            // remains: 5000 bytes go out as 2048, 2048 and 904.
            int tlen = body.length;
            int offset = 0;
            int size = 2048;
            while (offset < tlen) {
                if (tlen - offset < size) {
                    size = tlen - offset;
                }
                os.write(body, offset, size);
                offset += size;
            }
            os.flush();
            os.close();
            // Only status 200 reads a reply; any other code is logged and thrown below, which ends
            // in null.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[10240];
                for (int n; (n = is.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
                // A 200 with no bytes counts as a failure too.
                if (reply.size() <= 0) {
                    throw new Exception();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                return reply.toByteArray();
            }
            Logger.verbose("Util", "Http Error in get update info");
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.verbose("Util", "download task failed. check url for detail:" + address);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Throwable th) {
            // For a Throwable that is not an Exception, the stream is closed and the Throwable is
            // rethrown.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            throw th;
        }
        return null;
    }
}
