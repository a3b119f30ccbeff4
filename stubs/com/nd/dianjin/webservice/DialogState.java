package com.nd.dianjin.webservice;

import android.app.Dialog;

/**
 * Stand-in for a part of the offer-wall (ad) SDK that is not in this app: the wait dialog of one request, shown only while
 * active.
 */
class DialogState {

	boolean active;
	Dialog dialog;
	ServiceRequest owner;
	String message;
}
