package com.alvobex.crazytank;

/**
 * Runnable that calls presentFrameSafely on the game held by the given TaskScheduler.
 */
class StartGameLoopTask implements Runnable {
    final TaskScheduler game;

    StartGameLoopTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.presentFrameSafely();
    }
}
