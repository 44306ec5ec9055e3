package com.alvobex.crazytank;

/**
 * Runnable that calls unblockPlayer on the game held by the given TaskScheduler.
 */
class UnblockPlayerTask implements Runnable {
    final TaskScheduler scheduler;

    UnblockPlayerTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // Uses the scheduler's game as it stands when the task runs.
        scheduler.game.unblockPlayer();
    }
}
