/*
 * Dialog button handler that calls onRetry on the game it was built with, whichever button or
 * dialog fired.
 */
package com.alvobex.crazytank;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {
	final GameScreen game;
	 DismissClickListener(GameScreen game)
	{
		this.game = game;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.onRetry();
	}
}
