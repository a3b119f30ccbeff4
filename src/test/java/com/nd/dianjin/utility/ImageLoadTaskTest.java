/*
 * Checks that an image load task puts the fetched bitmap into its view, but not once the task is
 * cancelled before its result is delivered; MagazineServer serves the image for the length of the
 * test.
 */
package com.nd.dianjin.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import magazine.MagazineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest {

	private static final String URL = "http://203.0.113.10/magazine/image/titleimage/huabao.jpg";

	@Test
	public void loadedBitmapGoesIntoTheViewUnlessCancelled() throws Exception {
		// Listens on the http.proxyPort port, so the fetch of URL goes to this local server acting
		// as proxy; the property must be set, since getInteger gives null otherwise and unboxing
		// it throws.
		MagazineServer.start(Integer.getInteger("http.proxyPort"));
		try {
			ImageView shown = new ImageView(RuntimeEnvironment.getApplication());
			new ImageLoadTask(new ImageLoader(), shown).execute(new String[] {URL}).get();
			ImageView cancelled = new ImageView(RuntimeEnvironment.getApplication());
			ImageLoadTask task = new ImageLoadTask(new ImageLoader(), cancelled);
			// get() waits only for the background load; results are delivered when idle() runs the
			// main looper, which is after this cancel.
			task.execute(new String[] {URL}).get();
			task.cancel(false);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(96, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
			assertNull(cancelled.getDrawable());
		} finally {
			MagazineServer.stop();
		}
	}
}
