/*
 * Fetches the picture names of one type and file from the server on a short-lived worker thread,
 * then shows them one at a time in a MyImageView that fills the layout. The worker only fills
 * images and sends a message. The main-thread handler either closes the screen with a toast on a
 * timeout or shows picture 0. show then loads each bitmap asynchronously and swaps it into the
 * view. One-finger touches on the view go to moveWithFinger and multi-finger ones to
 * scaleWithFinger, while touches that reach the activity's onTouchEvent turn horizontal swipes
 * into show(index ± 1).
 */
package boy.app.hexie;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import boy.app.hexie.net.AsyncImageLoader;
import boy.app.hexie.net.HttpDownload;
import boy.app.hexie.net.ImageCallback;
import boy.app.hexie.tool.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Shows the pictures of one title, one at a time. A horizontal swipe goes to the next or
 * previous picture; the picture itself can be dragged and pinch-zoomed.
 */
public class ImageActivity extends Activity {

	/** Screen size, the bounds MyImageView keeps the picture in. */
	public static int WIDTH;
	public static int HEIGHT;

	/**
	 * Both come from the starting intent and are used twice: in the list query and as path parts
	 * of every picture URL.
	 */
	private String type;
	private String file;
	/**
	 * Filled by the worker thread and read on the main thread only after message 0 has arrived.
	 */
	private List<String> images = new ArrayList<String>();
	/**
	 * Position of the picture last asked for in show; swipes step from it.
	 */
	private int index = 0;
	private MyImageView iv;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	/**
	 * Raw screen x of the last ACTION_DOWN, so moving the view during the gesture doesn't change
	 * the measured distance.
	 */
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Kept static so MyImageView and the test host can read the screen size without a
		// reference to this activity.
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		type = getIntent().getStringExtra("type");
		file = getIntent().getStringExtra("file");
		iv = new MyImageView(this, this);
		iv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A single pointer drags and two or more scale, so a pinch that lifts one finger
				// falls back to dragging.
				if (event.getPointerCount() == 1) {
					iv.moveWithFinger(event);
				} else {
					iv.scaleWithFinger(event);
				}
				// Returning true on the down event keeps the rest of the gesture coming to this
				// listener.
				return true;
			}});
		((FrameLayout) findViewById(R.id.layout)).addView(iv, 0, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}});
		// A new HandlerThread per screen keeps the blocking download off the main thread; quitting
		// its looper after requestList lets the thread end.
		HandlerThread ht = new HandlerThread("post");
		ht.start();
		Handler h = new Handler(ht.getLooper());
		h.post(new Runnable() {

			@Override
			public void run() {
				requestList();
				Looper.myLooper().quit();
			}});
	}

	/**
	 * Runs on a worker thread; the first picture is shown through the handler.
	 */
	public void requestList() {
		// Blocks for up to HttpDownload's connect and read timeouts.
		String response = new HttpDownload(this).downLoad(Constants.REQ_CONTENT + "?type=" + type
				+ "&file=" + file);
		// The sentinel HttpDownload returns on any IOException; FINISH makes the handler close the
		// screen.
		if (response.equals("timeout")) {
			handler.sendEmptyMessage(Constants.FINISH);
			return;
		}
		try {
			// Text before the first '[' is skipped so only the JSON array is parsed; each
			// element's image field is appended in server order.
			JSONArray jo = new JSONArray(response.substring(response.indexOf("[")));
			for (int i = 0; i < jo.length(); i++) {
				images.add(jo.getJSONObject(i).getString("image"));
			}
		} catch (Exception e) {
		}
		// Sent after a parse failure as well; the handler then finds images empty and shows
		// nothing.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there although
	 * requestList sends from the worker.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constants.FINISH) {
				Toast.makeText(ImageActivity.this, "连接超时,请检查网络设置", 2000).show();
				finish();
			} else if (!images.isEmpty()) {
				show(0);
			}
		}
	};

	private void show(int i) {
		index = i;
		// The URL is GET_IMAGE + type/file/name; callers keep i within 0..size-1.
		imageLoader.loadDrawable(Constants.GET_IMAGE + type + "/" + file + "/" + images.get(i),
				new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						iv.setImageBitmap(bitmap);
						// the next draw takes this picture's frame as the base size
						iv.getBound = false;
					}});
	}

	/**
	 * Touches on the unzoomed picture come here too: a horizontal swipe of a fifth of the screen
	 * shows the next picture (to the left) or the previous one (to the right).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getRawX() - downX;
			// With WIDTH 480 the threshold is 96 px, so a lift 120 px left of the press (dx −120)
			// shows index+1; at either end of the list a swipe does nothing.
			if (dx < -WIDTH / 5 && index < images.size() - 1) {
				show(index + 1);
			} else if (dx > WIDTH / 5 && index > 0) {
				show(index - 1);
			}
		}
		// Consuming every event keeps the ACTION_UP coming after the ACTION_DOWN.
		return true;
	}
}
