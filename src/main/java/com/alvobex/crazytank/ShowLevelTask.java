package com.alvobex.crazytank;

/**
 * Runnable that calls restartLevel on the game held by the given TaskScheduler.
 */
class ShowLevelTask implements Runnable {
    final TaskScheduler scheduler;

    ShowLevelTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // Uses whatever game the scheduler holds when the task runs.
        scheduler.game.restartLevel();
    }
}
