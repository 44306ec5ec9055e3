/*
 * Serializable rectangle given by its top-left corner and size, with a point test that counts its
 * edges as inside.
 */
package com.alvobex.base;

import java.io.Serializable;

public class Bounds implements Serializable {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	
	public Bounds () {
		
	}
	
	public Bounds (int vx, int vy, int w, int h) {
		set (vx,vy,w,h);
	}
	
	public void reset () {
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}
	
	public void set (int vx, int vy, int w, int h) {
		x = vx;
		y = vy;
		width = w;
		height = h;
	}
	
	public void set (Bounds b) {
		// A null argument leaves the current values unchanged.
		if (b != null) {
			x = b.x;
			y = b.y;
			width = b.width;
			height = b.height;
		}
	}
	
	public boolean contains (int vx, int vy) {
		// Both edges are inclusive: with x=10 and width=20, every vx from 10 to 30 counts.
		return ((vx >= x) && (vx <= (x+width)) && (vy >= y) && (vy <= (y+height)));
	}
}
