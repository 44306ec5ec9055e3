/*
 * Hosts the game on a SurfaceView and drives it from a background thread that draws through the
 * activity's game screen, pacing each frame to at least 50 ms. Key and touch events go to that
 * screen first and fall back to the view's defaults when it declines them. requestAction stores a
 * start action and posts message 5; when the surface is created, surfaceCreated runs the stored
 * action if the activity reports state 5. Destroying the surface stops the thread, and dispose
 * also detaches the holder callback and clears the shared paint.
 */
package com.alvobex.crazytank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alvobex.base.crazytank.R;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private volatile Thread thread;

	/**
	 * Loop flag read by run on the drawing thread; volatile so a false written by stopThread from
	 * another thread ends the loop after the current frame.
	 */
	private volatile boolean running;

	public SurfaceHolder holder;

	private CrazyTankActivity activity = null;

	/**
	 * Action stored by requestAction and read by surfaceCreated: 1 and 2 start a level, 3 resumes,
	 * and 0 or any other value does nothing.
	 */
	public int pendingAction = 0;

	/**
	 * Static and shared: drawFrame stores each locked canvas here, so between frames it still
	 * refers to the last canvas that was posted.
	 */
	public static Canvas canvas = null;

	public static Paint paint = null;

	/**
	 * 构造函数
	 */
	public GameSurfaceView(CrazyTankActivity context) {
		super(context);
		bind(context);
	}

	/**
	 * 绑定Activity对象
	 */
	private void bind(CrazyTankActivity context) {
		activity = context;
		holder = getHolder();
		holder.addCallback(this); // 接收Surface生命周期的消息
		pendingAction = 0;
		// 创建一个画笔对象，并且设置为白色
		paint = new Paint();
		paint.setColor(Color.WHITE);
		// 保持屏幕常亮不锁屏
		setKeepScreenOn(true);
	}

	/**
	 * Renders one game frame off-screen into a screen-sized bitmap; with mask set, the transparent
	 * drawable is tiled over all of it. The loops run numX+1 by numY+1 tiles so a partial tile
	 * covers the remainder, e.g. a 480-wide screen with 100-wide tiles gets 4+1 = 5 columns
	 * reaching 500.
	 */
	public Bitmap captureScreen(boolean mask) {
		Bitmap bmp = Bitmap.createBitmap(CrazyTankActivity.screenWidth,
				CrazyTankActivity.screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		if (bmp == null || canvas == null) {
			return null;
		}
		activity.gameScreen.drawFrame(canvas);
		if (mask) {
			final Bitmap transparent = activity
					.loadBitmap(R.drawable.transparent);
			int numX = bmp.getWidth() / transparent.getWidth();
			int numY = bmp.getHeight() / transparent.getHeight();

			for (int i = 0; i < (numX + 1); i++) {
				for (int j = 0; j < (numY + 1); j++) {
					canvas.drawBitmap(transparent, transparent.getWidth() * i,
							transparent.getHeight() * j, null);
				}
			}
		}
		return bmp;
	}

	/**
	 * 释放资源
	 */
	public void dispose() {
		stopThread();
		if (holder != null) {
			holder.removeCallback(this);
			holder = null;
		}
		thread = null;
		paint = null;
	}

	/**
	 * 请求特定的动作
	 */
	public void requestAction(int act) {
		pendingAction = act;
		activity.uiHandler.sendEmptyMessage(5);
	}

	/**
	 * 启动线程
	 */
	public void startThread() {
		// A new Thread is made on each start because a finished Thread cannot be restarted;
		// running is set before start so the loop is entered.
		thread = null;
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 停止线程
	 */
	public void stopThread() {
		running = false;
		// Waits for the frame being drawn, so nothing is posted after the surface or the holder
		// is gone and a start right after this finds the old thread ended; the drawing thread
		// itself, stopping at the end of a game, does not wait for itself.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 绘制
	 */
	public void drawFrame() {
		// The finally posts whatever canvas was locked even when drawing threw, so the surface is
		// never left locked for the next frame.
		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				activity.gameScreen.drawAndEnd(canvas);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * 按下按键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (activity.gameScreen.dispatchKey(keyCode, msg))
			return true;
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * 按键弹起
	 */
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		if (activity.gameScreen.handleKeyUp(keyCode, msg))
			return true;
		return super.onKeyUp(keyCode, msg);
	}

	public boolean onTouchEvent(MotionEvent me) {
		if (activity.gameScreen.handleTouchMove(me))
			return true;
		return super.onTouchEvent(me);
	}

	public void run() {
		long now, then, elapsed;
		while (running) {
			// Times the draw and sleeps the rest of 50 ms: a 20 ms frame sleeps 30 ms, while a
			// frame of 50 ms or more loops again at once.
			now = System.currentTimeMillis();
			drawFrame();
			then = System.currentTimeMillis();
			elapsed = then - now;
			// 每帧至少50毫秒
			if (elapsed < 50L) {
				try {
					Thread.sleep(50L - elapsed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Pending actions run only when getState() returns 5: 1 and 2 start a level with flag 0 or 1,
		// and 3 resumes a saved game.
		if (activity.getState() == 5) {
			switch (pendingAction) {
			case 1: // create
				activity.gameScreen.startLevel((byte) 0);
				break;
			case 2:
				activity.gameScreen.startLevel((byte) 1);
				break;
			case 3: // load
				activity.gameScreen.resumeGame();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops and joins the drawing thread before the surface goes away, since drawFrame locks
		// this holder's canvas.
		stopThread();
	}
}
