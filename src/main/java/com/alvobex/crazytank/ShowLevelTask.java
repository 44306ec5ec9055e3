package com.alvobex.crazytank;

/**
 * Runnable that calls restartLevel on the game held by the given TaskScheduler.
 */
class ShowLevelTask implements Runnable {
    final TaskScheduler game;

    ShowLevelTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.restartLevel();
    }
}
