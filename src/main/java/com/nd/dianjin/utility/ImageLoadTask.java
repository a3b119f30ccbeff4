/*
 * Loads a bitmap off the UI thread through the given loader and sets it on an image view. The view
 * is held only weakly, so a view that is gone is neither kept alive nor updated.
 */
package com.nd.dianjin.utility;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

final class ImageLoadTask extends AsyncTask {

	private final WeakReference viewRef;
	
	private ImageLoader loader;
	
	private String imageUrl;

	public ImageLoadTask(ImageLoader loader, ImageView view) {
		this.loader = loader;
		viewRef = new WeakReference(view);
	}

	protected final Object doInBackground(Object... params) {
		String[] param = (String[]) params;

		Bitmap bitmap = null;
		if (!isCancelled()) {
			imageUrl = param[0];
			bitmap = loader.loadBitmap(imageUrl);// 耗时操作
		}
		return bitmap;
	}

	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap) result;
		// A cancelled task drops its result, which leaves the view unchanged.
		if (isCancelled()) {
			bitmap = null;
		}

		ImageView iv = (ImageView) viewRef.get(); // 获取到控件，这个函数是在UI线程中运行的
		if (iv != null) {
			if (bitmap != null)
				iv.setImageBitmap(bitmap);
		}
	}
}
