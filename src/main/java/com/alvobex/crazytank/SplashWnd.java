/*
 * Splash animation showing nine logo bitmaps in turn, each centred on a white background,
 * advancing one logo per animation frame. After the ninth logo, prepareFrame stops the animation
 * and schedules SplashTimerTask on a daemon timer for two seconds later. Any key release, or a
 * touch release, skips ahead at once by stopping both and posting message 3. release cancels the
 * timer, stops the animation and drops the bitmaps.
 */
package com.alvobex.crazytank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvobex.base.AnimationView;
import com.alvobex.base.crazytank.R;

import java.util.Timer;

public class SplashWnd extends AnimationView {
	private Bitmap[] logos = null;
	/**
	 * Index into logos from 0 to 8; it stays at 8 once the last logo is reached.
	 */
	private byte frame = 0;
	private Timer timer = null;
	CrazyTankActivity activity = null;

	protected void dismiss() {
		skipSplash();
	}

	protected void pauseSplash() {
		stop();
		stopTimer();
	}

	@Override
	public void drawFrame(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (frame < 9) {
			canvas.drawBitmap(logos[frame],
					(CrazyTankActivity.screenWidth - logos[frame].getWidth()) / 2,
					(CrazyTankActivity.screenHeight - logos[frame].getHeight()) / 2, null);
		}
	}

	public SplashWnd(CrazyTankActivity act) {
		super(act);
		loadLogos(act);
	}

	private void loadLogos(CrazyTankActivity act) {
		int logoNames[] = { R.drawable.logo1, R.drawable.logo2,
				R.drawable.logo3, R.drawable.logo4, R.drawable.logo5,
				R.drawable.logo6, R.drawable.logo7, R.drawable.logo8,
				R.drawable.logo9 };
		activity = act;
		logos = new Bitmap[9];
		for (int i = 0; i < 9; i++) {
			logos[i] = activity.loadBitmap(logoNames[i]);
		}
	}

	private void releaseLogos() {
		if (logos != null) {
			for (int i = 0; i < 9; i++) {
				logos[i] = null;
			}
			logos = null;
		}
	}

	@Override
	public void prepareFrame() {
		// Frame 8 is the last logo: the animation stops there and the timer keeps it on screen for
		// 2000 ms.
		if (frame == 8) {
			stop();
			startTimer();
		} else {
			frame++;
		}
	}

	private void startTimer() {
		stop();
		// Daemon timer, so a pending splash task alone does not keep the JVM running.
		timer = new Timer(true);
		timer.schedule(new SplashTimerTask(this), 2000);
	}

	public void release() {
		stopTimer();
		stop();
		releaseLogos();
		System.gc();
	}

	private void stopTimer() {
		if (null != timer) {
			timer.cancel();
		}
		timer = null;
	}

	public void skipSplash() {
		stop();
		stopTimer();
		activity.uiHandler.sendEmptyMessage(3);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		skipSplash();
		return super.onKeyUp(keyCode, msg);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			skipSplash();
		}
		// Every touch event is consumed, but only ACTION_UP skips, so one tap skips once.
		return true;
	}
}
