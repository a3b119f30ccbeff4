/*
 * Loads the category list on a worker thread while an indeterminate progress dialog shows, then
 * fills the ListView through a main-thread handler. requestList turns each JSON element into a
 * MainListInfo row and appends its type to the shared Constants.type list in the same pass.
 * Because of this, a tapped row's position picks its type for SecMenuActivity. A row's local
 * picture is the drawable named img_<type>, looked up by name.
 */
package boy.app.hexie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import boy.app.hexie.adapter.MainListAdapter;
import boy.app.hexie.model.MainListInfo;
import boy.app.hexie.net.HttpDownload;
import boy.app.hexie.tool.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: the categories from the server, each opening its titles, and the way to the
 * recommendations.
 */
public class MainActivity extends Activity {

	private ListView list = null;
	/**
	 * Written only by the worker; the adapter reads it after message 0.
	 */
	private List<MainListInfo> listInfo = new ArrayList<MainListInfo>();
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MainActivity.this, SecMenuActivity.class);
				// position lines up with Constants.type because both lists are appended together
				// in requestList.
				intent.putExtra("type", Constants.type.get(position));
				startActivity(intent);
			}});
		findViewById(R.id.tuijian).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, TuijianActivity.class));
			}});
		pd = ProgressDialog.show(MainActivity.this, "请稍等...", "正在加载...", true);
		HandlerThread ht = new HandlerThread("post");
		ht.start();
		Handler h = new Handler(ht.getLooper());
		// The thread quits its looper after the one task, so it ends once the list has been
		// requested.
		h.post(new Runnable() {

			@Override
			public void run() {
				requestList();
				Looper.myLooper().quit();
			}});
	}

	/**
	 * Runs on a worker thread; the list is shown through the handler.
	 */
	public void requestList() {
		String response = new HttpDownload(this).downLoad(Constants.GET_MAIN_TITLE);
		if (response.equals("timeout")) {
			handler.sendEmptyMessage(Constants.FINISH);
			return;
		}
		try {
			// Skips any text before the first '[' so only the JSON array is parsed.
			JSONArray jo = new JSONArray(response.substring(response.indexOf("[")));
			// Cleared first so its indexes start at 0, matching the rows built in this pass.
			Constants.type.clear();
			for (int i = 0; i < jo.length(); i++) {
				JSONObject o = jo.getJSONObject(i);
				String type = o.getString("type");
				// getIdentifier returns 0 when no drawable named img_<type> exists.
				MainListInfo info = new MainListInfo(o.getString("title"), getResources()
						.getIdentifier("img_" + type, "drawable", getPackageName()),
						o.getString("imageurl"));
				Constants.type.add(type);
				listInfo.add(info);
			}
		} catch (Exception e) {
		}
		handler.sendEmptyMessage(0);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dismissed before either outcome, so the dialog never outlives the load.
			pd.dismiss();
			if (msg.what == Constants.FINISH) {
				Toast.makeText(MainActivity.this, "连接超时,请检查网络设置", 2000).show();
				// On a timeout the screen stays open with an empty list, unlike the category and
				// picture screens, which finish.
				return;
			}
			list.setAdapter(new MainListAdapter(MainActivity.this, listInfo));
		}
	};
}
