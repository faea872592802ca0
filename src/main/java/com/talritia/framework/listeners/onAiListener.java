/*
 * Callbacks fired when an actor finishes an AI-driven move or jump.
 */
package com.talritia.framework.listeners;

public interface onAiListener {
	public void onActorMoveEnd();
	public void onActorJumpEnd();
}
