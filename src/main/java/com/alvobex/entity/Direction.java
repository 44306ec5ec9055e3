package com.alvobex.entity;

/**
 * 方向
 */
public enum Direction {
	// 向上
	DIR_UP,
	// 向右
	DIR_RIGHT,
	// 向下
	DIR_DOWN,
	//向左
	DIR_LEFT
}
