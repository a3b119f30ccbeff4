/*
 * Lists recommended apps. onCreate shows a progress dialog and runs requestList on a
 * HandlerThread. requestList downloads the list, parses each JSON entry into a TuijianInfo in
 * listInfo, then messages handler. On the main thread, handler builds the TuijianAdapter over
 * listInfo, binds it and closes the dialog. Tapping an entry opens TuijianDescActivity for it, and
 * a RESULT_OK reply passes the returned entry to the adapter's download.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import boy.app.hexie.adapter.TuijianAdapter;
import boy.app.hexie.model.TuijianInfo;
import boy.app.hexie.net.HttpDownload;
import boy.app.hexie.tool.Constants;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TuijianActivity extends Activity {
	
	private ListView list = null;
	private Button back = null;
	private int i = 0;
	private List<TuijianInfo> listInfo;
	private int fileSize;
	private String FileName;
	private ProgressDialog pd;
	private TuijianAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuijian);
		findView();
		listInfo = new ArrayList<TuijianInfo>();
		// Shown from the main thread, which stays free to draw it while the worker downloads.
		pd = ProgressDialog.show(TuijianActivity.this, "请稍等...",
				"正在加载...", true);
		HandlerThread ht = new HandlerThread("post");
		ht.start();
		Handler h = new Handler(ht.getLooper());
		// The download blocks, so it runs on its own HandlerThread rather than the main thread; the
		// thread quits once the list is loaded.
		h.post(new Runnable() {

			@Override
			public void run() {
                requestList();
                Looper.myLooper().quit();
			}});
	}	

	private void findView() {
		list = (ListView)findViewById(R.id.tuijianlist);
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}});
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes listInfo directly, because the adapter is built over that same
				// list.
				intent.putExtra("tuijian", listInfo.get(position));
				intent.setClass(TuijianActivity.this, TuijianDescActivity.class);
				startActivityForResult(intent, 0);
			}});
	}

	/** The detail's down button hands its app back here to be downloaded. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// A result can only follow a tap on a bound list, so adapter is already set. The entry
			// comes back through the same "tuijian" extra.
			adapter.download((TuijianInfo) data.getSerializableExtra("tuijian"));
		}
	}
	
	/**
	 * Text before the first '['  is dropped. An empty reply, or one without '[', leaves listInfo
	 * empty, yet handler is still messaged, so the dialog closes over an empty list.
	 */
	public void requestList() {
		HttpDownload hd = new HttpDownload(TuijianActivity.this);
		String response = hd
				.downLoad(Constants.GET_TUIJIAN_LIST);
		if (response.equals("timeout")) {
			//超时
			Toast.makeText(this, "连接超时,请检查网络设置", 2000).show();
			finish();
		}
		if (!response.equals("") && response.indexOf("[") != -1) {
			response = response.substring(response.indexOf("["),
					response.length());
			JSONArray jsonArray;

			// Any missing key or malformed JSON ends parsing with nothing reported. Entries added
			// before the failure stay in listInfo.
			try {
				jsonArray = new JSONArray(response);
				for (int i = 0; i < jsonArray.length(); i++) {
					TuijianInfo m = new TuijianInfo();
					m.setId(jsonArray.getJSONObject(i).getInt("id"));
					m.setTitle(jsonArray.getJSONObject(i).getString("title"));
					m.setDesc(jsonArray.getJSONObject(i).getString("desc"));
					m.setImageUrl(jsonArray.getJSONObject(i)
							.getString("imageurl"));
					m.setDownUrl(jsonArray.getJSONObject(i)
							.getString("downloadurl"));
					m.setDescImageUrl(jsonArray.getJSONObject(i)
							.getString("descimage"));
					listInfo.add(m);
				}
			} catch (Exception e) {
			}
		}
		// The message code is ignored; handler does the same work for any message.
		handler.sendEmptyMessage(0);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The adapter is created only here, after loading, on the main thread.
			adapter = new TuijianAdapter(TuijianActivity.this, listInfo);
			list.setAdapter(adapter);
			list.setDivider(null);
			pd.dismiss();
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
