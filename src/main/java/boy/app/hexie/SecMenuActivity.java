/*
 * Shows a paged list of titles for the category named by the intent's "type" extra. The first
 * onResume loads page one on a HandlerThread behind a progress dialog. Reaching the footer while
 * idle loads the next page the same way. requestList downloads and parses each page off the main
 * thread and reports through messages to handler, which toggles the footer, appends titles, closes
 * the dialog or finishes the activity. count and addMore are written by both the worker and the
 * main thread.
 */
package boy.app.hexie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.Toast;

import boy.app.hexie.adapter.SecMenuAdapter;
import boy.app.hexie.net.HttpDownload;
import boy.app.hexie.tool.Constants;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SecMenuActivity extends Activity {

	/**
	 * Codes carried in Message.what that choose the branch in handler.
	 */
	private static final int ERROR = -2;

	public static List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	private final int FINISH = -1; // 结束

	private final int VISIBLE = 0; // 可见

	private final int GONE = 1; // 隐藏

	private final int ENDPD = 3; // 关闭进度框

	SecMenuAdapter adapter;

	int lastItem;

	ArrayList<String> list;
	
	private ListView lv = null;

	boolean isRefreshFoot = false;

	/**
	 * Titles received so far, sent as the begin offset of the next request. It rises once per
	 * parsed title, so after a first page of 10 titles the next request asks from begin=10.
	 */
	private int count = 0;
	
	/**
	 * True while a page request is running, so scrolling can't start an overlapping one.
	 */
	private boolean addMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sec_menu);
		type = getIntent().getStringExtra("type");
		lv = (ListView) findViewById(R.id.gridview);
		loadMoreView = getLayoutInflater().inflate(R.layout.load, null);
		lv.addFooterView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
		list = new ArrayList<String>();
		adapter = new SecMenuAdapter(this, list, type);
		lv.setAdapter(adapter);
		lv.setDivider(null);
		lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last position includes the footer, so this fires once the footer is reached
				// while idle. addMore blocks a new request while one is running; it is set here,
				// before the thread starts, so a second idle event can't request the same page.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& !addMore) {
					addMore = true;
					// Shows the footer through the handler. The blocking download runs on a new
					// HandlerThread, which quits once the page is loaded.
					Message msg = new Message();
					msg.what = VISIBLE;
					handler.sendMessage(msg);
					HandlerThread ht = new HandlerThread("post");
					ht.start();
					Handler handler = new Handler(ht.getLooper());
					handler.post(new Runnable() {

						@Override
						public void run() {
							requestList();
							Looper.myLooper().quit();
						}

					});
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
	/**
	 * Set by ENDPD after the first page arrives. From then on onResume skips the initial load and
	 * requestList no longer sends ENDPD.
	 */
	private boolean init = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (!init) {
			// Shown from the main thread, which stays free to draw it while the worker downloads.
			pd = ProgressDialog.show(SecMenuActivity.this, "请稍等...",
					"正在加载...", true);
			HandlerThread ht = new HandlerThread("post");
			ht.start();
			Handler h = new Handler(ht.getLooper());
			h.post(new Runnable() {

				@Override
				public void run() {
					requestList();
					Looper.myLooper().quit();
				}

			});
		}
		MobclickAgent.onResume(this);
	}

	private String type;

	private View loadMoreView;

	private ProgressDialog pd = null;

	/**
	 * Runs on a worker thread. The URL is the list-by-type address plus type, begin=count and
	 * num=Constants.NUM. A reply is parsed only if it contains '[', and text before the first '['
	 * is dropped.
	 */
	public void requestList() {
		addMore = true;
		HttpDownload hd = new HttpDownload(SecMenuActivity.this);
		String response = hd
				.downLoad(Constants.REQ_LIST_BY_TYPE
						+ type + "&begin=" + count + "&num=" + Constants.NUM);
		// FINISH dismisses the dialog, shows a toast and finishes the activity.
		if (response.equals("timeout")) {
			Message msg = new Message();
			msg.what = FINISH;
			handler.sendMessage(msg);
		}
		List<String> titles = new ArrayList<String>();
		if (!response.equals("") && response.indexOf("[") != -1) {
			response = response.substring(response.indexOf("["),
					response.length());
			JSONArray jsonArray;

			try {
				jsonArray = new JSONArray(response);
				if (jsonArray.length() == 0) {
					Message m = new Message();
					handler.sendMessage(m);
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					String title = jsonArray.getJSONObject(i).getString("title");
					 // Collected here; GONE adds them to the adapter's list on the main thread,
					 // right before notifyDataSetChanged.
					 titles.add(title);
					count++;
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = ERROR;
				handler.sendMessage(msg);
			}
		}
		// Cleared before GONE is posted, so the next scroll to the footer can start a request
		// before this page is shown.
		addMore = false;
		Message ms = new Message();
		ms.what = GONE;
		// The titles travel to the main thread in obj, where GONE appends them.
		ms.obj = titles;
		handler.sendMessage(ms);
		if (!init) {
			Message m = new Message();
			m.what = ENDPD;
			handler.sendMessage(m);
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views, the list and
	 * the dialog.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(SecMenuActivity.this, "连接超时,请检查网络设置", 2000)
						.show();
				SecMenuActivity.this.finish();
				break;
			case ERROR:// 解析出错
				if (pd.isShowing()) {
					pd.dismiss();
				}
				Toast.makeText(SecMenuActivity.this, "出错了，请重新点击进入！", 2000)
						.show();
				SecMenuActivity.this.finish();
				break;
			case VISIBLE:
				loadMoreView.setVisibility(View.VISIBLE);
				break;
			case GONE:
				loadMoreView.setVisibility(View.GONE);
				list.addAll((List<String>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case ENDPD:
				// Set on the main thread only after the first page has been handed over.
				init = true;
				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Gives a view a press or focus highlight by setting its background alpha to 200 while touched
	 * down or focused and to 0 otherwise. The view needs a background drawable, since
	 * getBackground() is used directly.
	 */
	public static final void setButtonFocusChanged(View inView) {
		inView.setOnTouchListener(buttonOnTouchListener);
		inView.setOnFocusChangeListener(buttonOnFocusChangeListener);
	}

	public static final View.OnFocusChangeListener buttonOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.getBackground().setAlpha(200);
				v.invalidate();
			} else {
				v.getBackground().setAlpha(0);
				v.invalidate();
			}
		}
	};

	public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.getBackground().setAlpha(200);
				v.invalidate();
			} else {
				v.getBackground().setAlpha(0);
				v.invalidate();
			}
			// The touch is left unconsumed, so the view's own click handling still runs.
			return false;
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}
}
