package com.alvobex.base;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view redrawn on its own thread about every 120 ms
 *
 */
public class AnimationView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private volatile Thread renderThread = null;
	public SurfaceHolder surfaceHolder = null;
	private volatile boolean running = false;
    
	public AnimationView(Context context) {
		super(context);
		initSurface();
	}
	
	public void drawFrame(Canvas canvas) {
		//subclasses draw the frame here

	}
	
	/**
	 * Draws one frame; prepareFrame then drawFrame run only when a canvas was got, and the canvas
	 * is always posted back.
	 */
	public void renderFrame(SurfaceHolder surfaceHolder) {
		Canvas canvas = null;
        try
        { canvas = surfaceHolder.lockCanvas();
          // lockCanvas may return null when the surface is not ready; that frame is skipped.
          if(canvas != null)
          {
        	  prepareFrame();
        	  drawFrame(canvas);
          }
        }catch (Exception e){
        	// Any drawing error is printed and the render loop keeps running.
        	e.printStackTrace();
        }finally
        {
          // do this in a finally so that if an exception is thrown
          // during the above, we don't leave the Surface in an
          // inconsistent state
          if(canvas != null)
          {
            surfaceHolder.unlockCanvasAndPost(canvas);
          }
        }
	}
	
    public boolean initSurface()
    {
      // Registering this view as the holder's callback is what makes surfaceCreated and
      // surfaceDestroyed start and stop drawing.
      surfaceHolder = this.getHolder();
      surfaceHolder.addCallback(this);
      setKeepScreenOn(true);
      return true;
    }
 
	public void prepareFrame() {
		//hook called before drawFrame
	}
	
	
    public void start(){
        //执行线程
        renderThread=null;
        // Set before the thread starts, so run never sees false and ends at once.
        running = true;
        renderThread=new Thread(this);
        renderThread.start();
    }
    
    public void stop(){
    	// Cleared first, so the loop ends after the frame in progress and the join below returns.
    	running = false;
    	// Waits for the frame being drawn, so a start right after this finds the old thread gone;
    	// the drawing thread itself, stopping at the last frame, does not wait for itself.
    	if (renderThread != null && renderThread != Thread.currentThread())
    	{
    		try {
    			renderThread.join();
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	

	@Override
	public void run() {
		// The holder is read once, so one run of the loop always draws to the same holder.
		SurfaceHolder surface = this.surfaceHolder;
		long startTime= 0;
		long endTime = 0;			
		long frameSpeed = 120;//刷新速度
		
		while (running){
			startTime = System.currentTimeMillis();//开始运行程序的时间	
			renderFrame(surface);
			endTime = System.currentTimeMillis();//运行目标程序的时间
			// Sleeps out the rest of the 120 ms slot; a frame that took 30 ms sleeps 90 ms, a slow
			// frame starts the next at once.
			if((endTime - startTime) < frameSpeed){
				try {
					Thread.sleep(frameSpeed - (endTime - startTime));//让线程休息一会
				} catch (InterruptedException e) {
					// An interrupt only cuts the sleep short; the loop goes on while running is
					// true.
					e.printStackTrace();
				} 
			}
		}
		
		System.gc();
	}

	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
	
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// stop joins the drawing thread, so no frame locks the canvas after this returns.
		stop();
	}
}
