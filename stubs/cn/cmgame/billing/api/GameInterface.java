/*
 * Stand-in for the China Mobile game-base billing SDK, which no registry serves. It only logs the
 * calls; the exit dialog is answered as confirmed and closes the activity.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class GameInterface {
	public interface IPayCallback {
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
		Log.i("GameInterface", "initializeApp " + activity.getClass().getName());
	}

	public static boolean isMusicEnabled() {
		return true;
	}

	public static void viewMoreGames(Context context) {
		Log.i("GameInterface", "viewMoreGames");
	}

	public static void exit(Activity activity, GameExitCallback callback) {
		callback.onConfirmExit();
		activity.finish();
	}

	public static void doScreenShotShare(Activity activity, Bitmap screenShot) {
		Log.i("GameInterface", "doScreenShotShare");
	}
}
