/*
 * Shows a grayscale snapshot of the game screen with the game-over image centred on it, then moves
 * on by posting message 100 to the activity's UI handler. The constructor builds the composite
 * bitmap once and starts a daemon Timer whose GameOverTimerTask posts message 100 after two
 * seconds. pause cancels the timer and any pending message 100. A later key-up or touch-up then
 * goes through restartGame, which posts message 100 only while the activity state is 12.
 */
package com.alvobex.crazytank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvobex.base.crazytank.R;

import java.util.Timer;

public class EndScreen extends View
{
	private Timer timer = null;
	boolean paused = false;
	Bitmap grayBitmap = null;
	CrazyTankActivity activity = null;

	public EndScreen(CrazyTankActivity mainActivity)
	{
		super(mainActivity);

		activity = mainActivity;

		Bitmap bmp = activity.gameScreen.snapshot(true);
		// toGrayscale reads activity to load the overlay, so activity must be assigned before this
		// call.
		grayBitmap = toGrayscale(bmp);

		startTimer();
	}

	private void startTimer()
	{
		if (timer == null)
		{
			// A daemon timer thread does not keep the process alive on its own.
			timer = new Timer(true);
			// Fires once, 2000 ms later. The null check stops a second call from scheduling a
			// second task.
			timer.schedule(new GameOverTimerTask(this), 2000);
		}
	}

	public Bitmap toGrayscale(Bitmap bmpColor)
	{
		Bitmap bmpOverlay = activity.loadBitmap(R.drawable.game_over_text);

		int height = bmpColor.getHeight();
		int width = bmpColor.getWidth();

		// RGB_565 has no alpha channel. The result has the same size as the snapshot.
		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);

		Paint paint = new Paint();

		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 makes the paint draw in gray. The overlay is drawn with a null paint, so it
		// keeps its colours.
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);

		// Draw gray bmp.
		c.drawBitmap(bmpColor, 0, 0, paint);

		// Draw over bmp.
		c.drawBitmap(bmpOverlay, (width - bmpOverlay.getWidth()) / 2,
		             (height - bmpOverlay.getHeight()) / 2, null);

		return bmpGrayscale;
	}

	public void release()
	{
		stopTimer();

		grayBitmap = null;

		System.gc();
	}

	protected void stopTimer()
	{
		if (timer != null)
			timer.cancel();

		timer = null;
		// Also drops a message 100 already posted by the timer task but not yet handled.
		activity.uiHandler.removeMessages(100);
	}

	public void restartGame()
	{
		stopTimer();

		// Message 100 is posted only when getState() returns 12.
		if (activity.getState() == 12)
		{
			activity.uiHandler.sendEmptyMessage(100);
		}
	}

	protected void resume()
	{
		if (paused)
		{
			paused = false;
			restartGame();
		}
	}

	protected void pause()
	{
		paused = true;
		stopTimer();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Centres the bitmap. For example, a view 800 wide with a bitmap 480 wide draws at x =
		// 160.
		canvas.drawBitmap(grayBitmap, (this.getWidth() - grayBitmap.getWidth()) / 2,
		                  (this.getHeight() - grayBitmap.getHeight()) / 2, null);
		setFocusable(true);
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Consumes every key press; the screen acts only on key-up.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// While this screen is paused, input resumes it instead of restarting.
		if (paused)
			resume();
		else
			restartGame();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Only the finger lifting acts, so one tap triggers once.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (paused)
				resume();
			else
				restartGame();
		}
		return true;
	}
}
