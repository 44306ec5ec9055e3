/*
 * Abstract pay window for the EgamePay SDK that answers the base window's price, message, channel
 * and limit queries from fixed tables. onCreate initializes the SDK and creates the parameter map
 * that canPay reuses. canPay starts a payment and gets the outcome through a new EGamePayCallback.
 */
package com.pay.platform;

import android.os.Bundle;

import cn.egame.terminal.paysdk.EgamePay;

import com.alvobex.base.AppPayWizardWnd;

import java.util.HashMap;

/**
 * 电信 - EgamePay 支付类
 * 
 */
public abstract class EGamePlatformPay extends AppPayWizardWnd {

	private static final String[] productIds = new String[] { 
		"5013317", "5013318", "5013319", "5013320", "5013321", "5013322" };
	private static final int[] productCounts = new int[] { 3, 1, 1, 1, 1, 1 };

	private final String[] messages = {
	/* 0 */"免费体验时间结束。游戏未激活。发送1条短信激活游戏。#元/条（不含通信费）",
	/* 1 */"发送短信1条（#元/条，不含通信费）",
	/* 2 */"短信发送中请稍后.....",
	/* 3 */"游戏激活成功！道具购买成功！",
	/* 4 */"短信发送失败或被取消，如发送失败请确认手机短信功能正常以及内存空间足够",
	/* 5 */"信息费#元（不含通信费），通过短信代收，是否确认购买？",
	/* 6 */"激活游戏后才能购买道具，激活游戏将赠送此道具#1个（价值#2元），是否激活游戏？" };

	public final int[] limits = { 3, 5, 2, 2, 2 };

	HashMap payParams = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EgamePay.init(this);
        payParams = new HashMap();
	}

	@Override
	protected int getDefaultPrice() {
		return productCounts[0];
	}

	@Override
	protected int getPropPrice(byte prop) {
		return productCounts[prop];
	}

	@Override
	public String getMessageText(int index) {
		return messages[index];
	}

	@Override
	public int getChannel() {
		return 1;
	}

	@Override
	public int getPropCount(int prop) {
		return limits[prop];
	}

	@Override
	public boolean canPay(byte prop, byte amount) {
		// Needs onCreate to have run; clearing the shared map drops any alias left from an earlier
		// request.
		payParams.clear();
		payParams.put("toolsAlias", productIds[amount]);
		EgamePay.pay(this, payParams,
				new EGamePayCallback(this));
		// Returns true as soon as the request is sent; success or failure arrives later through
		// the callback.
		return true;
	}
	
}
