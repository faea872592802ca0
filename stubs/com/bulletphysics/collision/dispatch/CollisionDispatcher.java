/*
 * Stand-in for the Bullet port's CollisionDispatcher: hands the work on to gdx-bullet's
 * btCollisionDispatcher.
 */
package com.bulletphysics.collision.dispatch;

import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.bulletphysics.BulletGlobals;

public class CollisionDispatcher {
	public final btCollisionDispatcher gdx;

	public CollisionDispatcher(DefaultCollisionConfiguration configuration) {
		gdx = BulletGlobals.create(() -> new btCollisionDispatcher(configuration.gdx));
	}
}
