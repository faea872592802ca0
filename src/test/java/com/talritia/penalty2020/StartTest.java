/*
 * Start-up tests that launch the game with an argument through start() and run frames until the
 * expected scene appears. With 2, the logo shows before the menu, whose loading text and buttons
 * are checked. With 15, MainController holds a TestSecene and no regular scene is set.
 */
package com.talritia.penalty2020;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.talritia.framework.controllers.MainController;
import com.talritia.penalty2020.scene.LogoScene;
import com.talritia.penalty2020.scene.TestSecene;
import com.talritia.penalty2020.scene.MenuScene;

import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void startShowsTheLogoThenTheMenuWithItsButtons() {
		start(2);
		until("logo scene", () -> scene() instanceof LogoScene, 2);
		// The logo must still be up at 1.4 seconds and gone by 1.6.
		seconds(1.4f);
		assertTrue(scene() instanceof LogoScene);
		seconds(0.2f);
		assertTrue(scene() instanceof MenuScene);
		// The menu puts up its loading text from the locale while its atlases load.
		boolean loadingText = false;
		for (Actor actor : scene().getStage().getActors())
			loadingText |= actor instanceof Label && ((Label) actor).getText().toString().equals("Loading...");
		assertTrue(loadingText);
		until("main menu", () -> isShown("button_cup"), 10);
		for (String button : new String[] {"button_training", "button_help", "button_settings", "button_exit"})
			assertTrue(button, isShown(button));
	}

	@Test
	public void testSceneArgumentShowsTheMenuModel() {
		start(15);
		// The test scene is held in MainController's private currentTestScene while scene() stays
		// null.
		until("the first load", () -> field(game, MainController.class, "currentTestScene") != null, 5);
		assertTrue(field(game, MainController.class, "currentTestScene") instanceof TestSecene);
		assertNull(scene());
		// Waits for the static menuActor's model to be available, then one frame for the actor to
		// become visible.
		until("the menu model", () -> TestSecene.menuActor.isModelAvailable(), 5);
		frames(1);
		assertTrue(TestSecene.menuActor.isVisible());
	}
}
