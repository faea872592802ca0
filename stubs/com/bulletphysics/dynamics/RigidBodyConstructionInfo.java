/*
 * Stand-in for the Bullet port's RigidBodyConstructionInfo: hands the work on to gdx-bullet's
 * btRigidBodyConstructionInfo.
 */
package com.bulletphysics.dynamics;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody.btRigidBodyConstructionInfo;
import com.bulletphysics.BulletGlobals;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.linearmath.DefaultMotionState;

/**
 * The fields are package-private, unlike JBullet's public fields, such as friction, that callers
 * can change before building the body.
 */
public class RigidBodyConstructionInfo {
	final btRigidBodyConstructionInfo gdx;
	final DefaultMotionState motionState;

	public RigidBodyConstructionInfo(float mass, DefaultMotionState motionState, CollisionShape shape,
			Vector3 localInertia) {
		this.motionState = motionState;
		gdx = BulletGlobals.create(() -> new btRigidBodyConstructionInfo(mass, motionState.gdx, shape.gdx,
				localInertia));
	}
}
