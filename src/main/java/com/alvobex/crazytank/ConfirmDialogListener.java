package com.alvobex.crazytank;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

	final LevelScreen screen;

	ConfirmDialogListener(LevelScreen levelScreen) {
		screen = levelScreen;
	}

	/**
	 * Acts only when getState() returns 10; level 0 (the own map) sends message 8, any other level message 4.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (screen.activity.getState() == 10) {
			if (screen.activity.gameScreen.level.difficulty == 0) {
				screen.activity.uiHandler
						.sendEmptyMessage(8);
			} else {
				screen.activity.uiHandler
						.sendEmptyMessage(4);
			}
		}

	}

}
