/*
 * Stand-in for the Bullet port's DefaultMotionState: a gdx-bullet btMotionState that Bullet asks
 * for a kinematic body's pose and tells a dynamic body's pose, through the two methods below.
 */
package com.bulletphysics.linearmath;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;
import com.bulletphysics.BulletGlobals;

/**
 * Starts at identity; no start-transform constructor, unlike JBullet.
 */
public class DefaultMotionState {
	private final Transform worldTransform = new Transform(new Matrix4());
	private final Transform exchange = new Transform(new Matrix4());

	public final btMotionState gdx = BulletGlobals.create(() -> new btMotionState() {
		@Override
		public void getWorldTransform(Matrix4 worldTrans) {
			DefaultMotionState.this.getWorldTransform(exchange).getMatrix(worldTrans);
		}

		@Override
		public void setWorldTransform(Matrix4 worldTrans) {
			DefaultMotionState.this.setWorldTransform(new Transform(worldTrans));
		}
	});

	public Transform getWorldTransform(Transform out) {
		out.set(worldTransform);
		return out;
	}

	public void setWorldTransform(Transform worldTrans) {
		worldTransform.set(worldTrans);
	}
}
