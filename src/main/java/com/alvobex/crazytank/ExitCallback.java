/*
 * Handles the billing library's exit confirmation for the main menu; both callbacks do nothing.
 */
package com.alvobex.crazytank;

import cn.cmgame.billing.api.GameInterface;

class ExitCallback implements GameInterface.GameExitCallback {

	final MainMenu menu;

	ExitCallback(MainMenu mainMenu) {
		menu = mainMenu;
	}

	public void onConfirmExit() {
	}

	public void onCancelExit() {

	}
}
