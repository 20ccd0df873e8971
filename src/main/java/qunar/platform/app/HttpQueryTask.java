/*
 * Base class for tasks that fetch a URL as text: query connects with 10 s connect and 20 s read
 * timeouts, reads the whole body, decodes it as UTF-8 and hands it to the subclass's onQueried. It
 * returns true only after onQueried returns. A non-200 status, an empty body or any exception,
 * including one from onQueried, is logged and gives false.
 */
package qunar.platform.app;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpQueryTask extends AsyncTask {
	protected Boolean query(String url) {
		Boolean result = false;

		InputStream in = null;

		try {
			URL sugUrl = new URL(url);

			HttpURLConnection httpConn = (HttpURLConnection) sugUrl.openConnection();

			httpConn.setConnectTimeout(10 * 1000);
			httpConn.setReadTimeout(20 * 1000);

			ByteArrayOutputStream buf = new ByteArrayOutputStream();

			if (httpConn.getResponseCode() != 200) {
				Logger.verbose("Util", "Http Error in get update info");
				throw new Exception();
			}

			int nTotalLen = httpConn.getContentLength();

			in = httpConn.getInputStream();

			int nRead = 0;
			int nDownLen = 0;
			byte[] mBuf = new byte[8192];

			// Reads 8 KB chunks until read returns -1; a read of 0 bytes just loops again.
			for (;;) {
				nRead = in.read(mBuf);

				if (nRead > 0) {
					buf.write(mBuf, 0, nRead);
					nDownLen += nRead;
				} else if (nRead < 0)
					break;
				else
					continue;

			}

			// A length mismatch is only logged; getContentLength returns -1 when the server sends
			// no length, so such responses log here.
			if (nDownLen <= 0)
				throw new Exception();
			else if (nDownLen != nTotalLen)
				Logger.verbose("QuerySvAsyncTask", "warning!! the nDownLen != nTotalLen..............");

			onQueried(buf.toString("utf-8"));
			result = true;

		} catch (Exception e) {
			e.printStackTrace();

			Logger.verbose("Util", "query Sugg task failed. check url for detail:");

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	protected abstract void onQueried(String result);
}
