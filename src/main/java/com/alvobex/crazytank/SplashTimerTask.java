/*
 * Timer task that posts handler message 3 to the splash window's activity each time it runs.
 */
package com.alvobex.crazytank;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {
    final SplashWnd splash;

    SplashTimerTask(SplashWnd wnd) {
        splash = wnd;
    }

    @Override
    public void run() {
        splash.activity.uiHandler.sendEmptyMessage(3);
    }

}
