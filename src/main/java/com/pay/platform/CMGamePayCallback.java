/*
 * Billing pay callback that only holds a reference to the CMGamePlatformPay window that owns it.
 */
package com.pay.platform;

import cn.cmgame.billing.api.GameInterface;

/**
 * 手机游戏基地支付回调
 * 
 */
class CMGamePayCallback implements GameInterface.IPayCallback {

	final CMGamePlatformPay pay;

	CMGamePayCallback(CMGamePlatformPay pay) {
		this.pay = pay;
	}
	
}
