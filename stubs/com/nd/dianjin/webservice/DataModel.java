package com.nd.dianjin.webservice;

import android.content.Context;
import android.os.Handler;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for a part of the offer-wall (ad) SDK that is not in this app: it stands in for the SDK's service, answering
 * in-process on the handler (what = SUCCESS, arg1 = act, arg2 = result code, obj = body). Act 1
 * issues a new session id; any other act answers 2 (session lost) unless the request carries the
 * last issued id, and then gets one page of a small app list.
 */
public class DataModel {

	private static final String[] APPS = {"天气通", "记事本", "计算器", "手电筒", "闹钟", "日历", "相册"};
	private static String session;

	public static void request(Context context, ServiceRequest request, Handler handler) {
		int code = 0;
		String body;
		try {
			if (request.act == 1) {
				session = UUID.randomUUID().toString().replace("-", "");
				body = new JSONObject().put("sessionid", session).toString();
			} else if (session == null || !Arrays.equals(ServiceRequest.sessionId, session.getBytes())) {
				code = 2;
				body = null;
			} else {
				JSONArray apps = new JSONArray();
				int end = Math.min(APPS.length, (request.pageNo + 1) * request.pageSize);
				for (int i = request.pageNo * request.pageSize; i < end; i++) {
					apps.put(new JSONObject().put("id", i + 1).put("name", APPS[i]));
				}
				body = apps.toString();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		handler.obtainMessage(BusinessProcess.SUCCESS, request.act, code, body).sendToTarget();
	}
}
