package com.alvobex.crazytank;

/**
 * Runnable that calls isSending on the scheduler's game and keeps no result.
 */
class IsSendingTask implements Runnable {
    final TaskScheduler game;

    IsSendingTask(TaskScheduler taskscheduler) {
        super();
        game = taskscheduler;
    }

    public void run() {
        game.game.isSending();
    }
}
