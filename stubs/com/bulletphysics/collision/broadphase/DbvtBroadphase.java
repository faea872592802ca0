/*
 * Stand-in for the Bullet port's DbvtBroadphase: hands the work on to gdx-bullet's btDbvtBroadphase.
 */
package com.bulletphysics.collision.broadphase;

import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.bulletphysics.BulletGlobals;

public class DbvtBroadphase {
	public final btDbvtBroadphase gdx = BulletGlobals.create(btDbvtBroadphase::new);
}
