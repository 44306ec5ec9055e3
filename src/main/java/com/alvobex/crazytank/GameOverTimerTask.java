/*
 * Runs on the Timer thread and posts message 100 to the UI handler, replacing any pending copy.
 */
package com.alvobex.crazytank;

import java.util.TimerTask;

class GameOverTimerTask extends TimerTask
{
	final EndScreen view;

	GameOverTimerTask(EndScreen endscreen)
	{
		super();
		view = endscreen;
	}

	public void run()
	{
		view.activity.uiHandler.removeMessages(100);
		view.activity.uiHandler.sendEmptyMessage(100);
	}
}
