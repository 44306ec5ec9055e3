package com.alvobex.crazytank;

/**
 * Runnable that calls onEnemyBornTimer on the game held by the given TaskScheduler.
 */
class EnemyBornTimerTask implements Runnable {
    final TaskScheduler game;

    EnemyBornTimerTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.onEnemyBornTimer();
    }
}
