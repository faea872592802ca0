/*
 * Tests of the main menu and the cup screens, driven by tapping named actors and checking the
 * texts shown and the save in SaveHandler. The menu music is a mock taken from the music map by
 * file name, so play, stop and dispose can be verified, and the exit dialog is checked against the
 * mocked Gdx.app. showResult builds a menu scene with a result state by hand to reach the victory
 * and defeat panels without playing a match.
 */
package com.talritia.penalty2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.controllers.MenuController;
import com.talritia.penalty2020.scene.MenuScene;
import com.talritia.penalty2020.scene.SoccerFieldScene;
import com.talritia.penalty2020.utils.SaveHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.mockito.Mockito;
import org.mockito.invocation.Invocation;

public class MenuTest extends GameTestBase {

	/**
	 * Key of the menu track in the map of mocked music.
	 */
	private static final String MENU_MUSIC = "sounds/POL-we-rock-short.wav";

	/**
	 * Taps a back or cancel button and, one frame later, checks the main menu by its cup button.
	 */
	private void backToMenu(String backButton) {
		tap(backButton);
		frames(1);
		assertTrue(isShown("button_cup"));
	}

	@Test
	public void mainMenuButtonsLeadToTheirScreens() {
		startAtMenu();
		assertBlendFactors();
		// Reaches the menu's 3D actor through two private fields.
		BaseActor player = (BaseActor) field(field(scene(), MenuScene.class, "controller"), MenuController.class, "menuActor");
		// Scaling the clone to 1 must leave the source at its own scale of 0.007.
		player.cloneActor().setScale(1f);
		frames(1);
		assertEquals("a clone leaves its source's scale", 0.007f, player.getTransform().getScaleX(), 1e-5f);
		tap("button_help");
		assertTrue(isShown("helpMenu"));
		assertTrue(texts().contains("How to play"));
		backToMenu("button_back");

		tap("button_settings");
		assertTrue(texts().contains("Settings"));
		assertTrue(isShown("button_soundOn"));
		backToMenu("button_back");

		tap("button_exit");
		assertTrue(texts().contains("Do you want to quit the game?"));
		backToMenu("button_red");

		tap("button_cup");
		assertTrue(isShown("panel_team"));
		assertFalse(isShown("button_cup"));
		backToMenu("button_back");

		// Training switches to the field scene with isTraining set, then waits for it to load.
		tap("button_training");
		frames(1);
		assertTrue(scene() instanceof SoccerFieldScene);
		assertTrue((Boolean) field(gameController(), gameController().getClass(), "isTraining"));
		until("the match", this::loaded, 20);
		assertBlendFactors();
	}

	@Test
	public void settingsFlipTheSavedSoundAndMusicAndTheMusicItself() {
		startAtMenu();
		Music menuMusic = music.get(MENU_MUSIC);
		// The menu starts its music when it opens.
		verify(menuMusic).play();
		tap("button_settings");

		tap("button_soundOn");
		assertFalse(SaveHandler.getInstance().hasSound());
		assertTrue(isShown("button_soundOff"));
		assertFalse(isShown("button_soundOn"));
		tap("button_soundOff");
		assertTrue(SaveHandler.getInstance().hasSound());
		assertTrue(isShown("button_soundOn"));

		tap("button_musicOn");
		assertFalse(SaveHandler.getInstance().hasMusic());
		assertTrue(isShown("button_musicOff"));
		// Turning music off saves the setting and stops the track; atLeastOnce on play is loose
		// because play was already called on opening.
		verify(menuMusic).stop();
		tap("button_musicOff");
		assertTrue(SaveHandler.getInstance().hasMusic());
		assertTrue(isShown("button_musicOn"));
		verify(menuMusic, atLeastOnce()).play();
		backToMenu("button_back");
	}

	@Test
	public void exitDialogYesEndsTheApplication() {
		startAtMenu();
		tap("button_exit");
		// The dialog alone must not quit; only its green button calls exit.
		verify(Gdx.app, never()).exit();
		tap("button_green");
		verify(Gdx.app).exit();
	}

