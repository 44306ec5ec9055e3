package com.alvobex.entity;

import com.alvobex.base.Bounds;

import java.io.Serializable;

/**
 * 每一关相关信息
 */
public class Stage implements Serializable {

	/** 地图格数据 */
	public byte[][] grid = null;
	/** 地图编号 */
	public byte phase;
	/** 第几关 */
	public byte difficulty = 1;
	/** 本关敌人数量 */
	public byte enemyCount;
	/** 道具生成次数 */
	public byte bonusCount;
	/** 统计信息 */
	public Bounds area = new Bounds();
	{
		// The map is 26 by 26 cells; clearGrid assumes this size.
		grid = new byte[26][26];
	}

	/**
	 * 释放数据
	 */
	public void releaseData() {
		// After this, reset throws because area is null; grid is only null-checked.
		area = null;
		grid = null;
	}

	/**
	 * 清空
	 */
	public void clearGrid() {
		if (grid != null) {
			for (int x = 0; x < 26; x++) {
				for (int y = 0; y < 26; y++) {
					grid[x][y] = 0;
				}
			}
		}

	}

	public void reset() {
		if (grid != null)
			clearGrid();
		// Reset sets difficulty to 0, although a new Stage starts at 1.
		difficulty = 0;
		bonusCount = 0;
		enemyCount = 0;
		phase = 0;
		area.reset();
	}

}
