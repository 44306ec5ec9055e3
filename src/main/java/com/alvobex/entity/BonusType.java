/*
 * The six bonus item kinds; BonusItem.reset defaults to BONUS_LIFE.
 */
package com.alvobex.entity;

/**
 * 道具类型
 */
public enum BonusType {
	BONUS_LIFE,
	BONUS_CLOCK,
	BONUS_SHOVEL,
	BONUS_BOMB,
	BONUS_HELMET,
	BONUS_STAR
}
