/*
 * Leaderboard callback holding the listener that created it and a player name that starts null.
 */
package com.alvobex.crazytank;

class ScoreCommitCallback implements cn.cmgame.leaderboard.api.GameLeaderboard.ISimpleCallback
{
	final CommitScoreClickListener owner;
	String playerName;
	ScoreCommitCallback(CommitScoreClickListener cmclick)
	{
		super();
		this.owner = cmclick;
		this.playerName = null;
	}

}
