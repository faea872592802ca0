/*
 * Tests the Spline swipe rules directly through a listener that counts successes and failures and
 * keeps the last shot's time and path. drag starts a swipe and adds points straight up, 40 apart,
 * advancing the spline's clock before each one; clearSpline then ends the swipe like a lifted
 * finger.
 */
package com.talritia.penalty2020.actors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.talritia.penalty2020.GameTestBase;
import com.talritia.penalty2020.listeners.onShootListener;

import org.junit.Before;
import org.junit.Test;

/** The swipe rules, in the bottom-up coordinates the game hands the spline. */
public class SplineTest extends GameTestBase {

	private Spline spline;
	private int successes, failures;
	private float shotTime;
	private Array<Vector2> shotPath;

	@Before
	public void createSpline() {
		spline = new Spline(new PerspectiveCamera(67, WIDTH, HEIGHT));
		spline.setOnShootListener(new onShootListener() {
			public void onShootSuccess(Array<Vector2> path, float time) {
				successes++;
				shotTime = time;
				shotPath = path;
			}

			public void onShootFail() {
				failures++;
			}
		});
	}

	private void drag(float x, float y, int steps, float secondsPerStep) {
		spline.setStartSpline(x, y);
		for (int i = 1; i <= steps; i++) {
			spline.onPreUpdate(secondsPerStep);
			spline.addPoint(x, y + 40 * i);
		}
	}

	@Test
	public void aSwipeFromTheBottomMiddleShoots() {
		// Six steps of 0.02 seconds give a shot time of 0.12.
		drag(WIDTH / 2f, 20, 6, 0.02f);
		spline.clearSpline();
		assertEquals(1, successes);
		assertEquals(0.12f, shotTime, 1e-4f);
	}

	@Test
	public void aSwipeStartingOutsideTheBottomMiddleFails() {
		// Starting a quarter of the way up, or at 20% or 80% of the width, fails.
		for (float[] start : new float[][] {{WIDTH / 2f, HEIGHT * 0.25f}, {WIDTH * 0.2f, 20}, {WIDTH * 0.8f, 20}}) {
			drag(start[0], start[1], 6, 0.02f);
			spline.clearSpline();
		}
		assertEquals(0, successes);
		assertEquals(3, failures);
	}

	@Test
	public void aTapOrATooShortSwipeFails() {
		// Six points within 0.03 seconds, or a single point, both fail.
		drag(WIDTH / 2f, 20, 6, 0.005f);
		spline.clearSpline();
		drag(WIDTH / 2f, 20, 1, 0.1f);
		spline.clearSpline();
		assertEquals(0, successes);
		assertEquals(2, failures);
	}

	@Test
	public void aSwipeHeldTooLongShootsByItself() {
		drag(WIDTH / 2f, 20, 6, 0.02f);
		// With no lift, time alone, in steps of 0.02 up to 200, fires the shot once MAX_TIME is
		// reached; the lift afterwards adds neither a second shot nor a failure.
		for (int i = 0; i < 200 && successes == 0; i++) spline.onPreUpdate(0.02f);
		assertEquals(1, successes);
		assertTrue(shotTime >= Spline.MAX_TIME);
		spline.clearSpline();
		assertEquals(1, successes);
		assertEquals("the lift after it is no failure", 0, failures);
		assertTrue("the shot keeps its path", shotPath.size >= 3);
	}
}
