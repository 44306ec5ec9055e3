package com.alvobex.crazytank;

/**
 * Runnable that calls restoreHawkBricks on the game held by the given TaskScheduler.
 */
class UnshovelHawkTask implements Runnable {
    final TaskScheduler game;

    UnshovelHawkTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.restoreHawkBricks();
    }
}
