/*
 * Virtual joystick that follows one touch and keeps a knob inside a circle around a fixed base
 * point. The constructor and initLayout put base and knob at the scaled point (55, 240) and size
 * the circle from the bitmap. onTouch then moves the knob, clamps it to radius baseRadius minus
 * knobPadding through angleOf and moveKnob, and snaps it back to the base when a finger lifts.
 * draw paints the bitmap centred on the knob, and getDirection maps the knob's angle around the
 * base to one of four directions. setMoveArea limits which touches count; after release, draw,
 * setMoveArea and onTouch can no longer be used.
 */
package com.alvobex.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.alvobex.entity.Direction;

/**
 * 虚拟摇杆类 用于响应所需一套摇杆式控制的平台游戏
 */
public class Joystick {

    /**
     * Order matters: getDirection indexes this array with (angle - 45) / 90, so index 0 is up, 1
     * left, 2 down and 3 right.
     */
    private Direction[] directions = new Direction[] { Direction.DIR_UP,
            Direction.DIR_LEFT, Direction.DIR_DOWN, Direction.DIR_RIGHT }; // 方向数组

    private float baseX = 0;
    private float baseY = 0;
    private float baseRadius;

    private float knobX = 0;
    private float knobY = 0;

    private float knobPadding;

    /**
     * Id of the pointer that last moved the knob during ACTION_MOVE, or -1 when no pointer holds
     * it.
     */
    private float activePointerId = -1;
    private Bounds moveArea;

    private BaseActivity activity = null;
    private Bitmap bitmap = null;

    /**
     * 实例化摇杆控件
     */
    public Joystick(BaseActivity activity, Bitmap bitmap) {
        // These literal positions are replaced by initLayout below, and baseRadius is replaced by
        // the bitmap size.
        knobX = 55;
        knobY = 240;

        knobPadding = 20;
        baseX = 55;
        baseY = 240;

        baseRadius = 40;

        activePointerId = -1;

        this.activity = activity;
        initLayout();

        // 初始化图像
        this.bitmap = bitmap;
        // The base radius is half the bitmap's smaller side, using integer division; a 100x80
        // bitmap gives 40.
        baseRadius = Math.min(this.bitmap.getWidth() / 2,  this.bitmap.getHeight() / 2);

        // 实例化移动区域类实例
        moveArea = new Bounds();
    }

    /**
     * 初始化摇杆的中心位置和边距
     */
    public void initLayout() {
        knobX = baseX = activity.scaleWidth(55);
        knobY = baseY = activity.scaleHeight(240);
        // Padding is the smaller of the two scaled 20s, so the knob's reach stays equal on both
        // axes.
        knobPadding = Math.min(activity.scaleWidth(20), activity.scaleHeight(20));
    }

