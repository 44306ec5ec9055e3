/*
 * Serializable time span: start and end longs with a text label.
 */
package com.alvobex.entity;

import java.io.Serializable;

/**
 * 时间记录
 * 
 */
public class Record implements Serializable {

	public long start;
	public long end;
	public String label;

}
