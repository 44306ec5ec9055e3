/*
 * Bullet sprite with a timestamp that can be reset to a cleared, upward-facing state or
 * overwritten field by field from another bullet.
 */
package com.alvobex.entity;

/**
 * 子弹
 * 
 */
public class Missile extends Sprite {

	/** 时间戳 */
	public long timestamp;

	public void reset() {
		clearState();
		// clearState leaves direction and hp untouched, so reset sets them here.
		direction = Direction.DIR_UP;
		hp = 0;
		timestamp = 0;
	}

	/**
	 * 拷贝子弹
	 * 
	 * @param missile
	 *            子弹
	 */
	public void copyMissileFrom(Missile missile) {
		direction = missile.direction;
		hp = missile.hp;
		alive = missile.alive;
		state = missile.state;
		kind = missile.kind;
		layer = missile.layer;
		posX = missile.posX;
		posY = missile.posY;
		width = missile.width;
		height = missile.height;
		timestamp = missile.timestamp;
	}
}
