/*
 * Abstract base for scene entries that defines render, resize, pre- and post-update and dispose
 * callbacks, contact callbacks, an isActor check and a settable zIndex.
 */
package com.talritia.framework.actors;

import com.badlogic.gdx.math.Vector3;

public abstract class Node {

	private int zIndex = 0;

	/**
	 * BaseActor returns true here and RenderableActor returns false.
	 */
	public abstract boolean isActor();

	public abstract void collidedWith(BaseActor hitter, Vector3 pointOfImpact, Vector3 contactDistance);

	public abstract void collidedFrom(BaseActor hittee, Vector3 contactDistance);

	public abstract void onRender(float deltaTime);

	public abstract void onResize(int width, int height);

	public abstract void onPreUpdate(float deltaTime);

	public abstract void onPostUpdate(float deltaTime);

	public abstract void onDispose();

	public void setzIndex(int index) {
		this.zIndex = index;
	}

}
