/*
 * Stand-in for the Bullet port's DiscreteDynamicsWorld: hands the work on to gdx-bullet's
 * btDiscreteDynamicsWorld.
 */
package com.bulletphysics.dynamics;

import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.bulletphysics.BulletGlobals;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;

public class DiscreteDynamicsWorld extends DynamicsWorld {

	/**
	 * Only these concrete classes are accepted, whereas JBullet's constructor takes the
	 * dispatcher, broadphase, solver and configuration interfaces.
	 */
	public DiscreteDynamicsWorld(CollisionDispatcher dispatcher, DbvtBroadphase broadphase,
			SequentialImpulseConstraintSolver solver, DefaultCollisionConfiguration configuration) {
		super(BulletGlobals.create(() -> new btDiscreteDynamicsWorld(dispatcher.gdx, broadphase.gdx, solver.gdx,
				configuration.gdx)));
	}
}
