/*
 * Abstract pay window for the cn.cmgame billing SDK. It holds fixed tables of product codes,
 * per-product counts, prompt texts and limits, and it sets up the SDK when the window is created.
 * onCreate calls the base class, initializes billing, builds one CMGamePayCallback bound to this
 * window and stores it in payCallback, then initializes the leaderboard.
 */
package com.pay.platform;

import android.os.Bundle;

import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.leaderboard.api.GameLeaderboard;

import com.alvobex.base.AppPayWizardWnd;

/**
 * 中国移动 - 手机游戏基地支付类
 * 
 */
public abstract class CMGamePlatformPay extends AppPayWizardWnd {

	// 计费点代码
	private static final String[] productCodes = new String[] { "001", "002","003", "004", "005", "006" };
	/**
	 * Parallel to productCodes: entry i is the count for code i, with six entries in each table.
	 */
	private static final int[] productCounts = new int[] { 3, 1, 1, 1, 1, 1 };
	
	private final String[] messages = {
        /*0*/ "免费体验时间结束。游戏需要激活或验证激活（如果你之前激活过游戏，可能是信息被删除需要验证，验证不会计费）。激活游戏#元",
        /*1*/ "手机支付（#元）用于激活游戏，或免费验证游戏已经激活（验证不计费）！",
        /*2*/ "信息发送中请稍后.....",
        /*3*/ "游戏激活成功或验证成功（验证不计费）！道具购买成功！",
        /*4*/ "请求失败或被取消，请确认手机联网功能正常以及内存空间足够",
        /*5*/ "价格：#元，是否确认购买？",
        /*6*/ "激活游戏后才能购买道具，激活游戏将赠送此道具#1个（价值#2元），如果你之前激活过游戏，可能是信息被删除需要验证，验证不会计费，是否继续？" };

	public final int[] limits = { 3, 5, 2, 2, 2 };

	private GameInterface.IPayCallback payCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GameInterface.initializeApp(this);
		payCallback = new CMGamePayCallback(this);
		GameLeaderboard.initializeLeaderboard(this, "YOUR_GAME_ID", "YOUR_GAME_SECRET", "YOUR_PARTNER_ID");
	}

}
