/*
 * Tests the Pitch in a training session started before each test. They check where a screen spot
 * lands on the field, when a ball position counts as a goal or as out, and how that moves the
 * score and the controller's waiting flag. Each scoring call is made twice to check that the
 * second one in the same round changes nothing.
 */
package com.talritia.penalty2020.actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.talritia.penalty2020.GameTestBase;
import com.talritia.penalty2020.controllers.GameController;

import org.junit.Before;
import org.junit.Test;

/** The pitch's rules in a running training session. */
public class PitchTest extends GameTestBase {

	private GameController controller;
	private Pitch pitch;
	private Vector3 door;

	@Before
	public void startTraining() {
		startMatch(false);
		tap("button_continue");
		controller = gameController();
		pitch = (Pitch) field(controller, GameController.class, "pitch");
		door = pitch.getDoorPosition();
	}

	private boolean waiting() {
		return (Boolean) field(controller, GameController.class, "waiting");
	}

	@Test
	public void penaltySpotLiesElevenMetresInFrontOfTheGoal() {
		// Screen spot 298,127 maps to the goal's x, 11 units in front of it, with the ball 0.2
		// above the ground.
		Vector3 spot = pitch.convertPosition(298, 127);
		assertEquals(door.x, spot.x, 1e-4f);
		assertEquals(door.z - 11, spot.z, 1e-4f);
		assertEquals(0.2f, spot.y, 1e-6f);
		// Changing the returned vector must not move the goal, so each call hands out a separate
		// vector.
		pitch.getDoorPosition().z += 5;
		assertEquals(door, pitch.getDoorPosition());
	}

	@Test
	public void aGoalScoresOnceThenTheNextRoundFollows() {
		// A ball 0.1 past the goal line and 3 to the side is a goal worth 50; a second position in
		// the same round adds nothing.
		pitch.checkOutField(new Vector3(door.x + 3, 2, door.z + 0.1f));
		assertTrue(pitch.itHasScored());
		assertEquals(50, score());
		pitch.checkOutField(new Vector3(door.x, 1, door.z + 1));
		assertEquals(50, score());
		// Waiting is still false 1.4 seconds after the goal and true by 1.6; the scored flag
		// clears once the next round begins.
		seconds(1.4f);
		assertFalse(waiting());
		seconds(0.2f);
		assertTrue(waiting());
		until("the next round", () -> !pitch.itHasScored(), 2);
	}

	@Test
	public void wideHighOrOffThePitchIsOutOnce() {
		// Offsets from the goal: 4 wide, 2.6 high, and two points far off the pitch; each out
		// costs 10 once, taking 100 down to 60.
		float[][] outs = {{4, 1, 0.1f}, {0, 2.6f, 0.1f}, {-35, 0.2f, -20}, {0, 0.2f, -106}};
		int expected = 100;
		controller.addPoint(50);
		controller.addPoint(50);
		for (float[] out : outs) {
			pitch.checkOutField(new Vector3(door.x + out[0], out[1], door.z + out[2]));
			expected -= 10;
			assertEquals(expected, score());
			pitch.checkOutField(new Vector3(door.x + out[0], out[1], door.z + out[2]));
			assertEquals(expected, score());
			until("the next round", () -> !waiting(), 3);
		}
		// A ball 3 to the side but 1 short of the goal line is still in play.
		pitch.checkOutField(new Vector3(door.x + 3, 0.2f, door.z - 1));
		assertEquals("still in play", expected, score());
	}

	@Test
	public void theBallOffThePostCostsNothing() {
		// Sends the ball from 1 in front of the left post straight at it at 8 units per second.
		// Half a second later HIT_POST is recorded, and the miss leaves the 50 untouched.
		controller.addPoint(50);
		Ball ball = (Ball) field(controller, GameController.class, "ball");
		Vector3 post = pitch.getLeftPostPosition(new Vector3());
		ball.getModel().transform.setToTranslation(post.x, 1, post.z - 1);
		ball.getBody().proceedToTransform(ball.getModel().transform);
		ball.getBody().setLinearVelocity(new Vector3(0, 0, 8));
		ball.getBody().activate();
		seconds(0.5f);
		assertEquals(GameController.HIT_POST, field(controller, GameController.class, "hit"));
		controller.noScore();
		assertEquals(50, score());
	}
}
