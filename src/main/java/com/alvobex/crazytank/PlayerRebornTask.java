package com.alvobex.crazytank;

/**
 * Runnable that calls drawPrepareFrame on the game held by the given TaskScheduler.
 */
class PlayerRebornTask implements Runnable {
    final TaskScheduler game;

    PlayerRebornTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.drawPrepareFrame();
    }
}
