/*
 * Bonus item sprite: reset clears the shared Sprite state, zeroes its counters and sets the type
 * back to BONUS_LIFE.
 */
package com.alvobex.entity;

/**
 * 道具
 * 
 */
public class BonusItem extends Sprite {

	public short timer;
	public byte level;
	/** 道具类型 */
	public BonusType bonusType;
	public byte power;

	public void reset() {
		clearState();
		timer = 0;
		power = 0;
		level = 0;
		bonusType = BonusType.BONUS_LIFE;
	}
}
