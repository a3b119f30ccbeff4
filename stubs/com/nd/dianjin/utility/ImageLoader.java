package com.nd.dianjin.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for a part of the offer-wall (ad) SDK that is not in this app: downloads and decodes a bitmap.
 */
public class ImageLoader {

	/** Returns null when the image can't be loaded. */
	Bitmap loadBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
