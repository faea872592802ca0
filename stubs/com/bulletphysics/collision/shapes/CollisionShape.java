/*
 * Stand-in for the Bullet port's CollisionShape: hands the work on to gdx-bullet's btCollisionShape.
 */
package com.bulletphysics.collision.shapes;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;

public abstract class CollisionShape {
	public final btCollisionShape gdx;

	protected CollisionShape(btCollisionShape gdx) {
		this.gdx = gdx;
	}

	public void calculateLocalInertia(float mass, Vector3 inertia) {
		gdx.calculateLocalInertia(mass, inertia);
	}
}
