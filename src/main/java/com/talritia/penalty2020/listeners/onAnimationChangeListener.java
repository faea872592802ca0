/*
 * Callback contract that passes an animation change as a float array.
 */
package com.talritia.penalty2020.listeners;

public interface onAnimationChangeListener {
	void onAnimationChange(float[] data);
}
