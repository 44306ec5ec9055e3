package com.alvobex.crazytank;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The host's side of a run: starts CrazyTankActivity as Android would, with room on the device's
 * storage, and plays keys, touches, dialog buttons, waits, leaving and coming back against it.
 */
public class Host {
	public static ActivityController<CrazyTankActivity> controller;
	public static CrazyTankActivity activity;

	public static CrazyTankActivity start() {
		// Registers free space on the root directory, so the activity finds room on storage.
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100000, 50000, 50000);
		controller = Robolectric.buildActivity(CrazyTankActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	/** Saves the instance state and creates the activity again from it, as Android does on a restart. */
	public static CrazyTankActivity restart() {
		Bundle state = new Bundle();
		controller.pause();
		// Runs what the pause posted before the state is saved.
		shadowOf(Looper.getMainLooper()).idle();
		controller.saveInstanceState(state).stop().destroy();
		// setup with the bundle hands the saved state to the new activity's onCreate.
		controller = Robolectric.buildActivity(CrazyTankActivity.class).setup(state);
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A new game from the start menu, played until the level board has gone. */
	public static GameScreen newGame() {
		start();
		go(4);
		key("DPAD_CENTER");
		wait(2200);
		return activity.gameScreen;
	}

	/** Ends the run as Android would when the user leaves: pause, stop, destroy. */
	public static void stop() {
		// An activity a test already ended is not taken through the lifecycle again.
		if (controller != null && !activity.isDestroyed())
			controller.pause().stop().destroy();
		controller = null;
	}

	/** Moves to a screen state the way the program's own messages do. */
	public static void go(int state) {
		activity.uiHandler.sendEmptyMessage(state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets ms pass on the main looper's clock and in real time, in steps of 10 ms. */
	public static void wait(int ms) {
		for (int done = 0; done < ms; done += 10) {
			try {
				// Real sleep lets drawing threads run while the looper clock moves the same 10 ms;
				// wait(25) takes three steps, 30 ms.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
		}
	}

	/** The user leaves with Home (pause, stop), ms pass, and comes back (restart, resume). */
	public static void home(int ms) {
		controller.pause().stop();
		wait(ms);
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void key(String name) {
		hold(name, 0);
	}

	/** Holds a key down while ms pass; the dialog showing, if any, takes it as on a device. */
	public static void hold(String name, int ms) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		send(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		wait(ms);
		send(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void send(KeyEvent event) {
		// A showing dialog takes the key instead of the activity.
		Dialog dialog = dialog();
		if (dialog != null)
			dialog.dispatchKeyEvent(event);
		else
			activity.dispatchKeyEvent(event);
	}

	/** Presses at the first point, moves through the others and lifts at the last. */
	public static void touch(int... xy) {
		hold(0, xy);
	}

	/** As touch, with ms passing at the last point before the lift. */
	public static void hold(int ms, int... xy) {
		// All events of one gesture share the down time t.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// xy holds x, y pairs; an odd count fails on the last index.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
		}
		wait(ms);
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public static String dialogText() {
		Dialog dialog = dialog();
		if (dialog == null)
			return null;
		// A dialog without a message gives the text "null".
		CharSequence text = ((org.robolectric.shadows.ShadowAlertDialog) Shadow.extract(dialog)).getMessage();
		return String.valueOf(text);
	}

	/** Clicks a button of the dialog showing: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
	public static void button(int which) {
		((AlertDialog) dialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The screen as the user sees it: the window, with the surface's last frame over a surface view
	 * and any dialog showing in the middle.
	 */
	public static Bitmap screen() {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (activity.contentView instanceof SurfaceView) {
			DeviceSurface surface = Shadow.extract(activity.contentView);
			// The same monitor DeviceSurface copies under, so no half-copied frame is drawn.
			synchronized (surface) {
				if (surface.frame != null)
					canvas.drawBitmap(surface.frame, 0, 0, null);
			}
		}
		if (dialog() != null) {
			View window = dialog().getWindow().getDecorView();
			// Centres the dialog: a 300 by 200 dialog on 480 by 320 is drawn at (90, 60).
			canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		return bitmap;
	}

	public static void png(File file) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
