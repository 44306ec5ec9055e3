/*
 * Click handler for the about dialog's button: it keeps the activity but takes no action when
 * clicked.
 */
package com.alvobex.base;

import android.content.DialogInterface;

class AboutDialogListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	AboutDialogListener(BaseActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
