package com.talritia.penalty2020;

import com.talritia.framework.controllers.MainController;
import com.talritia.penalty2020.controllers.SceneController;
import com.talritia.penalty2020.scene.TestSecene;
import com.talritia.penalty2020.utils.Const;

/**
 * The game: sets the reference screen sizes, then starts the first scene once the first asset
 * load ends.
 */
public class GameMain extends MainController {

	private int startScene;

	/**
	 * Const.TEST_SCENE starts the test scene; any other id starts Const.STARTING_SCENE.
	 */
	public GameMain(int startScene) {
		this.startScene = startScene;
	}

	@Override
	public void create() {
		// The reference sizes are set before super.create() runs, so they are in place before
		// anything it starts.
		setLandscapeSize(Const.LANDSCAPE_WIDTH, Const.LANDSCAPE_HEIGHT);
		setPortraitSize(Const.PORTRAIT_WIDTH, Const.PORTRAIT_HEIGHT);
		super.create();
	}

	@Override
	public void init() {
		// Any other id, including ids of other scenes, starts STARTING_SCENE. The launcher's
		// argument only chooses between these two.
		if (startScene == Const.TEST_SCENE) {
			setScene(new TestSecene());
		} else {
			setScene(SceneController.getInstance().loadScene(Const.STARTING_SCENE));
		}
	}
}
