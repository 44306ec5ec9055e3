package com.alvobex.crazytank;

/**
 * Runnable that calls restoreHawkBricks on the game held by the given TaskScheduler.
 */
class UnshovelHawkTask implements Runnable {
    final TaskScheduler scheduler;

    UnshovelHawkTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // The game is read through the scheduler on each run.
        scheduler.game.restoreHawkBricks();
    }
}
