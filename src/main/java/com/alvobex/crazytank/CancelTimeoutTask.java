package com.alvobex.crazytank;

/**
 * Runnable that calls cancelTimeout on the game held by the given TaskScheduler.
 */
class CancelTimeoutTask implements Runnable {
    final TaskScheduler game;

    CancelTimeoutTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.cancelTimeout();
    }
}
