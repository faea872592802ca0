package com.talritia.penalty2020;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.talritia.penalty2020.utils.Const;

/**
 * Opens the game in a landscape desktop window. An optional first argument is the id of the
 * scene to start, e.g. 15 for the test scene.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		// A first argument that is not a number throws NumberFormatException before any window
		// opens.
		int startScene = args.length > 0 ? Integer.parseInt(args[0]) : Const.STARTING_SCENE;
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Penalty");
		// This is the same 1280 x 800 size that GameTestBase reports.
		config.setWindowedMode(1280, 800);
		new Lwjgl3Application(new GameMain(startScene), config);
	}
}
