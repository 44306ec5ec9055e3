/*
 * Default handler for the message dialog's button, used when no listener is given: it keeps the
 * activity and does nothing on click.
 */
package com.alvobex.base;

import android.content.DialogInterface;

class AlertDismissListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	AlertDismissListener(BaseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}


}
