/*
 * Sends web-service requests through DataModel and makes them depend on a session id. While the
 * session is marked invalid and the last exchange did not fail, any request other than act 1 is
 * parked in pendingRequests and a session-id request (act 1) is issued instead. ResponseHandler
 * later resends or fails the parked entries. The static flags are shared by all instances.
 */
package com.nd.dianjin.webservice;

import android.content.Context;

import com.nd.dianjin.secret.Des3Helper;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class RequestHelper {

    static boolean keyRequested;
    static boolean failed;
    byte publicKeyRetries;
    /**
     * Parked requests keep their insertion order, so they are resent in the order they arrived.
     * Parking the same request again replaces its listener and does not add a second entry.
     */
    static HashMap pendingRequests;
    static boolean sessionValid;

	static {
        keyRequested = false;
        failed = false;
        pendingRequests = new LinkedHashMap();
        sessionValid = true;
    }

    final void requestSessionId(Context context) {
        ServiceRequest request = new ServiceRequest(context);
        request.setAct((short) 1);
        request.setEncryptionMethod((byte) 0);
        conditionalMonitor(context, request, null);
    }

    final void sendRequest(Context context, ServiceRequest request, WebServiceListener listener) {
       DataModel.request(context, request, new ResponseHandler(this, context, request, listener));
    }

    public void conditionalMonitor(Context context, ServiceRequest request, WebServiceListener listener) {
        // While the session is invalid and the last exchange did not fail, other requests wait
        // here until a new session id arrives; one is asked for unless already in flight.
        if (request.getAct() != 1 && !failed && !sessionValid) {
        	pendingRequests.put(request, listener);
        	requestSessionId(context);
            return;
        }
        if(request.getAct() == 1) {
            // keyRequested blocks a second session-id request while one is in flight.
            // ResponseHandler clears it on any reply and on failure.
            if (!keyRequested) {
            	Des3Helper.generateKey(24);
            	sendRequest(context, request, listener);
                keyRequested = true;
            }
        } else {
        	sendRequest(context, request, listener);
        }
    }

}
