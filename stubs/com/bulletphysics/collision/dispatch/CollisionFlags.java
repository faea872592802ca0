/*
 * Stand-in for the Bullet port's CollisionFlags: Bullet's own flag value, as gdx-bullet takes it.
 */
package com.bulletphysics.collision.dispatch;

/**
 * Only one flag, unlike JBullet's full set.
 */
public class CollisionFlags {
	public static final int KINEMATIC_OBJECT = 2;
}
