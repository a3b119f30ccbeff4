/*
 * Forwards a dialog button click to the cancel listener it was built with.
 */
package com.nd.dianjin.webservice;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    private final BusinessProcess.CancelRequestListener listener;
  
    CancelClickListener(BusinessProcess.CancelRequestListener listener) {
    	this.listener = listener;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
    	this.listener.cancelRequest();
    }

}
