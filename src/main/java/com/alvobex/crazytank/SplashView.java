/*
 * Shows a logo centred on a white background and leaves the splash when a three-second timer
 * fires, a key is released or a touch ends. Every exit path goes through dismiss or the timeout
 * task, and both post handler message 1 only while the activity state is 0. pause cancels the
 * timer and drops any pending message 1. resume then dismisses at once instead of restarting the
 * timer.
 */
package com.alvobex.crazytank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvobex.base.crazytank.R;

import java.util.Timer;

public class SplashView extends View {
    private Timer timer = null;
    boolean paused = false;
    Bitmap logoBitmap = null;
    CrazyTankActivity activity = null;

    public SplashView(CrazyTankActivity app) {
        super(app);

        activity = app;        
        logoBitmap = activity.loadBitmap(R.drawable.egamelogo);

        startTimer();
    }

    private void startTimer() {
        if (timer == null) {
            // Uses a daemon timer so the process is not kept alive by it; the null check stops a
            // second call from scheduling a second timeout.
            timer = new Timer(true);
            timer.schedule(new SplashTimeoutTask(this), 3000);
        }
    }

    public void release() {
        cancelTimer();
        logoBitmap = null;
        
        System.gc();
    }
    
    protected void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Set to null after cancelling because a cancelled Timer cannot schedule again, so
        // startTimer would need to create a new one.
        timer = null;
    }

    /**
     * Message 1 is sent only when getState() returns 0; removing it first keeps a single pending copy.
     */
    public void dismiss() {
        cancelTimer();
        
        if (activity.getState() == 0) {
            setFocusable(false);
            activity.uiHandler.removeMessages(1);
            activity.uiHandler.sendEmptyMessage(1);
        }
    }

    protected void resume() {
        if (paused) {
            paused = false;
            dismiss();
        }
    }

    protected void pause() {
        paused = true;
        activity.uiHandler.removeMessages(1);
        cancelTimer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRGB(0xff, 0xff, 0xff);
        canvas.drawBitmap(logoBitmap, (this.getWidth() - logoBitmap.getWidth()) / 2,
                (this.getHeight() - logoBitmap.getHeight()) / 2, null);
        // Focus is granted only once the logo has been drawn, so key releases reach onKeyUp from
        // then on; dismiss removes focus again.
        setFocusable(true);

        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        dismiss();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            dismiss();
            break;
        }
        // Returning true for every action keeps the ACTION_UP that follows a press coming to this
        // view.
        return true;
    }
}
