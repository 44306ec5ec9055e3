package com.alvobex.crazytank;

/**
 * Runnable that calls spawnEnemy on the game held by the given TaskScheduler.
 */
class EnemyBornTask implements Runnable {
    final TaskScheduler scheduler;

    EnemyBornTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // The game is read from the scheduler each time the task runs, not kept.
        scheduler.game.spawnEnemy();
    }
}
