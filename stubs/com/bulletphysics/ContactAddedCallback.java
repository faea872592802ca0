/*
 * Stand-in for the Bullet port's ContactAddedCallback; gdx-bullet calls it through
 * BulletGlobals.setContactAddedCallback.
 */
package com.bulletphysics;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;

public abstract class ContactAddedCallback {

	public abstract boolean contactAdded(ManifoldPoint cp, CollisionObject colObj0, int partId0, int index0,
			CollisionObject colObj1, int partId1, int index1);
}
