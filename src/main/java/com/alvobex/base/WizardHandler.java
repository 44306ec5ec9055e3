/*
 * Message handler that moves the pay wizard along, acting on each message code only when the
 * wizard's current state allows it.
 */
package com.alvobex.base;

import android.os.Handler;
import android.os.Message;

class WizardHandler extends Handler {
	final AppPayWizardWnd wizard;

	WizardHandler(AppPayWizardWnd payWizard) {
		wizard = payWizard;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 55555:
			if (wizard.state == 6
					|| wizard.state == 5
					|| wizard.state == 9) {
				wizard.finishSending();
				wizard.showStateDialog(8);
			}
			break;

		case 66666:
			if (wizard.state == 1) {
				// Schedules a 10-second timeout on the wizard and sets its callBackToShow flag.
				wizard.postTimeout(10 * 1000);
				wizard.callBackToShow = true;
			}
			break;

		case 88888:
			if (wizard.state != 8) {
				// Payment runs for pay type 2, or for pay type 1 only when a props id is set;
				// state dialog 7 is shown in either case.
				if ((wizard.payType == 1 && wizard.propsId != 0) || wizard.payType == 2) {
					wizard.doPay();
				}
				wizard.showStateDialog(7);
			}
			break;
		}
	}

}
