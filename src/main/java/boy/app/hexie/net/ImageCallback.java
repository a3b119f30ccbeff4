/*
 * Callback receiving a loaded Bitmap along with the URL it was requested from.
 */
package boy.app.hexie.net;

import android.graphics.Bitmap;

public interface ImageCallback {
	/**
	 * 
	 * @param bitmap  获取到的图片
	 * @param imageUrl 访问的URL
	 */
	public void imageLoaded(Bitmap bitmap, String imageUrl);

}
