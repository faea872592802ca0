/*
 * Callbacks reporting a new actor state, one variant adding a message.
 */
package com.talritia.penalty2020.listeners;

public interface onStateChangeListener {
	public void onStateChange(int actorState);
	public void onStateChangeDialog(int actorState, String msg);
}
