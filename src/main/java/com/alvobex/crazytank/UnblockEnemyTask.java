package com.alvobex.crazytank;

/**
 * Runnable that calls unblockEnemies on the game held by the given TaskScheduler.
 */
class UnblockEnemyTask implements Runnable {
    final TaskScheduler scheduler;

    UnblockEnemyTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // The game is read from the scheduler at each run, not kept.
        scheduler.game.unblockEnemies();
    }
}
