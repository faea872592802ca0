/*
 * End-to-end tests of a match on the field scene. Each test starts a cup or training match through
 * the GameTestBase helpers and plays it with taps and swipes. It reads the current
 * GameController's private state by reflection, such as the round, ball, score and flags, to check
 * balls left, scoring, pausing and the result. The shoot helper looks up the current round's spot
 * in AIMS to choose where a swipe ends, then waits until isShooting clears or the menu scene
 * returns.
 */
package com.talritia.penalty2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.actors.Ball;
import com.talritia.penalty2020.actors.Goalkeeper;
import com.talritia.penalty2020.actors.ai.GoalKeeperAi;
import com.talritia.penalty2020.controllers.GameController;
import com.talritia.penalty2020.controllers.HudController;
import com.talritia.penalty2020.items.Round;
import com.talritia.penalty2020.scene.MenuScene;
import com.talritia.penalty2020.scene.SoccerFieldScene;
import com.talritia.penalty2020.utils.SaveHandler;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MatchTest extends GameTestBase {

	/** Where a straight swipe ends to score from these spots, against the easy keeper. */
	private static final Map<String, Vector2> AIMS = new HashMap<String, Vector2>();
	static {
		// Keys are the round's spot cast to int and joined by a comma, as shoot builds them;
		// 298,127 is the spot ItemsTest checks as the penalty.
		AIMS.put("298,127", new Vector2(560, 390));
		AIMS.put("437,196", new Vector2(600, 440));
		AIMS.put("252,323", new Vector2(600, 330));
	}

	/**
	 * Reads the pause flag through the private hudController of the current GameController.
	 */
	private boolean paused() {
		return ((HudController) field(gameController(), GameController.class, "hudController")).isPaused();
	}

	/**
	 * Unboxes the private isShooting flag, which shoot treats as the round being in play until it
	 * turns false.
	 */
	private boolean shooting() {
		return (Boolean) field(gameController(), GameController.class, "isShooting");
	}

	/** Swipes toward the goal, then waits until the shot's round is over. */
	private void shoot() {
		Vector2 spot = ((Round) field(gameController(), GameController.class, "currentRound")).getPosition();
		Vector2 aim = AIMS.get((int) spot.x + "," + (int) spot.y);
		// A spot with no entry in AIMS falls back to the middle of the screen at height 430, the
		// same swipe the other tests use.
		if (aim == null) aim = new Vector2(WIDTH / 2f, 430);
		// Held before the swipe so the wait keeps reading this match's controller even after the
		// last round switches the scene to the menu.
		GameController controller = gameController();
		swipe(aim.x, aim.y);
		assertTrue("the swipe shoots", shooting());
		until("the round's end", () -> scene() instanceof MenuScene
				|| !(Boolean) field(controller, GameController.class, "isShooting"), 40);
	}

	@Test
	public void cupMatchShootsScoresCountsBallsAndEndsWithTheResult() {
		// True starts a cup match, as the 12-ball count and the result screen below show.
		startMatch(true);
		tap("button_continue");
		assertEquals(12, balls());
		assertEquals(0, score());
		assertBlendFactors();

		Ball ball = (Ball) field(gameController(), GameController.class, "ball");
		Vector3 rest = ball.getPosition(new Vector3());
		// A kick takes a ball at once: the count drops to 11 on the swipe, before the ball is
		// checked for movement four seconds later.
		swipe(WIDTH / 2f, 430);
		assertEquals(11, balls());
		seconds(4);
		assertNotEquals(rest, ball.getPosition(new Vector3()));
		until("the round's end", () -> !shooting(), 40);

		// Counts the first kick. The loop shoots until one shot raises the score, stopping at 12
		// shots, and refreshes before each pass so a goal shows as score() passing the last value.
		int shots = 1;
		int before = score();
		while (score() <= before && shots < 12) {
			before = score();
			shoot();
			shots++;
		}
		// Straight swipes earn no curve bonus, so a goal adds exactly 50.
		assertEquals("a goal", before + 50, score());
		// Each shot uses one ball: a goal on the second kick leaves shots at 2 and 10 balls.
		assertEquals(12 - shots, balls());

		// Held because the scene becomes the menu when the last round ends, and the final score is
		// then read from this controller.
		GameController match = gameController();
		while (!(scene() instanceof MenuScene)) shoot();
		until("the result", () -> isShown("panel_defeat") || isShown("panel_victory"), 5);
		// 300 points is the winning line, as the defeat text in MenuTest states; a win saves the
		// cup at stage 1, a loss leaves it at 0.
		boolean won = (Integer) field(match, GameController.class, "score") >= 300;
		assertEquals(won, isShown("panel_victory"));
		assertEquals(won ? 1 : 0, SaveHandler.getInstance().loadGame().currentStage);
	}

	@Test
	public void winningTheFinalRecordsTheCupAndUnlocksAnOfferedTeam() {
		// startCup saves a new cup, and moving it to stage 6 before reopening the menu makes the
		// next match the final.
		Save save = startCup();
		save.currentStage = 6;
		SaveHandler.getInstance().saveGame(save);
		startAtMenu();
		tap("button_cup");
		assertTrue(texts().contains("Final"));
		tap("button_continue");
		until("the final", this::loaded, 20);
		tap("button_continue");
		// The final is played with 7 balls.
		assertEquals(7, balls());
		while (balls() > 1) shoot();
		// The pitch adds 50 for each goal; seven of them, and a last shot over the bar.
		for (int i = 0; i < 7; i++) gameController().addPoint(50);
		// Using up the last ball ends the match, and the wait needs both the menu scene and the
		// victory panel.
		swipe(WIDTH / 2f, 150);
		until("the result", () -> scene() instanceof MenuScene && isShown("panel_victory"), 40);
		// Winning the final saves stage 7, the value MenuTest treats as a finished cup.
		assertEquals(7, SaveHandler.getInstance().loadGame().currentStage);
		assertTrue(SaveHandler.getInstance().hasWonCup());
		// After the cup, three teams are offered as flags but not Argentina, and the menu button
		// stays hidden; picking Brasile unlocks only that team and brings back the main menu.
		assertTrue(isShown("flagFrancia"));
		assertTrue(isShown("flagBrasile"));
		assertTrue(isShown("flagGermania"));
		assertFalse(isShown("flagArgentina"));
		assertFalse(isShown("button_menu"));
		tap("flagBrasile");
		assertFalse(SaveHandler.getInstance().isLocked("Brasile"));
		assertTrue(SaveHandler.getInstance().isLocked("Francia"));
		assertTrue(isShown("button_cup"));
	}

	@Test
	public void trainingHasBarriersAndNoBallLimit() {
		// False starts a training session, with barriers and no team players.
		startMatch(false);
		tap("button_continue");
		GameController training = gameController();
		assertNotNull(field(training, GameController.class, "barriers"));
		assertNull(field(training, GameController.class, "teamPlayers"));
		// Training keeps no ball count: balls() reads 0 and startBall stays -1, so after three
		// shots play stays on the field and a fourth swipe still shoots.
		assertEquals(0, balls());
		for (int i = 0; i < 3; i++) shoot();
		assertTrue(scene() instanceof SoccerFieldScene);
		assertEquals(-1, field(training, GameController.class, "startBall"));
		swipe(WIDTH / 2f, 430);
		assertTrue(shooting());
	}

	@Test
	public void firstMatchShowsTheHelpOnceAndItsButtonStartsPlay() {
		startMatch(false);
		// The first match of a fresh save opens paused with the help panel, and a swipe does
		// nothing until continue is tapped.
		assertTrue(paused());
		assertTrue(isShown("helpMenu"));
		assertTrue(texts().contains("How to play"));
		String help = texts().stream().filter(text -> text.startsWith("Swipe up")).findFirst().get();
		assertTrue(help.endsWith("Version 1.0.2"));
		// The version placeholder in the help text must have been replaced.
		assertFalse(help.contains("**VER**"));
		swipe(WIDTH / 2f, 430);
		assertFalse(shooting());
		tap("button_continue");
		assertFalse(paused());
		assertFalse(isShown("helpMenu"));
		swipe(WIDTH / 2f, 430);
		assertTrue(shooting());

		// A second start opens unpaused with no help, so the help appears only for the first
		// match.
		startMatch(false);
		assertFalse(paused());
		assertFalse(isShown("helpMenu"));
	}

	private void pause() {
		// Taps near the top-left corner to pause and checks that the in-game menu opened.
		tapScreen(35, 35);
		assertTrue(paused());
		assertTrue(isShown("ingameMenu"));
	}

	@Test
	public void pauseMenuResumesRetriesHelpsFlipsSoundAndLeaves() {
		startMatch(true);
		tap("button_continue");
		// One shot uses a ball, and the extra 50 gives the retry a non-zero score to reset.
		shoot();
		assertEquals(11, balls());
		gameController().addPoint(50);

		pause();
		swipe(WIDTH / 2f, 430);
		assertFalse(shooting());
		tap("button_continue");
		assertFalse(paused());

		pause();
		// Retry asks first: red returns to the pause menu, green restarts at 0 points with 12
		// balls.
		tap("button_retry");
		assertTrue(texts().contains("Start this match again?"));
		tap("button_red");
		assertTrue(isShown("ingameMenu"));
		tap("button_retry");
		tap("button_green");
		assertFalse(paused());
		assertEquals(0, score());
		assertEquals(12, balls());

		pause();
		// Help opened from the pause menu returns to that menu on continue, not to play.
		tap("button_ingame_help");
		assertTrue(isShown("helpMenu"));
		assertFalse(isShown("ingameMenu"));
		tap("button_continue");
		assertTrue(isShown("ingameMenu"));

		// The sound buttons write the saved setting at once and swap which button is shown.
		assertTrue(SaveHandler.getInstance().hasSound());
		tap("button_soundOn");
		assertFalse(SaveHandler.getInstance().hasSound());
		assertTrue(isShown("button_soundOff"));
		tap("button_soundOff");
		assertTrue(SaveHandler.getInstance().hasSound());

		tap("button_menu");
		assertTrue(texts().contains("Back to the main menu?"));
		tap("button_green");
		// One frame lets the switch to the menu scene take place before the check.
		frames(1);
		assertTrue(scene() instanceof MenuScene);
	}

	@Test
	public void theKeeperWalksAfterTheBallAgainAfterAReset() {
		startMatch(false);
		Goalkeeper keeper = (Goalkeeper) field(gameController(), GameController.class, "goalkeeper");
		// The mocked ball is moving, sits at (3, 0, 25) and points toward (3, 0, 30), while the
		// goal is set at (0, 0, 30).
		Ball ball = mock(Ball.class);
		when(ball.isMoving()).thenReturn(true);
		when(ball.getPosition(any())).thenAnswer(call -> ((Vector3) call.getArgument(0)).set(3, 0, 25));
		when(ball.getBallDoorDirection(any(), any())).thenAnswer(call -> ((Vector3) call.getArgument(0)).set(3, 0, 30));
		GoalKeeperAi ai = new GoalKeeperAi(ball, null, GoalKeeperAi.AI_EASY);
		ai.setActor(keeper);
		ai.setDoorPosition(new Vector3(0, 0, 30));
		Vector3 start = keeper.getPosition(new Vector3());
		// Two resets in a row; after each, the first update must start the walk clip, found by
		// matching the current animation's offset with ANIM_WALK_LT[0].
		for (int shot = 0; shot < 2; shot++) {
			ai.resetActor(start, new Vector3());
			ai.update(FRAME);
			AnimationController clip = (AnimationController) field(keeper, BaseActor.class, "animationController");
			assertEquals("shot " + shot, Goalkeeper.ANIM_WALK_LT[0], clip.current.offset, 1e-4f);
		}
	}

	@Test
	public void scoringRulesOfTheMatch() {
		startMatch(false);
		tap("button_continue");
		GameController controller = gameController();
		// A miss at 0 points leaves the score at 0.
		controller.noScore();
		assertEquals("held at 0", 0, score());
		controller.addPoint(50);
		controller.addPoint(50);
		assertEquals(100, score());
		// A plain miss costs 10 (100 to 90); a save, flagged by HIT_GK before noScore, costs 20
		// (90 to 70).
		controller.noScore();
		assertEquals("a miss", 90, score());
		controller.hitted(GameController.HIT_GK);
		controller.noScore();
		assertEquals("a save", 70, score());
		// Once the post is flagged, a later keeper hit adds no cost, so the score stays at 70.
		controller.hitted(GameController.HIT_POST);
		controller.hitted(GameController.HIT_GK);
		controller.noScore();
		assertEquals("the post stays", 70, score());
		// Waits for the waiting flag to clear before the next swipe.
		until("the next round", () -> !(Boolean) field(controller, GameController.class, "waiting"), 3);

		// This swipe passes an extra 160, and the ball must report wasCurved once it moves.
		swipe(WIDTH / 2f, 430, 160);
		Ball ball = (Ball) field(controller, GameController.class, "ball");
		until("the kick", ball::isMoving, 5);
		assertTrue(ball.wasCurved());
		// A goal after a curved kick adds a 10-point bonus once: 70 + 60 = 130, then a plain goal
		// gives 180.
		controller.addPoint(50);
		assertEquals("a curved goal", 130, score());
		controller.addPoint(50);
		assertEquals("the bonus once", 180, score());
	}
}
