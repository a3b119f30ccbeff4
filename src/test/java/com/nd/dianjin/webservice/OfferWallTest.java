/*
 * Drives the offer-wall request flow against the DataModel stub, which posts its answers to a
 * handler, and feeds hand-made answers straight into ResponseHandler to check how each act and
 * result code reaches the listeners. RequestHelper, RequestAppListGateway and ServiceRequest keep
 * their state in static fields shared by every request, so each test resets them first. idle()
 * must run before asserting on anything answered through DataModel.
 */
package com.nd.dianjin.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Records every answer as "code:response". */
	static class Recorder extends WebServiceListener {
		/**
		 * The string form lets a test compare whole answer sequences in arrival order, with a null
		 * body showing as "null".
		 */
		final List<String> answers = new ArrayList<String>();

		@Override
		public void onResponse(int code, Object response) {
			answers.add(code + ":" + response);
		}
	}

	@Before
	public void freshStart() {
		// These statics outlive a single test, so each test starts from the same point: no key
		// asked for, no failure, a valid session, nothing queued, no page in flight and no session
		// id.
		RequestHelper.keyRequested = false;
		RequestHelper.failed = false;
		RequestHelper.sessionValid = true;
		RequestHelper.pendingRequests.clear();
		RequestAppListGateway.pendingListeners.clear();
		RequestAppListGateway.lastPageNo = -1;
		ServiceRequest.setSessionId(null);
	}

	private static void idle() {
		// Runs every message waiting on the main looper, which is where the answers posted by
		// DataModel are handled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void appListRenewsTheSessionAndAnswersEveryCallerOfThePage() throws Exception {
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		// Both calls ask for page 1 before anything is delivered, and each caller is expected to
		// get the same single answer. With no session id, DataModel answers code 2 to any act but
		// 1, so a code 0 answer shows the session was renewed. Page 1 of size 3 covers indexes 3
		// to 5, which gives three apps.
		RequestAppListGateway.getAppList(context, 1, 3, first);
		RequestAppListGateway.getAppList(context, 1, 3, second);
		idle();
		assertEquals(1, first.answers.size());
		assertEquals(first.answers, second.answers);
		assertTrue(first.answers.get(0).startsWith("0:"));
		assertEquals(3, new JSONArray(first.answers.get(0).substring(2)).length());
		assertTrue(RequestHelper.sessionValid);
		assertTrue(RequestHelper.pendingRequests.isEmpty());
	}

	@Test
	public void eachPageAnswersItsOwnCallersAndAPageAskedAgainIsSentAgain() throws Exception {
		Recorder one = new Recorder();
		Recorder two = new Recorder();
		RequestAppListGateway.getAppList(context, 0, 3, one);
		RequestAppListGateway.getAppList(context, 1, 3, two);
		idle();
		assertEquals(1, one.answers.size());
		assertEquals(1, two.answers.size());
		// Page 0 starts at index 0 and page 1 at index 3, so their first ids are 1 and 4.
		assertEquals(1, new JSONArray(one.answers.get(0).substring(2)).getJSONObject(0).getInt("id"));
		assertEquals(4, new JSONArray(two.answers.get(0).substring(2)).getJSONObject(0).getInt("id"));
		Recorder again = new Recorder();
		// Page 1 was already answered, so this call must reach DataModel again; it is expected to
		// get the same three apps.
		RequestAppListGateway.getAppList(context, 1, 3, again);
		idle();
		assertEquals(two.answers, again.answers);
	}

	private ResponseHandler handler(RequestHelper helper, short act, WebServiceListener listener) {
		// Builds a handler for a request of the given act, so a test can answer it directly
		// without going through DataModel.
		ServiceRequest request = new ServiceRequest(context);
		request.setAct(act);
		return new ResponseHandler(helper, context, request, listener);
	}

	private static void answer(ResponseHandler handler, int what, int act, int code, Object body) {
		// dispatchMessage handles the message at once on this thread, so no idle() is needed. The
		// fields follow DataModel's layout: what, arg1 act, arg2 code, obj body.
		handler.dispatchMessage(Message.obtain(handler, what, act, code, body));
	}

	@Test
	public void transportFailureReportsMinusOneAndLetsThePageBeAskedAgain() {
		Recorder listener = new Recorder();
		RequestAppListGateway.pendingListeners.add(listener);
		RequestAppListGateway.lastPageNo = 1;
		RequestHelper.keyRequested = true;
		// what 0 is not BusinessProcess.SUCCESS (1), so this stands for an answer that never came;
		// the state set above mimics page 1 being in flight with a key asked for.
		answer(handler(new RequestHelper(), (short) 2, new AppListCallback(RequestAppListGateway.pendingListeners)),
				0, 2, 0, null);
		assertEquals("[-1:null]", listener.answers.toString());
		assertTrue(RequestHelper.failed);
		assertFalse(RequestHelper.keyRequested);
		Recorder again = new Recorder();
		// Page 1 matches the lastPageNo set above, yet after the failure it is sent and answered
		// again.
		RequestAppListGateway.getAppList(context, 1, 3, again);
		idle();
		assertEquals(1, again.answers.size());
	}

	@Test
	public void publicKeyIsStoredAndSessionAskedAgainAtMostThreeTimes() {
		RequestHelper helper = new RequestHelper();
		// Each code 1001 answer to act 1 carries a new public key. For the first three, the helper
		// counts a retry, and a session id is set once idle() lets DataModel answer.
		for (int i = 1; i <= 3; i++) {
			ServiceRequest.setSessionId(null);
			answer(handler(helper, (short) 1, null), BusinessProcess.SUCCESS, 1, 1001, "{\"publickey\":\"K" + i + "\"}");
			idle();
			assertEquals(i, helper.publicKeyRetries);
			assertTrue(ServiceRequest.sessionId != null);
		}
		// Only the newest key, K3, is left in the publickey preferences.
		assertEquals("K3", context.getSharedPreferences("publickey", 0).getString("key", null));
		ServiceRequest.setSessionId(null);
		// A fourth 1001 answer resets the count to 0 and asks for no session, so the id stays
		// null.
		answer(handler(helper, (short) 1, null), BusinessProcess.SUCCESS, 1, 1001, "{\"publickey\":\"K4\"}");
		idle();
		assertEquals(0, helper.publicKeyRetries);
		assertNull(ServiceRequest.sessionId);
	}

	@Test
	public void otherSessionCodeFailsEveryQueuedRequestAndALaterOneAsksForASession() {
		// With an invalid session and two queued requests, code 7 to act 1 is neither success nor
		// the key code used above, and each waiting listener receives it with a null body.
		RequestHelper.sessionValid = false;
		Recorder a = new Recorder();
		Recorder b = new Recorder();
		RequestHelper.pendingRequests.put(new ServiceRequest(context), a);
		RequestHelper.pendingRequests.put(new ServiceRequest(context), b);
		answer(handler(new RequestHelper(), (short) 1, null), BusinessProcess.SUCCESS, 1, 7, null);
		assertEquals("[7:null]", a.answers.toString());
		assertEquals("[7:null]", b.answers.toString());
		assertTrue(RequestHelper.pendingRequests.isEmpty());
		Recorder later = new Recorder();
		// The queue is now empty. A new page request still gets a 0 answer, so it must first have
		// obtained a session from DataModel.
		RequestAppListGateway.getAppList(context, 0, 3, later);
		idle();
		assertEquals(1, later.answers.size());
		assertTrue(later.answers.get(0).startsWith("0:"));
	}

	@Test
	public void actsParseTheirBodies() {
		Recorder r = new Recorder();
		RequestHelper helper = new RequestHelper();
		// Each act reads its own part of the body. Acts 3 and 4 answer with the body's value, so
		// "12" gives 12. Act 5 reads balance and act 6 reads action from a JSON object. A missing
		// field, a null body or an empty body gives null. A non-zero code such as 9 passes through
		// with a null body.
		answer(handler(helper, (short) 3, r), BusinessProcess.SUCCESS, 3, 0, "12");
		answer(handler(helper, (short) 4, r), BusinessProcess.SUCCESS, 4, 0, "5");
		answer(handler(helper, (short) 5, r), BusinessProcess.SUCCESS, 5, 0, "{\"balance\":\"2.5\"}");
		answer(handler(helper, (short) 5, r), BusinessProcess.SUCCESS, 5, 0, "{}");
		answer(handler(helper, (short) 6, r), BusinessProcess.SUCCESS, 6, 0, "{\"action\":\"3\"}");
		answer(handler(helper, (short) 6, r), BusinessProcess.SUCCESS, 6, 0, null);
		answer(handler(helper, (short) 3, r), BusinessProcess.SUCCESS, 3, 0, "");
		answer(handler(helper, (short) 2, r), BusinessProcess.SUCCESS, 2, 9, null);
		assertEquals("[0:12, 0:5, 0:2.5, 0:null, 0:3, 0:null, 0:null, 9:null]", r.answers.toString());
	}

	@Test
	public void waitDialogShowsOnlyWhileActiveAndAnyButtonCancels() {
		DialogState state = new DialogState();
		state.owner = new ServiceRequest(RuntimeEnvironment.getApplication());
		state.message = "请稍候";
		// The state is not active yet, so no dialog is shown.
		new DialogRunnable(state).run();
		assertNull(ShadowDialog.getLatestDialog());
		state.active = true;
		new DialogRunnable(state).run();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(state.dialog, dialog);
		// An array, so the anonymous listener can count; locals it captures must be effectively
		// final.
		final int[] cancels = {0};
		CancelClickListener cancel = new CancelClickListener(new BusinessProcess.CancelRequestListener() {
			@Override
			public void cancelRequest() {
				cancels[0]++;
			}
		});
		// Both buttons are expected to cancel the request.
		cancel.onClick(dialog, Dialog.BUTTON_POSITIVE);
		cancel.onClick(dialog, Dialog.BUTTON_NEGATIVE);
		assertEquals(2, cancels[0]);
	}
}
