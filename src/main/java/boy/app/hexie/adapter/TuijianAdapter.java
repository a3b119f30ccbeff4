/*
 * Lists recommended apps, each with a title, a description and an asynchronously loaded image, and
 * downloads a chosen app's package to a folder on external storage. download registers a
 * DownloadInfo in downMap and starts two threads: one refreshes a progress notification every
 * second, the other runs downFile. downFile streams the file, updating the DownloadInfo sizes as
 * it goes, then opens the package installer. When the DownloadInfo reports complete, the
 * notification thread cancels the notification and removes the entry so the app can be downloaded
 * again; while the entry exists, repeat requests only show a toast.
 */
package boy.app.hexie.adapter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import boy.app.hexie.R;
import boy.app.hexie.TuijianActivity;
import boy.app.hexie.model.DownloadInfo;
import boy.app.hexie.model.TuijianInfo;
import boy.app.hexie.net.AsyncImageLoader;
import boy.app.hexie.net.ImageCallback;
import boy.app.hexie.tool.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义适配器
 */
public class TuijianAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<TuijianInfo> list;
	public Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	private TuijianActivity mContext;

	/**
	 * In-progress downloads keyed by app id; the presence of a key is what blocks a second
	 * download of the same app.
	 */
	private Map<Integer, DownloadInfo> downMap = new HashMap<Integer, DownloadInfo>();

	/**
	 * Bound to the thread that builds the adapter, so any caller can request the toast through
	 * sendEmptyMessage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mContext, "正在下载中", 2000).show();
		}
	};

	private NotificationManager nm;

	public TuijianAdapter(TuijianActivity ac, List<TuijianInfo> list) {
		this.mContext = ac;
		layoutInflater = LayoutInflater.from(ac);
		this.list = list;

		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses the DownloadInfo's Notification and the app id as the notification id, so each call
	 * updates one notification in place instead of adding a new one.
	 */
	private void notification(DownloadInfo dl) {
		Notification n = dl.getNotification();
		String title = dl.getTitle();
		int progress = dl.getRate();
		int id = dl.getId();
		n.icon = R.drawable.ic_stat_download;
		n.tickerText = "正在下载";
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(mContext, title, "已下载：" + progress + "%",
				PendingIntent.getActivity(mContext, 0, new Intent(), 0));
		nm.notify(id, n);
	}

	private void runnable(final DownloadInfo dl) {
		HandlerThread t = new HandlerThread("post");
		t.start();
		Handler h = new Handler(t.getLooper());
		h.post(new Runnable() {
			@Override
			public void run() {
				// Polls once per second and shows whatever getRate reports at that moment; the
				// loop exits only when isComplete becomes true.
				while (!dl.isComplete()) {
					notification(dl);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				nm.cancel(dl.getId());
				downMap.remove(dl.getId());
			}
		});
	}

	/**
	 * Downloads the app into the apk folder on external storage with a progress notification; a
	 * second tap while it is in downMap only shows the toast.
	 */
	public void download(final TuijianInfo info) {
		// The key is put before either thread starts, so a quick second tap is already caught
		// here.
		if (downMap.containsKey(info.getId())) {
			handler.sendEmptyMessage(0);
			return;
		}
		final DownloadInfo dl = new DownloadInfo(info.getId(), info.getTitle());
		downMap.put(info.getId(), dl);
		runnable(dl);
		HandlerThread t = new HandlerThread("post");
		t.start();
		new Handler(t.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					// The source URL is Constants.DOWNLOAD_FILE plus the app's download path, and
					// that same path string becomes the file name inside the apk folder.
					downFile(Constants.DOWNLOAD_FILE + info.getDownUrl(),
							Environment.getExternalStorageDirectory() + "/"
									+ mContext.getString(R.string.apk_file), info.getDownUrl(), dl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = viewMap.get(position);
		if (rowView == null) {
			rowView = layoutInflater.inflate(R.layout.tuijianitem, null);
			TextView title = (TextView) rowView.findViewById(R.id.title);
			TextView desc = (TextView) rowView.findViewById(R.id.desc);

			final ImageView iv = (ImageView) rowView.findViewById(R.id.imagev);

			imageLoader.loadDrawable(Constants.GET_TUIJIAN_IMAGE
					+ list.get(position).getImageUrl(),
					new ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							BitmapDrawable d = new BitmapDrawable(imageDrawable);
							iv.setBackgroundDrawable(d);

						}
					});

			title.setText(list.get(position).getTitle());
			desc.setText(list.get(position).getDesc());
			viewMap.put(position, rowView);
		}

		return rowView;
	}

	public void downFile(String url, String path, String fileName, DownloadInfo dl)
			throws IOException {
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdirs();

		int BUFFER_SIZE = 1024;

		URLConnection conn = new URL(url).openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		dl.setAllSize(0);
		// The content length comes from the response header; when it is unknown it is -1, and the
		// method throws before creating the output file.
		dl.setAllSize(conn.getContentLength());
		if (dl.getAllSize() <= 0) {
			throw new RuntimeException("无法获知文件大小 ");
		}
		if (is == null) {
			throw new RuntimeException("无法获取文件");
		}
		FileOutputStream fos = new FileOutputStream(path + "/" + fileName);
		byte[] buf = new byte[BUFFER_SIZE];
		dl.setDownSize(0);
		while (true) {
			// Reads up to 1024 bytes per pass; read returns -1 at end of stream, and each chunk's
			// byte count is added to downSize.
			int numread = is.read(buf);
			if (numread == -1) {
				System.out.println("complete");
				try {
					fos.close();
				} catch (Exception ex) {
				}
				// Once the file is closed, it is opened with the package-archive MIME type, which
				// hands it to the system installer.
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(  
	                    Uri.fromFile(new File(path+"/"+fileName)),    
	                    "application/vnd.android.package-archive");  
				mContext.startActivity(installIntent);
				break;
			}
			fos.write(buf, 0, numread);
			dl.setDownSize(dl.getDownSize() + numread);
		}
		try {
			is.close();
		} catch (Exception ex) {
		}

	}
}
