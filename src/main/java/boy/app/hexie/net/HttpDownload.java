/*
 * Reads a whole HTTP response body into memory in 1 KB chunks and decodes it as UTF-8. Any
 * IOException becomes the string "timeout", which callers test for.
 */
package boy.app.hexie.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of a text answer; call it from a worker thread.
 */
public class HttpDownload {

	/**
	 * Milliseconds, used for both connecting and reading, so each phase gives up after about 10 s.
	 */
	private static final int TIMEOUT = 10000;

	public HttpDownload(Context context) {
	}

	/**
	 * Returns the body as UTF-8 text, or "timeout" when the server can't be reached or answers
	 * too late.
	 */
	public String downLoad(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// HttpURLConnection throws here for 4xx and 5xx statuses too, so those also come back
			// as "timeout".
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "timeout";
		}
	}
}
