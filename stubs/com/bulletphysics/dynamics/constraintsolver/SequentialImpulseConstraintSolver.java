/*
 * Stand-in for the Bullet port's SequentialImpulseConstraintSolver: hands the work on to
 * gdx-bullet's btSequentialImpulseConstraintSolver.
 */
package com.bulletphysics.dynamics.constraintsolver;

import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.bulletphysics.BulletGlobals;

public class SequentialImpulseConstraintSolver {
	public final btSequentialImpulseConstraintSolver gdx = BulletGlobals.create(btSequentialImpulseConstraintSolver::new);
}
