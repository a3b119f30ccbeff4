package com.nd.dianjin.webservice;

import java.util.List;

final class AppListCallback extends WebServiceListener {

    private final List pending;
  
    AppListCallback(List list) {
        pending = list;
    }

    public final void onResponse(int code, Object response) {
    	// Any response for the current page's queue resets lastPageNo, so a repeat call for the
    	// same page sends again.
    	if (RequestAppListGateway.pendingListeners == pending) {
        	RequestAppListGateway.lastPageNo = -1;
        }
    	int index = 0;
        while(index < pending.size()) {
        	((WebServiceListener)pending.get(index)).onResponse(code, response);
        	index++;
        }
        // Empties this page's queue after all are notified.
        pending.clear();
    }
}
