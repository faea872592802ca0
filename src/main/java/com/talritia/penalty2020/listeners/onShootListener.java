/*
 * Shot callbacks: success carries a point path and a factor, failure carries nothing.
 */
package com.talritia.penalty2020.listeners;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public interface onShootListener {
	public void onShootSuccess(Array<Vector2> path, float factor);
	public void onShootFail();
}
