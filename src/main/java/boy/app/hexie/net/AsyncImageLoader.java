/*
 * Starts a new plain thread per request. The thread opens the URL, decodes the stream into a
 * Bitmap and posts the callback to a main-looper handler. Failed fetches and undecodable data
 * never call back.
 */
package boy.app.hexie.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a bitmap on a worker thread and hands it to the callback on the main thread.
 */
public class AsyncImageLoader {

	/**
	 * Bound to the main looper whatever thread builds the loader, so imageLoaded always runs where
	 * views may be changed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public void loadDrawable(final String imageUrl, final ImageCallback callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(imageUrl).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// decodeStream returns null for data it can't decode.
					if (bitmap != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								callback.imageLoaded(bitmap, imageUrl);
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
