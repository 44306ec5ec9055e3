/*
 * Stand-in for the China Mobile MM purchase SDK, which no registry serves. It only logs the calls and
 * takes no payment.
 */
package mm.purchasesdk;

import android.content.Context;
import android.util.Log;

public class Purchase {
	private static Purchase instance = null;

	public static Purchase getInstance() {
		if (instance == null)
			instance = new Purchase();
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		Log.i("Purchase", "setAppInfo " + appId);
	}

	public void init(Context context, OnPurchaseListener listener) {
		Log.i("Purchase", "init " + context.getClass().getName());
	}
}
