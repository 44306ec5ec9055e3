/*
 * Dialog key listener that holds the pay wizard but never reads it; only the key code decides the
 * result. Returning true marks the key as consumed.
 */
package com.alvobex.base;

import android.content.DialogInterface;
import android.view.KeyEvent;

class WizardKeyListener implements DialogInterface.OnKeyListener {

	final AppPayWizardWnd wizard;

	WizardKeyListener(AppPayWizardWnd payWizard) {
		wizard = payWizard;
	}

	/**
	 * 吞掉搜索键，其他按键交给对话框默认处理
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			handled = true;
		}
		return handled;
	}
}
