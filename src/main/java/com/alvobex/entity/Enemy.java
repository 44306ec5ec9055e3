/*
 * Enemy tank state on top of Mover; reset returns every field, including the bullet, to zero or
 * false so the object can be reused.
 */
package com.alvobex.entity;

/**
 * 敌人坦克
 */
public class Enemy extends Mover {

	/** 是否显示 */
	public boolean visible;
	/** 是否拥有武器 */
	public boolean armed;
	/** 二级分类 */
	public byte kind2; 
	/** 速度等级 */
	public byte speed;
	/** 坦克血量 */
	public int health;  
	/** 分数 */
	public int score;  

	public void reset() {
		// Must come first: it clears the Sprite and Mover fields and resets the owned bullet.
		resetMover();
		kind2 = 0;
		armed = false;
		speed = 0;
		visible = false;
		score = 0;
		health = 0;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public boolean getVisible() {
		return visible;
	}
	
}
