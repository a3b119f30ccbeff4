package com.nd.dianjin.webservice;

/**
 * Stand-in for a part of the offer-wall (ad) SDK that is not in this app: what a caller of the SDK hands in to receive
 * an answer, with its result code (0 for success).
 */
public abstract class WebServiceListener {

	public abstract void onResponse(int code, Object response);
}
