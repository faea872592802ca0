/*
 * Stand-in for the Bullet port's BoxShape: hands the work on to gdx-bullet's btBoxShape.
 */
package com.bulletphysics.collision.shapes;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;
import com.bulletphysics.BulletGlobals;

public class BoxShape extends CollisionShape {

	public BoxShape(Vector3 halfExtents) {
		super(BulletGlobals.create(() -> new btBoxShape(halfExtents)));
	}
}
