/*
 * Gathers shared constants: compile-time debug switches, integer codes for collision kinds and
 * scenes, and the reference screen sizes for portrait and landscape layouts that Utils.getScaler
 * divides to get aspect ratios.
 */
package com.talritia.penalty2020.utils;

public class Const {

	/**
	 * As static final booleans these are compile-time constants, so a branch testing a false flag
	 * can be left out by the compiler.
	 */
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_FLYCAM = false;
	public static final boolean DEBUG_SPLINE = false;
	public static final boolean DEBUG_BALL_DIR = false;
	public static final boolean DEBUG_PLAYER_COLLISION = false;
	public static final boolean DEBUG_GOALKEEPER_COLLISION = false;
	public static final boolean DEBUG_COLLISION_DOOR = false;
	//collision
	public static final int COLLISION_GROUND = 0;
	public static final int COLLISION_BALL = 1;
	public static final int COLLISION_LEFT_POST = 2;
	public static final int COLLISION_RIGHT_POST = 3;
	public static final int COLLISION_TOP_POST = 4;
	public static final int COLLISION_NET = 5;
	public static final int COLLISION_KEEPER = 6;
	public static final int COLLISION_GOAL_LINE = 7;
	public static final int COLLISION_WALL = 8;

	//screen
	public static final int MENU_SCENE = 0;
	public static final int SOCCER_FIELD_SCENE = 1;
	public static final int STARTING_SCENE = 2;
	public static final int LOGO_SCENE = 2;
	public static final int TEST_SCENE = 15;

	/**
	 * These are not final, so they can be reassigned at runtime.
	 */
	public static int PORTRAIT_WIDTH = 1080;
	public static int PORTRAIT_HEIGHT = 1920;
	public static int LANDSCAPE_WIDTH = 1680;
	public static int LANDSCAPE_HEIGHT = 1050;
	
}
