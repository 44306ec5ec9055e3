package com.alvobex.entity;

/**
 * 物体类型
 */
public enum ObjectType {
	/** 空 */
	OBJ_NULL,
	/** 砖块 */
	OBJ_BRICK,
	/** 混凝土 */
	OBJ_CONCRETE,
	/** 树 */
	OBJ_TREE,
	/** 河 */
	OBJ_RIVER,
	/** 老窝 */
	OBJ_HAWK,	
	/** 背景 */
	OBJ_BACKG
}