    /**
     * 在摇杆当前位置画出摇杆图片
     */
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, knobX - (bitmap.getWidth() / 2), knobY - (bitmap.getHeight() / 2), null);
    }

    /**
     * 设置移动区域
     */
    public void setMoveArea(Bounds area) {
        moveArea.set(area);
    }

    /**
     * 触屏事件响应处理
     */
    public boolean onTouch(MotionEvent event) {
        int actionPerformed = 0;
        int actionCode = getActionMasked(event);

        // For DOWN and UP events the pointer index comes from the action bits, so the coordinates
        // are those of the finger that changed.
        int touchX = (int) event.getX(getPointerIndex(event));
        int touchY = (int) event.getY(getPointerIndex(event));

        // Touches that start or end outside the move area are reported as handled but leave the
        // knob alone; MOVE events pass through so a dragging finger can leave the area.
        if ((!moveArea.contains(touchX, touchY))
                && (event.getAction() != MotionEvent.ACTION_MOVE)) {
            actionPerformed = 1;
        } else {
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {

                    float relativeX = touchX - baseX;
                    float relativeY = touchY - baseY;
                    // 手指滑动点距离摇杆中心位置小于摇杆移动半径
                    if (Math.sqrt(Math.pow(relativeX, 2) + Math.pow(relativeY, 2)) <= (this.baseRadius - this.knobPadding)) {
                        knobX = touchX;
                        knobY = touchY;

                    } else {
                        // 手指离开摇杆中心位置大于移动半径的时候
                        double angle = angleOf(baseX, baseY, touchX, touchY);
                        // Example: with baseRadius 50 and padding 20, a touch 60 px right of the
                        // base puts the knob 30 px right of it.
                        moveKnob(baseX, baseY, ((this.baseRadius) - (this.knobPadding)),
                                angle);

                    }
                    actionPerformed = 1;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting any pointer recentres the knob, whichever finger was driving it.
                    knobX = baseX;
                    knobY = baseY;
                    actionPerformed = 1;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    // The first pointer found inside the area takes control and ends the loop. A
                    // pointer outside the area recentres the knob only if it was the one in
                    // control.
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        touchX = (int) event.getX(i);
                        touchY = (int) event.getY(i);
                        if (moveArea.contains(touchX, touchY)) {
                            activePointerId = event.getPointerId(i);
                            moveKnobTo(touchX, touchY);
                            actionPerformed = 1;
                            break;
                        } else if (this.activePointerId == event.getPointerId(i)) {
                            activePointerId = -1;
                            knobX = baseX;
                            knobY = baseY;
                        }
                    }
                    actionPerformed = 1;
                    break;
                }
            }
        }
        // False only when the action matches no case, for example a cancel inside the move area.
        return (actionPerformed != 0);
    }

    /**
     * 将摇杆移到触点，超出移动半径时停在半径边缘
     */
    private void moveKnobTo(int x, int y) {
        // Same clamp as ACTION_DOWN: the knob goes to the touch point inside the reach, or to the
        // circle's edge in the direction of the touch.
        if (Math.sqrt(Math.pow(baseX - x, 2) + Math.pow(baseY - y, 2)) <= (this.baseRadius - this.knobPadding)) {
            knobX = x;
            knobY = y;
        } else {
            moveKnob(baseX, baseY, this.baseRadius - this.knobPadding, angleOf(baseX, baseY, x, y));
        }
    }

    /**
     * 设置摇杆新的位置
     * @param baseX 圆心x
     * @param baseY 圆心y
     * @param radius 半径
     * @param angle 弧度
     */
    private void moveKnob(float baseX, float baseY, float radius, double angle) {
        // Screen y grows downward, so a positive angle puts the knob below the base.
        knobX = (float) (baseX + radius * Math.cos(angle));
        knobY = (float) (baseY + radius * Math.sin(angle));
    }

    /**
     * 根据圆心和移动的点来计算移动过之后产生的新角度（弧度）
     */
    private double angleOf(float centerX, float centerY, float x, float y) {
        float AC = y - centerY;
        float BC = x - centerX;
        float AB = (float) Math.sqrt(Math.pow(BC, 2) + Math.pow(AC, 2));
        float cosA = BC / AB;

        // acos gives 0 to π, and points above the centre negate it. A point straight above gives
        // cosA 0, then π/2, then -π/2, which moveKnob places above the base.
        float angleA = (float) Math.acos(cosA);
        if (y < centerY) {
            angleA = -angleA;
        }

        return angleA;
    }

    /**
     * 以(x2, y2)为顶点，计算从(x1, y1)转到(x3, y3)扫过的角度，范围0到360度
     * @param x1 开始端点x
     * @param y1 开始端点y
     * @param x2 顶点x
     * @param y2 顶点y
     * @param x3 结束端点x
     * @param y3 结束端点y
     * @return 角度
     */
    private double angleBetween(float x1, float y1, float x2, float y2,
            float x3, float y3) {

        double start = Math.atan2(y1 - y2, x1 - x2) * 180 / Math.PI;
        double end = Math.atan2(y3 - y2, x3 - x2) * 180 / Math.PI;

        // Example: knob straight above the base gives start 0 and end -90, so (270 % 360) is 270
        // and the sweep is 90. A full 360 is folded to 0.
        double sweep = 360.0 - ((end - start + 360.0) % 360.0);
        return sweep == 360.0 ? 0 : sweep;
    }

    /**
     * 获取摇杆相对圆心的角度（0到360度）
     */
    private int getAngle() {
        // The reference point lies to the right of the base, so 0 degrees is right and 90 is up on
        // screen.
        return (int) angleBetween(baseX+baseRadius, baseY, baseX, baseY, knobX, knobY);
    }

    /**
     * 释放资源
     */
    public void release() {
        bitmap = null;
        moveArea = null;
    }

    /**
     * 取得动作类型，去掉多点触摸的指针索引部分
     */
    public int getActionMasked(MotionEvent event) {
        return (event.getAction() & MotionEvent.ACTION_MASK);
    }

    /**
     * 获取当前处理事件的指针的索引
     */
    public int getPointerIndex(MotionEvent event) {
        return (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
    }

    /**
     * 回复到初始位置
     */
    public void reset() {
        // Same scaled point as initLayout's base, so after reset isMoved returns false.
        knobX = activity.scaleWidth(55);
        knobY = activity.scaleHeight(240);
    }

    /**
     * 摇杆是否已偏离中心
     */
    public boolean isMoved() {
        return baseX != knobX || baseY != knobY;
    }

    /**
     * 返回方向
     */
    public Direction getDirection() {
        // Angle 46-134 gives index 0 (up), 135-224 left, 225-314 down; 0-45 gives right. Angle
        // 315-359 gives index 3, also right.
        return (getAngle() - 45) <= 0 ? directions[3] : directions[(getAngle() - 45) / 90];
    }

}
