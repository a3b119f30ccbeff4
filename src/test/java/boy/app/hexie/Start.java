/*
 * Hosts the app under Robolectric for AppTest and the start run. launch puts one
 * ActivityController on stack, and step turns a step string into a click, an item click, a list
 * scroll, synthetic touches or back. settle then pumps the main looper while follow pushes
 * activities the app starts and pops ones that finish, handing results to those started for a
 * result. stack, forResult and outside are static and shared with AppTest; launch clears stack and
 * outside, so one scenario runs at a time.
 */
package boy.app.hexie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import magazine.MagazineServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command (see README): Robolectric hosts the app, the stand-in magazine server runs on
 * this machine, and the user's steps come from -Dsteps="row 1;end;...". This class is the host's
 * part: it starts and follows activities, passes the steps on as clicks, scrolls and touches, and
 * prints each screen (and writes it as target/screens/N.png). Tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * The last entry is the current screen; each entry has been set up through resume.
	 */
	static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Activities started for a result, whose result follow hands to the activity below when they
	 * finish.
	 */
	static final Set<Activity> forResult = new HashSet<Activity>();
	/**
	 * Intents for components outside this package, recorded here instead of being started.
	 */
	static final List<Intent> outside = new ArrayList<Intent>();

	@Test
	public void start() throws Exception {
		MagazineServer.start(Integer.getInteger("http.proxyPort"));
		try {
			launch(MainActivity.class, null);
			int n = 0;
			show(n, "start");
			// Steps are separated by ';'; blank ones are skipped, and once the app has closed the
			// rest are ignored.
			for (String step : System.getProperty("steps", "").split(";")) {
				if (!step.trim().isEmpty() && !stack.isEmpty()) {
					step(step.trim());
					// Screens are numbered from 1; screen 0 is the launch.
					show(++n, step.trim());
				}
			}
		} finally {
			MagazineServer.stop();
		}
	}

	/** Starts an activity as the only one on the stack and lets it settle. */
	static <T extends Activity> T launch(Class<T> activity, Intent intent) throws Exception {
		stack.clear();
		outside.clear();
		// a touch-screen phone: lists keep no selection
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		// setup runs the activity through create, start and resume before it is read back.
		stack.add(Robolectric.buildActivity(activity, intent).setup());
		T started = activity.cast(current());
		// Lets the activity's worker load its data before the caller looks at the screen.
		settle();
		return started;
	}

	static Activity current() {
		// null once the app has closed.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** One user step on the current screen, then the app settles. */
	static void step(String step) throws Exception {
		String[] w = step.split("\\s+");
		Activity a = current();
		// May be null on screens without a ListView; row and end need one.
		ListView list = find(a.getWindow().getDecorView(), ListView.class);
		if (w[0].equals("tap")) {
			// "tap ID N" searches a view freshly built by getView for row N, not the one on
			// screen; "tap ID" searches the whole window.
			View v = w.length > 2 ? list.getAdapter().getView(Integer.parseInt(w[2]), null, list)
					: a.getWindow().getDecorView();
			// The id is looked up by name in R.id by reflection, so an unknown name throws
			// NoSuchFieldException.
			v.findViewById(R.id.class.getField(w[1]).getInt(null)).performClick();
		} else if (w[0].equals("row")) {
			int row = Integer.parseInt(w[1]);
			list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		} else if (w[0].equals("end")) {
			// Jumps to the last row and lets layout run. Then it reports fling followed by idle by
			// reflection, which is what scroll listeners see at the end of a user scroll.
			list.setSelection(list.getCount() - 1);
			settle();
			ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
					ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
			ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
					ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
		} else if (w[0].equals("swipe")) {
			// x is half the screen width and the finger moves a quarter of it: with WIDTH 480,
			// from 240 to 120 (left) or 360 (right).
			float x = ImageActivity.WIDTH / 2, dx = w[1].equals("left") ? -x / 2 : x / 2;
			touch(a, new float[][] {{x, 300}}, new float[][] {{x + dx, 300}});
		} else if (w[0].equals("pinch")) {
			// Two fingers 80 px apart about the middle. out moves each 20 px outward (gap 80 →
			// 120), and in moves each 20 px inward (80 → 40).
			float x = ImageActivity.WIDTH / 2, d = w[1].equals("out") ? 20 : -20;
			touch(a, new float[][] {{x - 40, 300}, {x + 40, 300}},
					new float[][] {{x - 40 - d, 300}, {x + 40 + d, 300}});
		} else if (w[0].equals("back")) {
			a.onBackPressed();
		} else {
			throw new IllegalArgumentException("unknown step: " + step);
		}
		// Every step ends by letting the app settle.
		settle();
	}

	/**
	 * Fingers go down at from (one after the other), move in three steps to to, and lift in
	 * reverse order, as touches on the picture.
	 */
	private static void touch(Activity a, float[][] from, float[][] to) {
		View v = find(a.getWindow().getDecorView(), MyImageView.class);
		// All events share this down time, as one gesture.
		long t = SystemClock.uptimeMillis();
		int n = from.length;
		for (int i = 1; i <= n; i++) {
			// The pointer index goes into bits 8 and up of the action, so the second finger down
			// is ACTION_POINTER_DOWN | 1 << 8.
			v.dispatchTouchEvent(event(t, i == 1 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_POINTER_DOWN | (i - 1) << 8, from, from, i, 0));
		}
		// f is 1/3, 2/3 and 1, so each move takes every pointer a third of the way.
		for (int s = 1; s <= 3; s++) {
			v.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, from, to, n, s / 3f));
		}
		// Fingers lift last-first, and each up event still carries i pointers at their end
		// positions.
		for (int i = n; i >= 1; i--) {
			v.dispatchTouchEvent(event(t, i == 1 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_POINTER_UP | (i - 1) << 8, from, to, i, 1));
		}
	}

	private static MotionEvent event(long t, int action, float[][] from, float[][] to, int n, float f) {
		PointerProperties[] props = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new PointerProperties();
			props[i].id = i;
			coords[i] = new PointerCoords();
			// f 0 gives from and 1 gives to; e.g. from 240 to 120 at f 1/3 gives 200.
			coords[i].x = from[i][0] + (to[i][0] - from[i][0]) * f;
			coords[i].y = from[i][1] + (to[i][1] - from[i][1]) * f;
		}
		// Down time t, event time now, and zero meta, button, device, edge, source and flag values
		// with precision 1.
		return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1,
				0, 0, 0, 0);
	}

	/**
	 * Runs the main looper until the app's own threads are idle, following activities started
	 * or finished on the way, and draws the screen.
	 */
	static void settle() throws Exception {
		// Stops after three quiet rounds in a row, or after 500 rounds (about 10 s of real sleep)
		// so a stuck thread can't hang the run.
		for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
			// Advances the main looper's clock 20 ms, running posted messages such as the
			// handlers' results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			boolean busy = follow();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// The app's workers are named post (HandlerThreads) or Thread-N (plain threads
				// such as the image loader's); only a RUNNABLE one counts as busy.
				busy |= (t.getName().equals("post") || t.getName().startsWith("Thread-"))
						&& t.getState() == Thread.State.RUNNABLE;
			}
			quiet = busy ? 0 : quiet + 1;
			// Real sleep gives the worker threads time to progress between checks.
			Thread.sleep(20);
		}
		if (current() != null) {
			screen();
		}
	}

	/** Draws the current screen, as the phone does after each change. */
	private static Bitmap screen() {
		View root = current().getWindow().getDecorView();
		// At least 1×1, since createBitmap rejects a zero width or height.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		return b;
	}

	private static boolean follow() {
		Activity top = current();
		// Takes the next recorded start off the queue, so each start is handled once.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null) {
			// An intent without a component, or for another package, is recorded in outside and
			// not started; returning true keeps settle looping.
			if (next.getComponent() == null || !next.getComponent().getPackageName().equals("boy.app.hexie")) {
				outside.add(next);
				return true;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// The current screen pauses before the new one is set up, as on a phone.
				stack.get(stack.size() - 1).pause();
				stack.add(Robolectric.buildActivity(c, next).setup());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			// If top's start was also queued as for-result, the new activity owes top a result.
			if (shadowOf(top).getNextStartedActivityForResult() != null) {
				forResult.add(current());
			}
			return true;
		}
		if (top != null && top.isFinishing()) {
			// A finishing activity is popped and taken through pause, stop and destroy.
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (!stack.isEmpty()) {
				if (forResult.remove(top)) {
					// Matched on the intent the finished activity was started with, the one the
					// caller's start recorded.
					shadowOf(current()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
							shadowOf(top).getResultIntent());
				}
				// The screen below becomes current again.
				stack.get(stack.size() - 1).resume();
			}
			return true;
		}
		// Nothing started or finished, so follow reports quiet.
		return false;
	}

	static <T> T find(View v, Class<T> type) {
		// Depth-first: a view is checked before its children, and the first match in child order
		// wins.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The shown texts of a view tree, list rows included. */
	static List<String> texts(View v, List<String> out) {
		// Hidden and empty text views are left out.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	private static void show(int n, String step) throws Exception {
		System.out.println("== " + n + ": " + step);
		Activity a = current();
		if (a == null) {
			System.out.println("the app is closed");
			return;
		}
		View root = a.getWindow().getDecorView();
		System.out.println("activity: " + a.getClass().getSimpleName());
		System.out.println("texts: " + texts(root, new ArrayList<String>()));
		// Only the most recent dialog is printed, and only while it is showing.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("dialog: " + texts(d.getWindow().getDecorView(), new ArrayList<String>()));
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		}
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification note : shadowOf(nm).getAllNotifications()) {
			System.out.println("notification: " + note.extras.get(Notification.EXTRA_TITLE) + " "
					+ note.extras.get(Notification.EXTRA_TEXT));
		}
		for (Intent i : outside) {
			System.out.println("intent sent: " + i.getAction() + " " + i.getData() + " " + i.getType());
		}
		Bitmap b = screen();
		File png = new File("target/screens/" + n + ".png");
		// Creates target/screens on first use.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png);
	}
}
