package com.alvobex.crazytank;

/**
 * Runnable that calls pauseGame on the game held by the given TaskScheduler.
 */
class PauseGameTask implements Runnable {
    final TaskScheduler game;

    PauseGameTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.pauseGame();
    }
}
