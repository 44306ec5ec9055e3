/*
 * Dialog button handler that submits the game's current score to the leaderboard with its
 * activity, passing a ScoreCommitCallback that holds this listener as its owner.
 */
package com.alvobex.crazytank;

import android.content.DialogInterface;

class CommitScoreClickListener implements android.content.DialogInterface.OnClickListener
{
	final GameScreen game;
	CommitScoreClickListener(GameScreen game)
	{
		this.game = game;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		cn.cmgame.leaderboard.api.GameLeaderboard.commitScore(game.activity, game.score, new ScoreCommitCallback(this));
	}

}
