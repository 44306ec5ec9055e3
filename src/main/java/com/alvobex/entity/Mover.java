/*
 * Shared base for player and enemy tanks: Sprite position state plus a freeze flag, phase, speeds,
 * spawn and death times and one owned bullet. Copying and resetting both change that bullet in
 * place, so they need it to be non-null. After releaseBullet, either call throws
 * NullPointerException.
 */
package com.alvobex.entity;

/**
 * 坦克的基类
 * 
 */
public class Mover extends Sprite {

	/**
	 * 是否停止
	 */
	public boolean frozen;
	/**
	 * 阶段
	 */
	public byte phase;
	/**
	 * X的移动速度
	 */
	public byte speedX;
	/**
	 * Y的移动速度
	 */
	public byte speedY;
	/**
	 * 出现时的时间
	 */
	public long spawnTime;
	/**
	 * 死亡的时间
	 */
	public long deathTime;
	/**
	 * 子弹
	 */
	public Missile bullet = new Missile();

	/**
	 * 拷贝移动对象
	 */
	public void copyMoverFrom(Mover mover) {
		copyFrom(mover);
		frozen = mover.frozen;
		phase = mover.phase;
		speedX = mover.speedX;
		speedY = mover.speedY;
		spawnTime = mover.spawnTime;
		deathTime = mover.deathTime;
		// 只拷贝子弹的字段，不替换子弹对象
		bullet.copyMissileFrom(mover.bullet);
	}

	/**
	 * 释放子弹对象
	 */
	public void releaseBullet() {
		bullet = null;
	}

	public Direction getDirection() {
		return direction;
	}

	/**
	 * 重置移动对象
	 */
	public void resetMover() {
		clearState();
		// clearState leaves direction and hp alone, which is why the next two lines set them.
		bullet.reset();
		direction = Direction.DIR_UP;
		hp = 0;
		frozen = false;
		phase = 0;
		speedX = 0;
		speedY = 0;
		spawnTime = 0;
		deathTime = 0;
	}

}
