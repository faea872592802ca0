/*
 * Node base whose entries report isActor as false.
 */
package com.talritia.framework.actors;

public abstract class RenderableActor extends Node {

	@Override
	public boolean isActor() {
		return false;
	}

}
