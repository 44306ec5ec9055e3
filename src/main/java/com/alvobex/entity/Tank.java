/*
 * Player tank state on top of Mover; reset runs resetMover first, then zeroes lives, ammo, armor,
 * speed level and timestamps.
 */
package com.alvobex.entity;

/**
 * 玩家坦克
 */
public class Tank extends Mover {

	/** 命数 */
	public byte lives;
	/** 火力等级 */
	public byte ammo;
	/** 护甲等级 */
	public byte armor;
	/** 速度等级 */
	public byte speedLevel;
	/** 玩家加入时间 */
	public long startTime;
	/** 上次的时间戳 */
	public long lastTime;

	public void reset() {
		resetMover();
		lives = 0;
		ammo = 0;
		armor = 0;
		speedLevel = 0;
		startTime = 0;
		lastTime = 0;
	}

}
