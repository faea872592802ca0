/*
 * Stand-in for the Bullet port's CollisionObject: hands the work on to gdx-bullet's
 * btCollisionObject, whose userData points back here for the contact callback.
 */
package com.bulletphysics.collision.dispatch;

import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.bulletphysics.collision.shapes.CollisionShape;

public class CollisionObject {
	public static final int DISABLE_DEACTIVATION = 4;

	public final btCollisionObject gdx;
	/**
	 * The pointer is stored only on the Java side; unlike JBullet, this stub has no
	 * getUserPointer, so it cannot be read back here.
	 */
	private Object userPointer;

	protected CollisionObject(btCollisionObject gdx) {
		this.gdx = gdx;
		gdx.userData = this;
	}

	public void setUserPointer(Object userPointer) {
		this.userPointer = userPointer;
	}

	public void setCollisionFlags(int flags) {
		gdx.setCollisionFlags(flags);
	}

	public int getCollisionFlags() {
		return gdx.getCollisionFlags();
	}

	public void setRestitution(float restitution) {
		gdx.setRestitution(restitution);
	}

	public void setFriction(float friction) {
		gdx.setFriction(friction);
	}

	public void setActivationState(int state) {
		gdx.setActivationState(state);
	}

	public void activate() {
		gdx.activate();
	}

	public boolean isKinematicObject() {
		return gdx.isKinematicObject();
	}

	public void setCollisionShape(CollisionShape shape) {
		gdx.setCollisionShape(shape.gdx);
	}
}
