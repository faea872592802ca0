/*
 * Plain data holder for a save: an id, the current stage and string data.
 */
package com.talritia.framework.utils;

public class Save {
	public String id;
	public int currentStage;
	public String[] data;
}
