/*
 * Builds and shows the dialog for a state, but only if that state is still active when run.
 */
package com.nd.dianjin.webservice;

final class DialogRunnable implements Runnable {

    private DialogState state;

    DialogRunnable(DialogState dialogState) {
        state = dialogState;
    }

    public final void run() {
        if (state.active) {
        	state.dialog = BusinessProcess.instance.createDialog(state.owner.context, state.message);
            state.dialog.show();
        }
    }
}
