package com.alvobex.crazytank;

/**
 * Runnable that calls unblockPlayer on the game held by the given TaskScheduler.
 */
class UnblockPlayerTask implements Runnable {
    final TaskScheduler game;

    UnblockPlayerTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.unblockPlayer();
    }
}
