/*
 * Draws a sound on/off screen as a two-position slider between a title bar and a bottom bar with
 * an OK button, and turns key and touch input into calls to activity.applyConfig. thumbX is the
 * only state that input changes. onDraw works out the track split, the thumb position and which
 * half of the label bitmap to show from thumbX and isSoundEnabled. A key press or touch release
 * puts the thumb at one end, and confirmSelection saves the setting and posts handler message 2.
 */
package com.alvobex.crazytank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvobex.base.crazytank.R;

public class VolumeSliderView extends View {
    int trackLeft;
    int trackTop;
    public int trackWidth;
    public int trackHeight;
    /**
     * Centre x of the thumb: trackLeft plus half the thumb width when sound is off, trackLeft plus
     * half the track bitmap width when it is on.
     */
    int thumbX;

    CrazyTankActivity activity = null;
    Paint paint = null;
    Bitmap textBitmap = null;
    Bitmap thumbBitmap = null;
    Bitmap boardBitmap = null;
    Bitmap trackBitmap = null;
    Bitmap topBarBitmap = null;
    Bitmap bottomBarBitmap = null;
    Rect dstRect = null;
    Rect srcRect = null;

    public VolumeSliderView(CrazyTankActivity app) {
        super(app);

        // These values hold only until loadBitmaps, which resets both from the track bitmap.
        trackWidth = 81;
        trackHeight = 28;
        dstRect = new Rect();
        srcRect = new Rect();
        activity = app;
        paint = new Paint();
        // Bitmaps must load before the two compute calls, because those read boardBitmap and
        // trackBitmap.
        loadBitmaps();
        trackLeft = computeTrackLeft();
        trackTop = computeTrackTop();

        if (activity.isSoundEnabled()) {
            thumbX = trackLeft + trackBitmap.getWidth() / 2;
        } else {
            thumbX = trackLeft + thumbBitmap.getWidth() / 2;
        }
    }

