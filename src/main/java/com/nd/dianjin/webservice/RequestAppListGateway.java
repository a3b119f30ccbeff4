package com.nd.dianjin.webservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RequestAppListGateway {
	static List pendingListeners;
	static int lastPageNo;

	static {
		pendingListeners = new ArrayList();
		lastPageNo = -1;
	}

	public static void getAppList(Context context, int pageNo, int pageSize,
			WebServiceListener listener) {
		// Every caller is queued, but only a change of page sends a request, so callers for the
		// same page share one response. A new page starts its own queue.
		if (lastPageNo != pageNo) {
			pendingListeners = new ArrayList();
		}
		pendingListeners.add(listener);
		if (lastPageNo != pageNo) {
			ServiceRequest request = new ServiceRequest(context);
			request.setAct((short) 2);
			request.setEncryptionMethod((byte) 2);
			request.setPageNo(pageNo);
			request.setPageSize(pageSize);
			lastPageNo = pageNo;
			// The callback gets the queue itself, not a copy, and clears it.
			new RequestHelper().conditionalMonitor(context, request,
					new AppListCallback(pendingListeners));
		}
	}
}
