package com.alvobex.crazytank;

/**
 * Runnable that calls handleTimeout on the game held by the given TaskScheduler.
 */
class HandleTimeoutTask implements Runnable {
    final TaskScheduler game;

    HandleTimeoutTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.handleTimeout();
    }
}
