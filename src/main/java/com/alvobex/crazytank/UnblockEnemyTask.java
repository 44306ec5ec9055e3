package com.alvobex.crazytank;

/**
 * Runnable that calls unblockEnemies on the game held by the given TaskScheduler.
 */
class UnblockEnemyTask implements Runnable {
    final TaskScheduler game;

    UnblockEnemyTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.unblockEnemies();
    }
}
