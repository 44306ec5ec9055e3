package com.alvobex.crazytank;

/**
 * Runnable that calls resumeGame on the game held by the given TaskScheduler.
 */
class ResumeGameTask implements Runnable {
    final TaskScheduler game;

    ResumeGameTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.resumeGame();
    }
}
