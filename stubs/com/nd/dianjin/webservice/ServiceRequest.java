package com.nd.dianjin.webservice;

import android.content.Context;

/**
 * Stand-in for a part of the offer-wall (ad) SDK that is not in this app: one request to the SDK's service. The session
 * id is shared by all requests.
 */
public class ServiceRequest {

	static byte[] sessionId;
	Context context;
	short act;
	int pageNo;
	int pageSize;

	public ServiceRequest(Context context) {
		this.context = context;
	}

	public void setAct(short act) {
		this.act = act;
	}

	public short getAct() {
		return act;
	}

	public void setEncryptionMethod(byte method) {
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public static void setSessionId(byte[] id) {
		sessionId = id;
	}
}
