/*
 * Maps scene ids from Const to new scene objects through one shared instance that is created
 * lazily. Each loadScene call builds a fresh scene.
 */
package com.talritia.penalty2020.controllers;

import com.talritia.framework.core.Scene;
import com.talritia.penalty2020.scene.LogoScene;
import com.talritia.penalty2020.scene.MenuScene;
import com.talritia.penalty2020.scene.SoccerFieldScene;
import com.talritia.penalty2020.utils.Const;

public class SceneController extends BaseController {

	private static SceneController instance;
	
	public static SceneController getInstance()
	{
		if(instance!=null)
			return instance;
		instance = new SceneController();
		return instance;
	}
	
	public Scene loadScene(int idScene)
	{
		Scene scene = null;
		switch (idScene) {
			case Const.MENU_SCENE:
				scene = new MenuScene();
				break;
			case Const.SOCCER_FIELD_SCENE:
				scene = new SoccerFieldScene();
				break;
			case Const.LOGO_SCENE:
				scene = new LogoScene();
				break;
		} 
		// An id with no case returns null, so callers that cast or use the result must pass a
		// listed id.
		return scene;
	}
	
	@Override
	public void onUpdate(float delta) {
		
	}

}
