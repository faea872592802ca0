/*
 * Stand-in for the Bullet port's ManifoldPoint: filled from gdx-bullet's btManifoldPoint.
 */
package com.bulletphysics.collision.narrowphase;

import com.badlogic.gdx.math.Vector3;

/**
 * Three fields only; JBullet's also has appliedImpulse.
 */
public class ManifoldPoint {
	public final Vector3 positionWorldOnA = new Vector3();
	public final Vector3 positionWorldOnB = new Vector3();
	public final Vector3 normalWorldOnB = new Vector3();
}
