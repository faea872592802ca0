/*
 * Checks how Ai moves the actor it is given on each update: a sideways step covers at most speed
 * times the frame time and stops at the target, and a jump climbs, lands back at y = 0 and reports
 * its end once.
 */
package com.talritia.framework.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.listeners.onAiListener;

import org.junit.Test;

public class AiTest {

	private final BaseActor actor = new BaseActor(true);
	private final Ai ai = new Ai();

	private float x() {
		return actor.getPosition(new Vector3()).x;
	}

	@Test
	public void sidewaysStepsAreCappedBySpeedAndStopAtTheTarget() {
		actor.setPosition(new Vector3(0, 0, 0));
		ai.setActor(actor);
		ai.moveTo(new Vector3(1, 0, 0), 2, 0, true);
		// At speed 2, a 0.25 s update moves 2 × 0.25 = 0.5 toward x = 1.
		ai.update(0.25f);
		assertEquals(0.5f, x(), 1e-5f);
		// A full step would reach 0.5 + 1 = 1.5, so it is cut at the target.
		ai.update(0.5f);
		assertEquals("clamped at the target", 1f, x(), 1e-5f);
		// Going back from x = 1 toward -1, the same 0.25 s step gives 1 - 0.5 = 0.5.
		ai.moveTo(new Vector3(-1, 0, 0), 2, 0, true);
		ai.update(0.25f);
		assertEquals(0.5f, x(), 1e-5f);
		ai.stopMoving();
		// After stopMoving, a whole second of updates leaves x where it was.
		ai.update(1f);
		assertEquals(0.5f, x(), 1e-5f);
	}

	@Test
	public void aJumpRisesFallsBackToTheGroundAndEndsOnce() {
		actor.setPosition(new Vector3(0, 0, 0));
		ai.setActor(actor);
		final int[] ends = new int[2];
		ai.setOnAiListener(new onAiListener() {
			public void onActorMoveEnd() {
				ends[0]++;
			}

			public void onActorJumpEnd() {
				ends[1]++;
			}
		});
		ai.moveToWithDeceleration(new Vector3(2, 1, 0), 3, 2.2f, 0, true, 1.7f);
		float top = 0;
		// 100 updates of 0.05 s give 5 s of play, with every step checked to stay at or above the
		// ground.
		for (int i = 0; i < 100; i++) {
			ai.update(0.05f);
			top = Math.max(top, actor.getPosition(new Vector3()).y);
			assertTrue(actor.getPosition(new Vector3()).y >= 0);
		}
		assertTrue(top > 0);
		assertEquals(0, actor.getPosition(new Vector3()).y, 1e-6f);
		assertEquals(2, x(), 1e-5f);
		assertEquals(1, ends[1]);
	}
}
