/*
 * Handles the reply to one request and updates the shared session state in RequestHelper.
 * message.arg1 selects the kind of reply, arg2 carries the result code and obj the response text.
 * Kind 1 sets up the session and releases the parked requests. Kinds 2 to 6 decode their payload
 * for the listener.
 */
package com.nd.dianjin.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

final class ResponseHandler extends Handler {

    private Context context;
    private WebServiceListener listener;
    private ServiceRequest request;
    private RequestHelper helper;

    ResponseHandler(RequestHelper helper, Context context, ServiceRequest request, WebServiceListener listener) {
    	this.helper = helper;
        this.context = context;
        this.request = request; 
        this.listener = listener;
    }

    public final void handleMessage(Message message) {
        // Any successful exchange clears failed, so conditionalMonitor parks requests again while
        // the session is invalid.
        if(message.what == BusinessProcess.SUCCESS) {
            RequestHelper.failed = false;
            switch(message.arg1) {
            case 1:
            	// The session-id request is no longer in flight, so a later one may be sent.
            	RequestHelper.keyRequested = false;
                try {
                    // Result 1001 falls through to the public-key branch below; every other code
                    // is handled here and returns.
                    if (message.arg2 != 1001) {
                    	if(message.arg2 == 0) {
                    		RequestHelper.sessionValid = true;
                            JSONObject responseObject = new JSONObject((String)message.obj);
                            // The id goes into a fixed 32-byte buffer, so a shorter id is
                            // zero-padded. One longer than 32 bytes throws into the outer catch,
                            // which only logs.
                            byte[] sessionId = new byte[32];
                            String session = responseObject.optString("sessionid");
                            System.arraycopy(session.getBytes(), 0, sessionId, 0, session.getBytes().length);
                            ServiceRequest.setSessionId(sessionId);
                            Set entrySet = RequestHelper.pendingRequests.entrySet();
                            ServiceRequest key;
                            WebServiceListener value;
                            // The update clause sends each parked request with its own listener
                            // after its entry is read. The map is cleared only afterwards, because
                            // clearing it during iteration would break the iterator.
                            for(Iterator iterator = entrySet.iterator(); iterator.hasNext(); helper.sendRequest(context, key, value)) {
                                Map.Entry entry = (Map.Entry)iterator.next();
                                key = (ServiceRequest)entry.getKey();
                                value = (WebServiceListener)entry.getValue();
                            }

                            RequestHelper.pendingRequests.clear();
                        } else {
                        	// A result other than 0 fails each parked request, and each listener
                        	// gets onResponse(arg2, null).
                        	for(Iterator iterator = RequestHelper.pendingRequests.entrySet().iterator(); iterator.hasNext();) {
                                Map.Entry entry = (Map.Entry)iterator.next();
                                ((WebServiceListener)entry.getValue()).onResponse(message.arg2, null);
                            }

                            RequestHelper.pendingRequests.clear();
                        }
                        return;
                    }
                    // The public key from the response is saved and a new session id is requested,
                    // at most three times in a row. keyRequested was cleared above, so this
                    // request goes out at once.
                    if (helper.publicKeyRetries < 3) {
                        try {
                            JSONObject responseObject = new JSONObject((String)message.obj);
                            SharedPreferences sharedPreferences = context.getSharedPreferences("publickey", 0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("key", responseObject.optString("publickey"));
                            editor.commit();
                        } catch (Exception e) {
                            Log.e("RequestHelper", "savePublicKey JSON Parse Error");
                        }
                        helper.requestSessionId(context);
                        helper.publicKeyRetries++;
                    } else {
                    	// After three retries the counter resets and no further request is made.
                    	helper.publicKeyRetries = 0;
                    }
                } catch (Exception e) {
                    Log.e("RequestHelper", "handleSessionIdResponse Exception");
                }
                return;

            // For these kinds, result 0 delivers the decoded payload, 2 invalidates the session,
            // and any other code goes to the listener as an error.
            case 4:
            case 2:
            case 3:
            case 5:
            case 6:
                Integer balance = null;
                if(message.arg2 == 0) {
                    // An empty or missing body still counts as success and arrives as
                    // onResponse(0, null).
                    if(message.obj == null || (message.obj.equals(""))) {
                        listener.onResponse(0, null);
                    } else {
                        switch(message.arg1) {
                        case 4:
                            // Kinds 3 and 4 expect a plain decimal string, e.g. "12" gives Integer
                            // 12.
                            balance = Integer.valueOf((String)message.obj);
                            listener.onResponse(0, balance);
                            break;
                        case 2:
                            listener.onResponse(0, message.obj);
                            break;
                        case 3:
                            balance = Integer.valueOf((String)message.obj);
                            listener.onResponse(0, balance);
                            break;
                        case 5:
                            // A missing or non-numeric balance field leaves the value null, and
                            // the listener still gets onResponse(0, null).
                            Float balanceObject = null;
                            try {
                                JSONObject responseObject = new JSONObject((String)message.obj);
                                String balanceTemp = responseObject.optString("balance");
                                balanceObject = new Float(balanceTemp);
                            } catch(Exception e) {
                                Log.e("RequestHelper", "getBalance JSON Parse Error");
                            }
                            listener.onResponse(0, balanceObject);
                            break;
                        case 6:
                            Integer action = null;
                            try {
                                JSONObject responseObject = new JSONObject((String)message.obj);
                                String actionTemp = responseObject.optString("action");
                                action = new Integer(actionTemp);
                            } catch(Exception e) {
                                Log.e("RequestHelper", "Consumption JSON Parse Error");
                            }
                            listener.onResponse(0, action);
                            break;
                        }
                    }
                } else if(message.arg2 == 2) {
                    // Result 2 parks this request for resending and asks for a new session id.
                    // Requests sent meanwhile are parked by conditionalMonitor.
                    RequestHelper.sessionValid = false;
                	RequestHelper.pendingRequests.put(request, listener);
                    helper.requestSessionId(context);
                } else if(listener != null) {
                    listener.onResponse(message.arg2, null);
                } else {
                    // Reached only when there is no listener and the result is neither 0 nor 2.
                    Log.e("RequestHelper", "Except GET_SESSIONID handle");
                }
                break;

            }
        } else {
        	if(listener != null) {
        		Log.i("RequestHelper", "Unknown act");
        		listener.onResponse(-1, null);
        	}
        	// failed stops conditionalMonitor from parking new requests, so they are sent
        	// directly. Clearing keyRequested lets the next session-id request go out.
        	RequestHelper.failed = true;
        	RequestHelper.keyRequested = false;
        }
    }

}
