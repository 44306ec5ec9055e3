package com.alvobex.crazytank;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

	final LevelScreen activity;

	ConfirmDialogListener(LevelScreen lsl) {
		activity = lsl;
	}

	/**
	 * Acts only when getState() returns 10; level 0 (the own map) sends message 8, any other level message 4.
	 */
	public void onClick(DialogInterface s, int i) {
		if (activity.activity.getState() == 10) {
			if (activity.activity.gameScreen.level.difficulty == 0) {
				activity.activity.uiHandler
						.sendEmptyMessage(8);
			} else {
				activity.activity.uiHandler
						.sendEmptyMessage(4);
			}
		}

	}

}
