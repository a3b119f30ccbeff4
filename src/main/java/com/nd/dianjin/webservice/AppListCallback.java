package com.nd.dianjin.webservice;

import java.util.List;

final class AppListCallback extends WebServiceListener {

    private final List pending;
  
    AppListCallback(List list) {
        pending = list;
    }

    public final void onResponse(int object, Object response) {
    	// A failed response resets lastPageNo, so a repeat call for the same page sends again.
    	if (object != 0) {
        	RequestAppListGateway.lastPageNo = -1;
        }
    	int index = 0;
        while(index < RequestAppListGateway.pendingListeners.size()) {
        	((WebServiceListener)RequestAppListGateway.pendingListeners.get(index)).onResponse(object, response);
        	index++;
        }
        // pending aliases pendingListeners, so this empties the shared queue after all are
        // notified.
        pending.clear();
    }
}
