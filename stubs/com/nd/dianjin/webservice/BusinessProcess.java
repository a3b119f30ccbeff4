package com.nd.dianjin.webservice;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Stand-in for a part of the offer-wall (ad) SDK that is not in this app: the message code of a delivered answer, and the
 * wait dialog shown during a request.
 */
public class BusinessProcess {

	public static final int SUCCESS = 1;
	static BusinessProcess instance = new BusinessProcess();

	Dialog createDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	interface CancelRequestListener {
		void cancelRequest();
	}
}
