/*
 * Stand-in for the EGame billing SDK, which no registry serves. It takes no payment: every order is
 * answered as failed through the listener, unless a test has called setPaid(true).
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {
	private static boolean paid = false;

	public static void init(Activity activity) {
		Log.i("EgamePay", "init " + activity.getClass().getName());
	}

	public static void pay(Activity activity, Map params, EgamePayListener listener) {
		Log.i("EgamePay", "pay " + params);
		if (paid)
			listener.paySuccess(params);
		else
			listener.payFailed(params, -1);
	}

	/** For tests only: makes the stand-in answer paid. */
	public static void setPaid(boolean value) {
		paid = value;
	}
}