	@Test
	public void newCupLockedTeamThenFreeTeamConfirmedOrRefused() {
		startAtMenu();
		tap("button_cup");
		// Francia is locked in a new save, so tapping it only explains how to unlock it.
		tap("flagFrancia");
		assertTrue(texts().contains("Win a cup to unlock this team."));
		tap("button_green");
		assertTrue(isShown("panel_team"));

		tap("flagItalia");
		assertTrue(texts().contains("Italy"));
		// Red on Italy's confirmation leaves no save behind.
		tap("button_red");
		assertTrue(isShown("panel_team"));
		assertNull(SaveHandler.getInstance().loadGame());

		tap("flagItalia");
		// Green saves a cup for Italia at stage 0, and no opponent is null or Italia itself.
		tap("button_green");
		Save save = SaveHandler.getInstance().loadGame();
		assertEquals("Italia", save.id);
		assertEquals(0, save.currentStage);
		for (String opponent : save.data) {
			assertTrue(opponent != null && !opponent.equals("Italia"));
		}
		assertTrue(texts().contains("Group stage"));
		assertTrue(isShown("shieldItalia"));
		assertTrue(isShown("shield" + save.data[0]));
	}

	@Test
	public void roundScreenShowsTheMatchAndStartsItOrResetsTheCup() {
		// The first opponent of the started cup is Svizzera, shown as Switzerland, with 12 shots.
		Save save = startCup();
		assertTrue(texts().contains("Points"));
		assertTrue(texts().contains("Shots"));
		assertTrue(texts().contains("12"));
		assertTrue(texts().contains("Switzerland"));
		assertEquals("Svizzera", save.data[0]);

		tap("button_finish");
		// Abandoning asks first: red keeps the round screen, green deletes the save and returns to
		// the main menu.
		assertTrue(texts().contains("Do you want to abandon this cup?"));
		tap("button_red");
		assertTrue(isShown("button_finish"));
		tap("button_finish");
		tap("button_green");
		assertNull(SaveHandler.getInstance().loadGame());
		assertTrue(isShown("button_cup"));

		startCup();
		Music menuMusic = music.get(MENU_MUSIC);
		tap("button_continue");
		frames(1);
		assertTrue(scene() instanceof SoccerFieldScene);
		assertFalse((Boolean) field(gameController(), gameController().getClass(), "isTraining"));
		until("the match", this::loaded, 20);
		// Copies the mock's recorded calls to check that dispose is the last one, so nothing uses
		// the menu music after it is freed.
		List<Invocation> calls = new ArrayList<Invocation>(Mockito.mockingDetails(menuMusic).getInvocations());
		assertEquals("the menu music is left once freed", "dispose", calls.get(calls.size() - 1).getMethod().getName());
	}

	@Test
	public void cupButtonContinuesASavedCupAndRestartsAFinishedOne() {
		startCup();
		startAtMenu();
		tap("button_cup");
		assertTrue(isShown("button_continue"));
		assertTrue(texts().contains("Group stage"));

		Save finished = SaveHandler.getInstance().loadGame();
		// Stage 7 counts as finished: the cup button then deletes the save and offers the team
		// panel again.
		finished.currentStage = 7;
		SaveHandler.getInstance().saveGame(finished);
		startAtMenu();
		tap("button_cup");
		assertTrue(isShown("panel_team"));
		assertNull(SaveHandler.getInstance().loadGame());
	}

	/** Opens the menu with a result, as the match does when its last ball's round ends. */
	private void showResult(int state) {
		startAtMenu();
		// Loads scene 0 as a MenuScene and sets its state before showing it.
		MenuScene menu = (MenuScene) com.talritia.penalty2020.controllers.SceneController.getInstance().loadScene(0);
		menu.setState(state);
		game.setScene(menu);
		until("the result", () -> scene() == menu && (isShown("panel_victory") || isShown("panel_defeat")), 5);
	}

	@Test
	public void resultsLeadOnToTheRoundOrTheRetry() {
		startCup();
		// State 10 shows the victory panel, whose continue leads to the round screen; 11 shows the
		// defeat panel, whose retry starts the match again.
		showResult(10);
		assertTrue(texts().contains("You won the match!"));
		tap("button_continue");
		assertTrue(texts().contains("Group stage"));

		showResult(11);
		assertTrue(texts().contains("You need 300 points to win. Try again!"));
		tap("button_retry");
		frames(1);
		assertTrue(scene() instanceof SoccerFieldScene);
	}
}
