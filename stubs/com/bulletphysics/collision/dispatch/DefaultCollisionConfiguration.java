/*
 * Stand-in for the Bullet port's DefaultCollisionConfiguration: hands the work on to gdx-bullet's
 * btDefaultCollisionConfiguration.
 */
package com.bulletphysics.collision.dispatch;

import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.bulletphysics.BulletGlobals;

public class DefaultCollisionConfiguration {
	public final btDefaultCollisionConfiguration gdx = BulletGlobals.create(btDefaultCollisionConfiguration::new);
}
