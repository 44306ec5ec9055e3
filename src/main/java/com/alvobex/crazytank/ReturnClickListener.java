package com.alvobex.crazytank;

import android.content.DialogInterface;

/**
 * Dialog button that restarts the game.
 */
class ReturnClickListener implements android.content.DialogInterface.OnClickListener
{

	final  GameScreen game;

	ReturnClickListener(GameScreen file)
	{
		this.game = file;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.onRetry();
	}
}
