package com.alvobex.crazytank;

import android.os.Handler;
import android.os.Message;

/**
 * 界面消息处理器
 */
class MessageHandler extends Handler {

	final CrazyTankActivity activity;

	MessageHandler(CrazyTankActivity ctx) {
		activity = ctx;
	}

	/**
	 * Message 100 ends the game when a game screen exists; every other code, including 100 without
	 * a screen, goes to showScreen.
	 */
	public void handleMessage(Message msg) {
		if (msg.what == 100
				&& activity.gameScreen != null) {
			// On channel 3 a numbered level shows the result dialog; the own map (level 0) goes straight
			// to the game end.
			if (activity.getChannel() == 3
					&& activity.gameScreen.level.difficulty > 0) {
				activity.gameScreen.showResultDialog();
			} else {
				activity.gameScreen.showGameEnd();
			}
		} else {
			activity.showScreen(msg.what);
		}
	}
}
