package com.alvobex.crazytank;

/**
 * Runnable that calls spawnEnemy on the game held by the given TaskScheduler.
 */
class EnemyBornTask implements Runnable {
    final TaskScheduler game;

    EnemyBornTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.spawnEnemy();
    }
}
