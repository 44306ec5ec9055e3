package com.alvobex.crazytank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the device's surface, part of the host: Robolectric's own holder gives no canvas and
 * never reports the surface. Here lockCanvas draws into a screen-sized back buffer, one caller at a
 * time, unlockCanvasAndPost copies it into the frame that is shown, and the surface is created and
 * destroyed as the view is attached and detached.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {
	@RealObject
	SurfaceView view;
	Bitmap frame, back;
	final ReentrantLock lock = new ReentrantLock();
	final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			// Held from here until unlockCanvasAndPost, so one caller draws into back at a time; a
			// lock without a post keeps every other caller waiting.
			lock.lock();
			if (back == null)
				back = Bitmap.createBitmap(view.getResources().getDisplayMetrics().widthPixels,
						view.getResources().getDisplayMetrics().heightPixels, Bitmap.Config.ARGB_8888);
			// Each call wraps the same back buffer, so earlier drawing stays until overdrawn.
			return new Canvas(back);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Host.screen reads frame under the same monitor, so a screenshot never sees half a
			// copy.
			synchronized (DeviceSurface.this) {
				if (frame == null)
					frame = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
				// Cleared first, so transparent pixels of back leave nothing of the older frame.
				frame.eraseColor(0);
				new Canvas(frame).drawBitmap(back, 0, 0, null);
			}
			lock.unlock();
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View v) {
			}

			public void onViewDetachedFromWindow(View v) {
				// Removed on the first detach, so a later attach adds its own listener and destroy
				// is reported once per detach.
				v.removeOnAttachStateChangeListener(this);
				// Copied, as a callback may add or remove callbacks while being called.
				for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
					callback.surfaceDestroyed(holder);
			}
		});
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
			callback.surfaceCreated(holder);
	}
}
