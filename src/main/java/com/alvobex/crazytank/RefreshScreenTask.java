package com.alvobex.crazytank;

/**
 * Runnable that calls refreshScreen on the game held by the given TaskScheduler.
 */
class RefreshScreenTask implements Runnable {
    final TaskScheduler game;

    RefreshScreenTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.refreshScreen();
    }
}