    private Bitmap createBottomBar() {
        Matrix matrix = new Matrix();
        Bitmap bottomBarBk = activity.loadBitmap(R.drawable.bottom_bar_bk);
        Bitmap leftBtBitmap = activity.loadBitmap(R.drawable.left_down_ok_bt);

        // The bar is the full screen width and scaleY(49) tall; the background is stretched on
        // each axis separately to fill it.
        Bitmap dstBitmap = Bitmap.createBitmap(CrazyTankActivity.screenWidth, scaleY(49),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        float scaleW = dstBitmap.getWidth() / (float)(bottomBarBk.getWidth());
        float scaleH = dstBitmap.getHeight() / (float)(bottomBarBk.getHeight());
        matrix.setScale(scaleW, scaleH);
        Bitmap tempBitmap = Bitmap.createBitmap(bottomBarBk, 0, 0, bottomBarBk.getWidth(),
                bottomBarBk.getHeight(), matrix, true);
        canvas.drawBitmap(tempBitmap, 0, 0, null);

        // button takes 30/49 of the bar height
        scaleW = dstBitmap.getHeight() * 30.0f / 49.0f / leftBtBitmap.getHeight();
        scaleH = dstBitmap.getHeight() * 30.0f / 49.0f / leftBtBitmap.getHeight();
        matrix.setScale(scaleW, scaleH);
        tempBitmap = Bitmap.createBitmap(leftBtBitmap, 0, 0, leftBtBitmap.getWidth(), leftBtBitmap.getHeight(), matrix, true);
        // The same factor on both axes keeps the button's aspect ratio; it sits 11/480 of the
        // width from the left edge (22 px on a 960-wide screen) and is centred vertically.
        canvas.drawBitmap(tempBitmap, (int)(11f * dstBitmap.getWidth() / 480.0f),
                (dstBitmap.getHeight() - tempBitmap.getHeight()) / 2, null);

        return dstBitmap;
    }

    private Bitmap createTopBar() {
        Matrix matrix = new Matrix();
        Bitmap topBarBk = activity.loadBitmap(R.drawable.top_bar_bk);
        Bitmap frontBitmap = activity.loadBitmap(R.drawable.sound_note_title);
        float scaleX, scaleY;

        Bitmap dstBitmap = Bitmap.createBitmap(CrazyTankActivity.screenWidth, scaleY(44),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        scaleX = dstBitmap.getWidth() / (float)(topBarBk.getWidth());
        scaleY = dstBitmap.getHeight() / (float)(topBarBk.getHeight());
        matrix.setScale(scaleX, scaleY);
        Bitmap tempBitmap = Bitmap.createBitmap(topBarBk, 0, 0, topBarBk.getWidth(),
                topBarBk.getHeight(), matrix, true);
        canvas.drawBitmap(tempBitmap, 0, 0, null);

        // title takes 21/44 of the bar height
        scaleX = dstBitmap.getHeight() * 21.0f / 44.0f / frontBitmap.getHeight();
        scaleY = dstBitmap.getHeight() * 21.0f / 44.0f / frontBitmap.getHeight();

        matrix.setScale(scaleX, scaleY);
        tempBitmap = Bitmap.createBitmap(frontBitmap, 0, 0, frontBitmap.getWidth(), frontBitmap.getHeight(), matrix, true);
        // Scaled the same on both axes, then centred both ways in the bar.
        canvas.drawBitmap(tempBitmap, (dstBitmap.getWidth() - tempBitmap.getWidth()) / 2,
                (dstBitmap.getHeight() - tempBitmap.getHeight()) / 2, null);

        return dstBitmap;
    }

    int scaleX(int width) {
        return activity.scaleWidth(width);
    }

    /**
     * Drops every bitmap, paint and rect reference; onDraw reads all of them, so the view must not
     * be drawn after this.
     */
    public void recycle() {
        paint = null;
        textBitmap = null;
        thumbBitmap = null;
        boardBitmap = null;
        trackBitmap = null;
        topBarBitmap = null;
        bottomBarBitmap = null;
        dstRect = null;
        srcRect = null;

        System.gc();
    }

    int computeTrackLeft() {
        // The track starts 290/456 of the way across the centred board; a screen 800 wide and a
        // board 456 wide give 172 + 290 = 462.
        return (CrazyTankActivity.screenWidth - boardBitmap.getWidth()) / 2 + boardBitmap.getWidth() * 290 / 456;
    }

    int scaleY(int height) {
        return activity.scaleHeight(height);
    }

    int computeTrackTop() {
        // Centres the track vertically.
        return (CrazyTankActivity.screenHeight - trackBitmap.getHeight()) / 2;
    }

    void loadBitmaps() {
        textBitmap = activity.loadBitmap(R.drawable.bt_text);
        thumbBitmap = activity.loadBitmap(R.drawable.slip_bt);
        boardBitmap = activity.loadBitmap(R.drawable.bt_board);
        trackBitmap = activity.loadBitmap(R.drawable.slip_board);

        topBarBitmap = createTopBar();
        bottomBarBitmap = createBottomBar();

        // The track bitmap is twice the visible track width: its left half is drawn left of the
        // thumb and its right half to the right of it.
        trackWidth = trackBitmap.getWidth() / 2;
        trackHeight = trackBitmap.getHeight();
    }

    void confirmSelection() {
        // Saves the current sound setting, whatever the thumb position, then posts message 2.
        activity.saveConfig(activity.isSoundEnabled());
        activity.uiHandler.sendEmptyMessage(2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        // Both bars are screenWidth wide, so this x works out to 0.
        canvas.drawBitmap(topBarBitmap, (CrazyTankActivity.screenWidth - bottomBarBitmap.getWidth()) / 2,
                0, null);
        canvas.drawBitmap(boardBitmap, (CrazyTankActivity.screenWidth - boardBitmap.getWidth()) / 2,
                (CrazyTankActivity.screenHeight - boardBitmap.getHeight()) / 2, null);

        // The label sits 34/456 of the way across the board, takes one half of textBitmap's height
        // and is centred vertically; the bottom half is drawn when sound is on, the top half when
        // it is off.
        dstRect.set((CrazyTankActivity.screenWidth - boardBitmap.getWidth()) / 2 + (boardBitmap.getWidth() * 34) / 456,
                (CrazyTankActivity.screenHeight - textBitmap.getHeight() / 2) / 2,
                (CrazyTankActivity.screenWidth - boardBitmap.getWidth()) / 2 + (boardBitmap.getWidth() * 34) / 456
                        + textBitmap.getWidth(),
                (CrazyTankActivity.screenHeight - textBitmap.getHeight() / 2) / 2 + textBitmap.getHeight() / 2);

        if (activity.isSoundEnabled()) {
            srcRect.set(0, textBitmap.getHeight() / 2, textBitmap.getWidth(), textBitmap.getHeight());
            canvas.drawBitmap(textBitmap, srcRect, dstRect, null);
        } else {
            srcRect.set(0, 0, textBitmap.getWidth(), textBitmap.getHeight() / 2);
            canvas.drawBitmap(textBitmap, srcRect, dstRect, null);
        }

        // The left segment is copied 1:1 from the start of the track bitmap up to the thumb.
        // Example: a track bitmap 162 wide (trackWidth 81), a thumb 20 wide and trackLeft 300; off
        // puts thumbX at 310 and copies source 0..10 to 300..310.
        dstRect.set(trackLeft, trackTop, thumbX, trackTop + trackHeight);
        srcRect.set(0, 0, thumbX - dstRect.left, trackHeight);
        canvas.drawBitmap(trackBitmap, srcRect, dstRect, null);

        // The right segment runs from the thumb to the track end plus half a thumb, copied 1:1
        // from the bitmap's right half; in the example, off copies source 81..162 to 310..391, and
        // on (thumbX 381) copies 152..162 to 381..391.
        dstRect.set(thumbX, trackTop, trackLeft + trackWidth + thumbBitmap.getWidth() / 2, trackTop
                + trackHeight);
        srcRect.set(trackBitmap.getWidth() / 2 + (thumbX - (trackLeft + thumbBitmap.getWidth() / 2)), 0,
                trackBitmap.getWidth(), trackHeight);
        canvas.drawBitmap(trackBitmap, srcRect, dstRect, null);

        // Drawn centred on thumbX, with its top aligned to the track.
        canvas.drawBitmap(thumbBitmap, thumbX - thumbBitmap.getWidth() / 2, dstRect.top, null);
        canvas.drawBitmap(bottomBarBitmap, (CrazyTankActivity.screenWidth - bottomBarBitmap.getWidth()) / 2,
                CrazyTankActivity.screenHeight - bottomBarBitmap.getHeight(), null);

        super.onDraw(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_DOWN:
            // Left and down pass false to applyConfig, up and right pass true; every key, handled
            // or not, triggers a redraw.
            activity.applyConfig(false);
            thumbX = trackLeft + thumbBitmap.getWidth() / 2;
            break;
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            activity.applyConfig(true);
            thumbX = trackLeft + trackBitmap.getWidth() / 2;
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            confirmSelection();
            break;
        }

        invalidate();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x, y;

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            x = (int) event.getX();
            y = (int) event.getY();
            // A press moves the thumb only when it lands inside the track, and the thumb is then
            // clamped half a thumb width inside each end.
            if (x >= trackLeft && x <= trackLeft + trackWidth && y >= trackTop
                    && y <= trackTop + trackHeight) {
                thumbX = x;
                if (thumbX < trackLeft + thumbBitmap.getWidth() / 2) {
                    thumbX = trackLeft + thumbBitmap.getWidth() / 2;
                }
                if (thumbX > trackLeft + trackWidth - thumbBitmap.getWidth() / 2) {
                    thumbX = trackLeft + trackWidth - thumbBitmap.getWidth() / 2;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            x = (int) event.getX();
            y = (int) event.getY();

            // A move outside the inner range, or off the track vertically, leaves the thumb where
            // it was instead of clamping it.
            if (x >= trackLeft + thumbBitmap.getWidth() / 2 && x <= trackLeft + trackWidth - thumbBitmap.getWidth() / 2
                    && y >= trackTop && y <= trackTop + trackHeight) {
                thumbX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
            x  = (int) event.getX();
            y  = (int) event.getY();

            // bottom-left corner acts as the OK button
            if (x < scaleX(80) && y > CrazyTankActivity.screenHeight - scaleY(50)) {
                confirmSelection();
            } else {
                // Outside the OK corner the thumb goes to an end: at or left of the midpoint
                // (trackLeft + 40 when trackWidth is 81) turns sound off, right of it turns sound
                // on. A release in the OK corner confirms without moving the thumb.
                if (thumbX <= trackLeft + trackWidth / 2) {
                    activity.applyConfig(false);
                    thumbX = trackLeft + thumbBitmap.getWidth() / 2;
                } else if (thumbX >= trackLeft + trackWidth / 2) {
                    activity.applyConfig(true);
                    thumbX = trackLeft + trackBitmap.getWidth() / 2;
                }
            }
            break;
        }

        invalidate();
        // Returning true keeps move and up events coming after the press.
        return true;
    }
}
