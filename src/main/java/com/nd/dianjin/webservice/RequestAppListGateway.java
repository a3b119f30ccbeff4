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

	public static void getAppList(Context mContext, int pageNo, int pageSize,
			WebServiceListener listener) {
		// Every caller is queued, but only a change of page sends a request, so callers for the
		// same page share one response. A new page starts its own queue.
		if (lastPageNo != pageNo) {
			pendingListeners = new ArrayList();
		}
		pendingListeners.add(listener);
		if (lastPageNo != pageNo) {
			// Same list object as pendingListeners, not a copy; the callback clears it.
			List pendingList = pendingListeners;
			ServiceRequest request = new ServiceRequest(mContext);
			request.setAct((short) 2);
			request.setEncryptionMethod((byte) 2);
			request.setPageNo(pageNo);
			request.setPageSize(pageSize);
			lastPageNo = pageNo;
			 new RequestHelper().conditionalMonitor(mContext, request,
					new AppListCallback(pendingList));
		}
	}
}
