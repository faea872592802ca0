/*
 * Collision callbacks naming both actors of a contact along with the contact point or normal
 * vectors.
 */
package com.talritia.framework.listeners;

import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.actors.BaseActor;

public interface onContactListener {
	public void collidedFrom(BaseActor collidedFrom, BaseActor body, Vector3 v);
	public void collidedWith(BaseActor body, BaseActor collidedWith, Vector3 vA, Vector3 vB); 
}
