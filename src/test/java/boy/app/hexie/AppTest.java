/*
 * Robolectric tests that drive the app with Start's step strings and check what a user would see:
 * list contents, opened activities and their extras, toasts, notifications and intents sent
 * outside the app. Before each test MagazineServer starts on the port named by the http.proxyPort
 * property, and after it the server is stopped. unreachable() stops it early so requests fail.
 * answer() can then bind a small HttpServer on the same port that serves one fixed body.
 */
package boy.app.hexie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import boy.app.hexie.adapter.SecMenuAdapter;
import boy.app.hexie.adapter.TuijianAdapter;
import boy.app.hexie.database.DateBaseHelper;
import boy.app.hexie.model.DownloadInfo;
import boy.app.hexie.model.TuijianInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import magazine.MagazineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Integer.getInteger gives null when the property is unset, and unboxing it then fails as the
	 * class loads, so the property must be set.
	 */
	private static final int PORT = Integer.getInteger("http.proxyPort");
	/**
	 * Tells the after-hook whether the server still needs stopping, since unreachable() may
	 * already have stopped it.
	 */
	private boolean serving;

	@Before
	public void serve() throws Exception {
		MagazineServer.start(PORT);
		serving = true;
	}

	@After
	public void stop() {
		if (serving) {
			MagazineServer.stop();
		}
	}

	private void unreachable() {
		MagazineServer.stop();
		serving = false;
	}

	private static List<String> texts() {
		return Start.texts(Start.current().getWindow().getDecorView(), new ArrayList<String>());
	}

	private static ListView list() {
		return Start.find(Start.current().getWindow().getDecorView(), ListView.class);
	}

	@Test
	public void mainScreenListsCategoriesAndOpensThem() throws Exception {
		Start.launch(MainActivity.class, null);
		// Four categories come from the magazine server.
		assertEquals(4, list().getAdapter().getCount());
		assertTrue(texts().containsAll(java.util.Arrays.asList("城市", "画报", "人物", "生活")));
		// Row 1 is the second category, so its type is Constants.type.get(1).
		Start.step("row 1");
		assertTrue(Start.current() instanceof SecMenuActivity);
		assertEquals("huabao", Start.current().getIntent().getStringExtra("type"));
		// back finishes SecMenuActivity and settle pops it, leaving MainActivity current for the
		// tuijian tap.
		Start.step("back");
		Start.step("tap tuijian");
		assertTrue(Start.current() instanceof TuijianActivity);
	}

	@Test
	public void mainScreenTimeoutShowsToast() throws Exception {
		// With nothing listening, HttpDownload returns "timeout"; MainActivity shows its toast but
		// stays open.
		unreachable();
		Start.launch(MainActivity.class, null);
		assertEquals("连接超时,请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void vipFlagIsSetOnlyBySetVip() {
		// Version 1 of a database file named vip.db in the test application's context.
		DateBaseHelper db = new DateBaseHelper(RuntimeEnvironment.getApplication(), "vip.db", 1);
		assertFalse(db.isVip());
		db.setVip();
		assertTrue(db.isVip());
	}

	private static SecMenuActivity category() throws Exception {
		return Start.launch(SecMenuActivity.class,
				new Intent().putExtra("type", "huabao"));
	}

	/** The threads named "post" started after before was taken that are still alive a moment later. */
	private static int postThreadsLeft(Set<Thread> before) throws InterruptedException {
		int left = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads made since before count, so threads from earlier tests in the same JVM
			// don't skew the result.
			if (t.getName().equals("post") && !before.contains(t)) {
				// Waits up to 2 s for the thread to end after its looper quits before counting it
				// as left over.
				t.join(2000);
				left += t.isAlive() ? 1 : 0;
			}
		}
		return left;
	}

	@Test
	public void categoryPagesTitlesWithThumbnails() throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		category();
		// the progress dialog belongs to the main thread, which is free to draw it during the load
		Dialog pd = ShadowDialog.getLatestDialog();
		// Reads the Dialog's private mHandler by reflection to learn which looper the dialog runs
		// on.
		assertEquals(Looper.getMainLooper(), ((Handler) ReflectionHelpers.getField(pd, "mHandler")).getLooper());
		assertFalse(pd.isShowing());
		ListView list = list();
		// The adapter reports one row more than there are titles; the first page holds 5 titles.
		assertEquals(5, list.getAdapter().getCount() - 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("画报第01期", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
		// The thumbnail bitmap served for this row is 120 px wide.
		assertEquals(120, ((BitmapDrawable) row.findViewById(R.id.iv1).getBackground()).getBitmap().getWidth());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(0).msg.contains("onResume SecMenuActivity"));
		// end scrolls to the last row and reports a fling then idle, which brings a sixth title.
		Start.step("end");
		assertEquals(6, list.getAdapter().getCount() - 1);
		// A second end adds no row.
		Start.step("end");
		assertEquals(6, list.getAdapter().getCount() - 1);
		// Every post thread started by this test must have ended.
		assertEquals(0, postThreadsLeft(before));
	}

	@Test
	public void categoryTimeoutClosesWithToast() throws Exception {
		unreachable();
		// Unlike the main screen, a category screen finishes on a timeout.
		assertTrue(category().isFinishing());
		assertEquals("连接超时,请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void categoryBadDataClosesWithToast() throws Exception {
		// The regular server is stopped first so answer() can bind the same port; the body is
		// cut-off JSON.
		unreachable();
		HttpServer bad = answer(200, "[{\"title\":");
		try {
			assertTrue(category().isFinishing());
		} finally {
			bad.stop(0);
		}
		assertEquals("出错了，请重新点击进入！", ShadowToast.getTextOfLatestToast());
	}

	/** A server of the test's own on the proxy port, answering every request with body. */
	private static HttpServer answer(final int length, final String body) throws Exception {
		// Binds the loopback address on the same port the app's requests go to.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Status 200 is always sent; length only chooses between a chunked body (0) and an
				// exact Content-Length of the body's UTF-8 bytes.
				ex.sendResponseHeaders(200, length == 0 ? 0 : body.getBytes("UTF-8").length);
				ex.getResponseBody().write(body.getBytes("UTF-8"));
				ex.close();
			}
		});
		server.start();
		return server;
	}

	@Test
	public void thumbnailOpensViewerAndSwipeShowsNextPicture() throws Exception {
		category();
		// Clicks the view with id iv11 inside a view built for adapter row 0.
		Start.step("tap iv11 0");
		ImageActivity viewer = (ImageActivity) Start.current();
		assertEquals("huabao", viewer.getIntent().getStringExtra("type"));
		MyImageView iv = Start.find(viewer.getWindow().getDecorView(), MyImageView.class);
		Bitmap first = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// The first picture served is 320 px wide.
		assertEquals(320, first.getWidth());
		// The finger moves a quarter of the screen width to the left, past the fifth-of-width
		// threshold, so picture 1 loads.
		Start.step("swipe left");
		assertNotSame(first, ((BitmapDrawable) iv.getDrawable()).getBitmap());
	}

	@Test
	public void pinchZoomsAndReleaseBelowBaseSnapsBack() throws Exception {
		category();
		Start.step("tap iv11 0");
		MyImageView iv = Start.find(Start.current().getWindow().getDecorView(), MyImageView.class);
		// The view's width once the first picture is laid out.
		int base = iv.getWidth();
		Start.step("pinch out");
		assertTrue(iv.getWidth() > base);
		// Two pinch-ins take the picture below its base width, and on release it must return to
		// exactly base and sit at the left edge.
		Start.step("pinch in");
		Start.step("pinch in");
		assertEquals(base, iv.getWidth());
		assertEquals(0, iv.getLeft());
	}

	@Test
	public void setLocationStopsEachEdgeAtTheScreenEdge() {
		// No ImageActivity is created here, so the static bounds are set directly and a null
		// activity is passed.
		ImageActivity.WIDTH = 100;
		ImageActivity.HEIGHT = 200;
		MyImageView iv = new MyImageView(RuntimeEnvironment.getApplication(), (ImageActivity) null);
		// A 160×240 view overhanging the 100×200 screen by 30 px left and right and 20 px top and
		// bottom.
		iv.layout(-30, -20, 130, 220);
		// A 50 px move right and down would open a gap, so left and top stop at 0.
		iv.setLocation(50, 50);
		assertEquals(0, iv.getLeft());
		assertEquals(0, iv.getTop());
		iv.layout(-30, -20, 130, 220);
		// A 50 px move left and up stops right at 100 and bottom at 200.
		iv.setLocation(-50, -50);
		assertEquals(100, iv.getRight());
		assertEquals(200, iv.getBottom());
		iv.layout(-30, -20, 130, 220);
		// A 10 px move stays inside the overhang: left −30+10 = −20, top −20+10 = −10.
		iv.setLocation(10, 10);
		assertEquals(-20, iv.getLeft());
		assertEquals(-10, iv.getTop());
		// A view smaller than the screen, 80×180 at (10,10), is not moved by a 20 px step.
		iv.layout(10, 10, 90, 190);
		iv.setLocation(20, 20);
		assertEquals(10, iv.getLeft());
		assertEquals(10, iv.getTop());
	}

	@Test
	public void recommendationsListOpensDetailAndBackCloses() throws Exception {
		// The magazine server lists two recommended apps.
		Start.launch(TuijianActivity.class, null);
		assertEquals(2, list().getAdapter().getCount());
		assertTrue(texts().containsAll(java.util.Arrays.asList("天气通", "每天的天气预报", "记事本")));
		Start.step("row 1");
		TuijianInfo info = (TuijianInfo) Start.current().getIntent().getSerializableExtra("tuijian");
		assertEquals("记事本", info.getTitle());
		Start.step("back");
		// Closing the list leaves the stack empty, meaning the app has closed.
		Start.step("tap back");
		assertTrue(Start.stack.isEmpty());
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
			calls.add(item.msg);
		}
		assertTrue(calls.containsAll(java.util.Arrays.asList("onResume TuijianActivity", "onPause TuijianActivity")));
	}

	@Test
	public void downDownloadsTheAppWithProgressAndInstaller() throws Exception {
		// Kept so the same result can be delivered to it a second time later.
		TuijianActivity list = Start.launch(TuijianActivity.class, null);
		Start.step("row 0");
		Intent detail = Start.current().getIntent();
		// down returns RESULT_OK to the list through Start.follow, which starts the download and
		// installer.
		Start.step("tap down");
		File apk = new File(Environment.getExternalStorageDirectory(), "hexie/apk/app1.apk");
		// The saved apk must match the served file byte for byte in length.
		assertEquals(new File("stubs/magazine/data/apks/app1.apk").length(), apk.length());
		NotificationManager nm = (NotificationManager) Start.current().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 carries the app's title.
		assertEquals("天气通", String.valueOf(shadowOf(nm).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE)));
		// The first intent sent outside the app is the installer's view of the saved apk.
		Intent install = Start.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// down again while the download is still in downMap
		shadowOf(list).receiveResult(detail, Activity.RESULT_OK, detail);
		Start.settle();
		// The repeated down only brings a toast, and no second installer intent is sent.
		assertEquals("正在下载中", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Start.outside.size());
	}

	@Test
	public void downFileFailsOnUnknownSize() throws Exception {
		unreachable();
		// A chunked body gives the download no known size.
		HttpServer chunked = answer(0, "apk");
		try {
			// The adapter is built with the launched list activity and null.
			final TuijianAdapter adapter = new TuijianAdapter(Start.launch(TuijianActivity.class, null), null);
			RuntimeException e = assertThrows(RuntimeException.class, new org.junit.function.ThrowingRunnable() {
				@Override
				public void run() throws Throwable {
					// Called directly on the test thread, so the exception reaches assertThrows.
					adapter.downFile("http://203.0.113.10/magazine/apks/app1.apk", "/tmp", "x.apk", new DownloadInfo(1, "x"));
				}
			});
			assertEquals("无法获知文件大小 ", e.getMessage());
		} finally {
			chunked.stop(0);
		}
	}
}
