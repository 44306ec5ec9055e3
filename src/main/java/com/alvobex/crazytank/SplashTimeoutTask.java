/*
 * Timer task that, when run while the activity state is 0, replaces any pending handler message 1
 * with a single fresh one.
 */
package com.alvobex.crazytank;

import java.util.TimerTask;

class SplashTimeoutTask extends TimerTask {
    final SplashView splash;

    SplashTimeoutTask(SplashView wnd) {
        splash = wnd;
    }

    @Override
    public void run() {
        if (splash.activity.getState() == 0) {
            splash.activity.uiHandler.removeMessages(1);
            splash.activity.uiHandler.sendEmptyMessage(1);
        }
    }

}
