/*
 * Stand-in for the Bullet port's SphereShape: hands the work on to gdx-bullet's btSphereShape.
 */
package com.bulletphysics.collision.shapes;

import com.badlogic.gdx.physics.bullet.collision.btSphereShape;
import com.bulletphysics.BulletGlobals;

public class SphereShape extends CollisionShape {

	public SphereShape(float radius) {
		super(BulletGlobals.create(() -> new btSphereShape(radius)));
	}
}
