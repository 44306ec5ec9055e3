package com.alvobex.crazytank;

/**
 * Runnable that calls drawPrepareFrame on the game held by the given TaskScheduler.
 */
class PlayerRebornTask implements Runnable {
    final TaskScheduler scheduler;

    PlayerRebornTask(TaskScheduler taskscheduler) {
        super();
        scheduler = taskscheduler;
    }

    public void run() {
        // The game is looked up through the scheduler at each run.
        scheduler.game.drawPrepareFrame();
    }
}
