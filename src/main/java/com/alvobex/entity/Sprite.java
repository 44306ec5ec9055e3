package com.alvobex.entity;

import android.graphics.Canvas;

import java.io.Serializable;

/**
 * 精灵，游戏中的动态元素。
 */
public class Sprite implements Serializable {

	/**
	 * 方向
	 */
	public Direction direction;
	/**
	 * 血量
	 */
	public int hp;
	/**
	 * 是否存在
	 */
	public boolean alive;
	/**
	 * 状态
	 */
	public byte state;
	/**
	 * 一级分类
	 */
	public byte kind; 
	/**
	 * 显示层次
	 */
	public byte layer;
	// X坐标
	public int posX;
	// Y坐标
	public int posY;
	// 当前精灵的宽度
	public int width;
	// 当前精灵的高度
	public int height;

	/**
	 * 绘制方法
	 *
	 * @param canvas
	 *            绘制的画布
	 */
	public void draw(Canvas canvas) {

	}

	/**
	 * 拷贝精灵
	 *
	 * @param other
	 *            被拷贝对象
	 */
	public void copyFrom(Sprite other) {
		// Shallow field copy; the enum reference is shared, which is fine because enums are
		// immutable.
		direction = other.direction;
		hp = other.hp;
		alive = other.alive;
		state = other.state;
		kind = other.kind;
		layer = other.layer;
		posX = other.posX;
		posY = other.posY;
		width = other.width;
		height = other.height;
	}

	/**
	 * 清除精灵状态
	 */
	public void clearState() {
		// direction and hp are left untouched; subclasses set them in their own reset.
		alive = false;
		state = 0;
		kind = 0;
		layer = 0;
		posX = 0;
		posY = 0;
		width = 0;
		height = 0;
	}
}
