package com.alvobex.crazytank;

import android.content.DialogInterface;

class ReadErrorListener implements DialogInterface.OnClickListener {

	final StartMenu activity;

	ReadErrorListener(StartMenu stl) {
		activity = stl;
	}

	/**
	 * Closing the read-error dialog needs no action; the start menu stays as it was.
	 */
	public void onClick(DialogInterface s, int i) {

	}

}
