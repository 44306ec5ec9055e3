package com.alvobex.crazytank;

/**
 * Runnable that calls onShowLevelTimer on the game held by the given TaskScheduler.
 */
class ShowLevelTimerTask implements Runnable {
    final TaskScheduler scheduler;

    ShowLevelTimerTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // The game is read from the scheduler each time, not stored here.
        scheduler.game.onShowLevelTimer();
    }
}
