package com.alvobex.crazytank;

import android.content.DialogInterface;

/**
 * Dialog button that submits the current score to the leaderboard.
 */
class CommitScoreClickListener implements android.content.DialogInterface.OnClickListener
{
	final GameScreen game;
	CommitScoreClickListener(GameScreen file)
	{
		this.game = file;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		cn.cmgame.leaderboard.api.GameLeaderboard.commitScore(game.activity, game.score, new ScoreCommitCallback(this));
	}

}
