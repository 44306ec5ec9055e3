package com.alvobex.crazytank;

/**
 * Runnable that calls onShowLevelTimer on the game held by the given TaskScheduler.
 */
class ShowLevelTimerTask implements Runnable {
    final TaskScheduler game;

    ShowLevelTimerTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.onShowLevelTimer();
    }
}
