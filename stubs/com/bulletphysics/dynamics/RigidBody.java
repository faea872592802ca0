/*
 * Stand-in for the Bullet port's RigidBody: hands the work on to gdx-bullet's btRigidBody.
 */
package com.bulletphysics.dynamics;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.bulletphysics.BulletGlobals;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

public class RigidBody extends CollisionObject {
	private final btRigidBody body;
	private final DefaultMotionState motionState;
	private final Matrix4 matrix = new Matrix4();

	public RigidBody(RigidBodyConstructionInfo info) {
		super(BulletGlobals.create(() -> new btRigidBody(info.gdx)));
		body = (btRigidBody) gdx;
		motionState = info.motionState;
	}

	public void proceedToTransform(Transform transform) {
		body.proceedToTransform(transform.getMatrix(matrix));
	}

	public void proceedToTransform(Matrix4 transform) {
		body.proceedToTransform(transform);
	}

	/**
	 * This returns the DefaultMotionState handed in through the construction info, typed as such,
	 * where JBullet's getMotionState returns the MotionState interface.
	 */
	public DefaultMotionState getMotionState() {
		return motionState;
	}

	public void applyCentralImpulse(Vector3 impulse) {
		body.applyCentralImpulse(impulse);
	}

	public void applyCentralForce(Vector3 force) {
		body.applyCentralForce(force);
	}

	public void setDamping(float linearDamping, float angularDamping) {
		body.setDamping(linearDamping, angularDamping);
	}

	public void setGravity(Vector3 gravity) {
		body.setGravity(gravity);
	}

	public void setAngularVelocity(Vector3 velocity) {
		body.setAngularVelocity(velocity);
	}

	public void setLinearVelocity(Vector3 velocity) {
		body.setLinearVelocity(velocity);
	}

	public Vector3 getLinearVelocity(Vector3 out) {
		return out.set(body.getLinearVelocity());
	}
}
