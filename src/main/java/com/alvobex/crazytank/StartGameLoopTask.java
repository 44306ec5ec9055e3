package com.alvobex.crazytank;

/**
 * Runnable that calls presentFrameSafely on the game held by the given TaskScheduler.
 */
class StartGameLoopTask implements Runnable {
    final TaskScheduler scheduler;

    StartGameLoopTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // Looks the game up through the scheduler on every run.
        scheduler.game.presentFrameSafely();
    }
}
