/*
 * Stand-in for the Bullet port's CylinderShape: hands the work on to gdx-bullet's btCylinderShape.
 */
package com.bulletphysics.collision.shapes;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btCylinderShape;
import com.bulletphysics.BulletGlobals;

public class CylinderShape extends CollisionShape {

	public CylinderShape(Vector3 halfExtents) {
		super(BulletGlobals.create(() -> new btCylinderShape(halfExtents)));
	}
}
