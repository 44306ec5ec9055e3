/*
 * Abstract pay window for the mm.purchasesdk Purchase API that also acts as its purchase listener.
 * onCreate stores the Purchase instance in a static field, sets the app info, then initializes it,
 * passing this window for both arguments.
 */
package com.pay.platform;

import android.os.Bundle;

import com.alvobex.base.AppPayWizardWnd;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * 移动MM支付类
 * 
 */
public abstract class MMPlatformPay extends AppPayWizardWnd implements OnPurchaseListener {
	
	// 计费点代码
	private static final String[] productIds = new String[] { "YOUR_PAYCODE_01", "YOUR_PAYCODE_02","YOUR_PAYCODE_03", "YOUR_PAYCODE_04", "YOUR_PAYCODE_05", "YOUR_PAYCODE_06" };
	private static final int[] productCounts = new int[] { 3, 1, 1, 1, 1, 1 };

	public static Purchase purchase = null;

	private final String[] messages = {
        /*0*/ "免费体验时间结束。游戏需要激活或验证激活（如果你之前激活过游戏，可能是信息被删除需要验证，验证不会计费）。激活游戏#元",
        /*1*/ "手机支付（#元）用于激活游戏，或免费验证游戏已经激活（验证不计费）！",
        /*2*/ "信息发送中请稍后.....",
        /*3*/ "游戏激活成功或验证成功（验证不计费）！道具购买成功！",
        /*4*/ "请求失败或被取消，请确认手机联网功能正常以及内存空间足够",
        /*5*/ "价格：#元，是否确认购买？",
        /*6*/ "激活游戏后才能购买道具，激活游戏将赠送此道具#1个（价值#2元），如果你之前激活过游戏，可能是信息被删除需要验证，验证不会计费，是否继续？" };

	public final int[] limits = { 3, 5, 2, 2, 2 };

	private boolean initialized = false;
	private String pendingOrder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		purchase = Purchase.getInstance();
		// Separate try blocks let init still run when setAppInfo throws; either failure is only
		// printed.
		try {
			purchase.setAppInfo("YOUR_APP_ID", "YOUR_APP_KEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			purchase.init(this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Only delegates to the base class; the static purchase field is left set.
		super.onDestroy();
	}

}
