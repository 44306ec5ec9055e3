/*
 * Listener for EgamePay results that reports to its owner: sendDialogVisible(true) on success and
 * false on failure or cancel. The params map and the error code are ignored.
 */
package com.pay.platform;

import cn.egame.terminal.paysdk.EgamePayListener;

import java.util.Map;

/**
 * 电信支付回调
 * 
 */
class EGamePayCallback implements EgamePayListener {
	
	final EGamePlatformPay pay;
	
	EGamePayCallback(EGamePlatformPay pay) {
		this.pay = pay;
	}
	
	@Override
	public void paySuccess(Map params) {
		pay.sendDialogVisible(true);
	}

	@Override
	public void payFailed(Map params, int errorInt) {
		pay.sendDialogVisible(false);
	}

	@Override
	public void payCancel(Map params) {
		pay.sendDialogVisible(false);
	}
}
