package com.alvobex.crazytank;

/**
 * Runnable that calls stopTicker on the game held by the given TaskScheduler.
 */
class StopTickerTask implements Runnable {
    final TaskScheduler game;

    StopTickerTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.stopTicker();
    }
}
