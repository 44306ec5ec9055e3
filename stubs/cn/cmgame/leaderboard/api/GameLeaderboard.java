/*
 * Stand-in for the China Mobile leaderboard SDK, which no registry serves. It only logs the calls:
 * no score leaves the machine.
 */
package cn.cmgame.leaderboard.api;

import android.app.Activity;
import android.util.Log;

public class GameLeaderboard {
	public interface ISimpleCallback {
	}

	public static void initializeLeaderboard(Activity activity, String gameId, String gameSecret, String partnerId) {
		Log.i("GameLeaderboard", "initializeLeaderboard " + gameId);
	}

	public static void commitScore(Activity activity, int score, ISimpleCallback callback) {
		Log.i("GameLeaderboard", "commitScore " + score);
	}

	public static void showLeaderboard(Activity activity) {
		Log.i("GameLeaderboard", "showLeaderboard");
	}
}
