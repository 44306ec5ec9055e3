package com.alvobex.crazytank;

/**
 * Runnable that calls getState on the scheduler's game and keeps no result.
 */
class GetStateTask implements Runnable {
    final TaskScheduler game;

    GetStateTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.getState();
    }
}
