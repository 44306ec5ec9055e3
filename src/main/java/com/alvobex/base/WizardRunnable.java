/*
 * Runnable whose only work is calling the wizard's onCanceled method.
 */
package com.alvobex.base;

class WizardRunnable implements Runnable {
	final AppPayWizardWnd wizard;

	WizardRunnable(AppPayWizardWnd payWizard) {
		wizard = payWizard;
	}

	@Override
	public void run() {
		wizard.onCanceled();
	}
}
