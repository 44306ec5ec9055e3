/*
 * Dialog button handler that calls onRetry on its game, whichever button was pressed.
 */
package com.alvobex.crazytank;

import android.content.DialogInterface;

class ReturnClickListener implements android.content.DialogInterface.OnClickListener
{

	final  GameScreen game;

	ReturnClickListener(GameScreen game)
	{
		this.game = game;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		game.onRetry();
	}
}
