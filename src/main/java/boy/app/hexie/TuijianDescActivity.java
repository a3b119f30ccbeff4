/*
 * Shows one recommended app's detail picture and a down button. The picture is loaded
 * asynchronously from GET_TUIJIAN_DESC_IMAGE plus the app's descImageUrl. Pressing down returns
 * RESULT_OK with the very intent that started this screen, so the caller gets its own "tuijian"
 * extra back and knows which app was chosen.
 */
package boy.app.hexie;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import boy.app.hexie.model.TuijianInfo;
import boy.app.hexie.net.AsyncImageLoader;
import boy.app.hexie.net.ImageCallback;
import boy.app.hexie.tool.Constants;

/**
 * The detail of one recommended app. Its down button hands the app back to the list, whose
 * adapter downloads it.
 */
public class TuijianDescActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tjdesc);
		// The caller must supply this extra; without it info is null and the next line throws.
		TuijianInfo info = (TuijianInfo) getIntent().getSerializableExtra("tuijian");
		final ImageView iv = (ImageView) findViewById(R.id.iv);
		new AsyncImageLoader().loadDrawable(Constants.GET_TUIJIAN_DESC_IMAGE
				+ info.getDescImageUrl(), new ImageCallback() {

			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// Set as the background, so the bitmap is stretched to the ImageView's bounds.
				iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}});
		findViewById(R.id.down).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, getIntent());
				finish();
			}});
	}
}
