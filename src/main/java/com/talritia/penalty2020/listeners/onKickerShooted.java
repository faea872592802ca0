/*
 * Single callback signalling that the kicker has shot.
 */
package com.talritia.penalty2020.listeners;

public interface onKickerShooted {
	void shooted();
}
