/*
 * Stand-in for the Bullet port's Transform: a rigid pose kept as a libGDX Matrix4, the type
 * gdx-bullet takes.
 */
package com.bulletphysics.linearmath;

import com.badlogic.gdx.math.Matrix4;

/**
 * No public basis or origin.
 */
public class Transform {
	private final Matrix4 matrix = new Matrix4();

	public Transform(Matrix4 matrix) {
		this.matrix.set(matrix);
	}

	public Transform(Transform transform) {
		set(transform);
	}

	public void set(Transform transform) {
		transform.getMatrix(matrix);
	}

	public Matrix4 getMatrix(Matrix4 out) {
		return out.set(matrix);
	}
}
