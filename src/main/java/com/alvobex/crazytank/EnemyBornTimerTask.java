package com.alvobex.crazytank;

/**
 * Runnable that calls onEnemyBornTimer on the game held by the given TaskScheduler.
 */
class EnemyBornTimerTask implements Runnable {
    final TaskScheduler scheduler;

    EnemyBornTimerTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // Reads the game from the scheduler on every run, never a stored copy.
        scheduler.game.onEnemyBornTimer();
    }
}
