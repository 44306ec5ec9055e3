package com.alvobex.crazytank;

/**
 * Runnable that calls startTicker on the game held by the given TaskScheduler.
 */
class StartTickerTask implements Runnable {
    final TaskScheduler game;

    StartTickerTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.startTicker();
    }
}
