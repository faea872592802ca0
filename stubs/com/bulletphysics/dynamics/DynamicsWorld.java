/*
 * Stand-in for the Bullet port's DynamicsWorld: hands the work on to gdx-bullet's btDynamicsWorld.
 */
package com.bulletphysics.dynamics;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;

/**
 * Only gravity, adding bodies and stepping are offered, unlike JBullet's DynamicsWorld, which also
 * removes bodies.
 */
public abstract class DynamicsWorld {
	private final btDynamicsWorld gdx;

	protected DynamicsWorld(btDynamicsWorld gdx) {
		this.gdx = gdx;
	}

	public void setGravity(Vector3 gravity) {
		gdx.setGravity(gravity);
	}

	public void addRigidBody(RigidBody body) {
		gdx.addRigidBody((btRigidBody) body.gdx);
	}

	public int stepSimulation(float timeStep, int maxSubSteps, float fixedTimeStep) {
		return gdx.stepSimulation(timeStep, maxSubSteps, fixedTimeStep);
	}
}
