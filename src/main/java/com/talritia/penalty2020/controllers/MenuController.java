/*
 * Runs the menu screen of the game. The constructor queues texture atlases and music, builds the
 * lighting, the camera and two animated actors, and shows a loading UI. It then starts asset
 * loading, with this controller registered as the load listener. When loading ends, onAssetsLoaded
 * builds the background sprites and the main menu UI, shows them and enters the pending state held
 * in nextState. After that, onStateChange and onStateChangeDialog switch screens: each hides the
 * pieces that do not belong and hands the target UI to activateUI, which hides whatever UI was
 * current.
 */
package com.talritia.penalty2020.controllers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.Sprite3dGF;
import com.talritia.framework.listeners.onAssetsListLoaded;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.penalty2020.actors.MenuActor;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.scene.SoccerFieldScene;
import com.talritia.penalty2020.ui.DialogUI;
import com.talritia.penalty2020.ui.HelpUI;
import com.talritia.penalty2020.ui.LoadingUI;
import com.talritia.penalty2020.ui.MainMenuUI;
import com.talritia.penalty2020.ui.NewGameUI;
import com.talritia.penalty2020.ui.RoundUI;
import com.talritia.penalty2020.ui.UIBase;
import com.talritia.penalty2020.utils.Const;
import com.talritia.penalty2020.utils.SaveHandler;

public class MenuController extends BaseController implements onStateChangeListener, onAssetsListLoaded {

	/**
	 * State ids fed to the two state methods. STATE_EXIT, STATE_EXIT_CUP, STATE_DIALOG_TEAM and
	 * STATE_SETTINGS have cases only in onStateChangeDialog; the rest have cases only in
	 * onStateChange. An id with no case in the receiving method is still stored as current but
	 * changes nothing on screen.
	 */
	public final static int STATE_MAIN = 0;
	public final static int STATE_NEW_GAME = 1;
	public final static int STATE_TRAINING = 2;
	public final static int STATE_HELP = 3;
	public final static int STATE_SETTINGS = 4;
	public final static int STATE_EXIT = 5;
	public final static int STATE_DIALOG_TEAM = 6;
	public final static int STATE_ROUND_MENU = 7;
	public final static int STATE_LAUNCH_GAME = 8;
	public final static int STATE_EXIT_CUP = 9;
	public final static int STATE_WIN = 10;
	public final static int STATE_LOST = 11;
	public final static int STATE_WIN_CUP = 12;
	public final static int STATE_TEAM_LOCKED = 13;
	
	/**
	 * Both state methods share this value and ignore a request for the state already current. It
	 * starts at -1 so that the first entry into STATE_MAIN is not skipped.
	 */
	private int currentState = -1;
	/**
	 * Read only in onAssetsLoaded, so setNextState takes effect only if it is called before
	 * loading finishes.
	 */
	private int nextState = STATE_MAIN;
	
	private PerspectiveCamera camera;
	private MenuActor menuActor;
	private MenuActor ballActor;
	
    private Scene currentScene;
    /**
     * The UI most recently passed to activateUI. It is hidden before the next one is shown, and
     * onResize repositions it.
     */
    private UIBase currentUI;
	
	private LoadingUI loadingUI;
	private MainMenuUI mainMenuUI;
	private HelpUI helpUi;
	private NewGameUI newGameUI;
	private DialogUI dialogUi;
	private RoundUI roundUI;
	
	private Sprite3dGF title;
	private Sprite3dGF bg;
	private Sprite3dGF deco1;
	private Sprite3dGF deco2;
		
	/**
	 * Steps run in this order: the load listener is registered and every atlas and the music are
	 * queued before startLoading is called on the last line.
	 */
	public MenuController(Scene currentScene)
	{
		currentScene.setUseFitViewPort(true);
		this.currentScene=currentScene;
		
		loadingUI = new LoadingUI(currentScene);
		//create ui, but show as last loaded object
		currentScene.setOnAssetsListLoadListener(this);
		// Activating the loading UI makes it currentUI, so the first activateUI after loading
		// hides it.
		activateUI(loadingUI);
		//prepare input
		currentScene.setInputController(new TouchController(this, currentScene));
		//load atlas
		loadAtlas();
		
		createEnvironment(currentScene);
		createCamera(currentScene);
		
		prepareMenuActor(currentScene);
		
		SoundManager.getInstance().addMusic("sounds/POL-we-rock-short.wav");
		
		AssetLoader.getInstance().startLoading();
	}
	
	/**
	 * On WebGL, onAssetsLoaded skips the music, so it starts here instead, and only when saved
	 * settings allow music.
	 */
	public void isUserGesture()
	{
		if(Gdx.app.getType() == Application.ApplicationType.WebGL&&SaveHandler.getInstance().hasMusic())
			SoundManager.getInstance().playMusic("sounds/POL-we-rock-short.wav", -1);
	}
	/**
	 * These paths must match the ones prepareSprites later passes to getAtlas.
	 */
	private void loadAtlas()
	{
		AssetLoader.getInstance().addLoadingTexture("atlas/buttons_icons_menu.txt");
		AssetLoader.getInstance().addLoadingTexture("atlas/shields.txt");
		AssetLoader.getInstance().addLoadingTexture("atlas/hud_flags_timeline.txt");
		
		AssetLoader.getInstance().addLoadingTexture("atlas/menu2.txt");
		AssetLoader.getInstance().addLoadingTexture("atlas/menu3.txt");
	}
	
	private void createEnvironment(Scene currentScene)
	{
		Environment environment = new Environment();
	    // Dim grey ambient light. The directional light below is a stronger grey pointing slightly
	    // down and toward +z, the same direction the camera looks.
	    environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
	    
	    DirectionalLight lLight = new DirectionalLight();
	    lLight.set(0.5f, 0.5f, 0.5f, 0.0f, -0.1f, 0.3f);
	    environment.add(lLight);
	    
	    //inject into scene 
	    currentScene.setCurrentEnvironment(environment);
	    // The light is given to the scene separately, in addition to being part of the
	    // environment.
	    currentScene.addLights(lLight);
	}
	
	private void prepareMenuActor(Scene currentScene)
	{
		//setup model with animation
		menuActor = new MenuActor(currentScene, "ronny/ronny.g3dj", false);
		// On Android the actor sits at x 0.3 and z 1.2, elsewhere at x 0.5 and z 1.0. The ball
		// gets the same spot, and showActors repeats these values, so all three places must change
		// together.
		if(Gdx.app.getType() == Application.ApplicationType.Android)
			menuActor.setPosition(new Vector3(0.3f, -0.65f, 1.2f));
		else
			menuActor.setPosition(new Vector3(0.5f, -0.65f, 1.0f));
		//setup orientation
		menuActor.setRotation(new Vector3(160, 0, 0));
		//set scale
		menuActor.setScale(new Vector3(0.007f, 0.007f, 0.007f));	
		//add in the scene
		currentScene.addActor(menuActor);
		
		//setup model with animation
		ballActor = new MenuActor(currentScene, "ball/pallone.g3dj", true);
		if(Gdx.app.getType() == Application.ApplicationType.Android)
			ballActor.setPosition(new Vector3(0.3f, -0.65f, 1.2f));
		else
			ballActor.setPosition(new Vector3(0.5f, -0.65f, 1.0f));
		//setup orientation
		ballActor.setRotation(new Vector3(160, 0, 0));
		//set scale
		ballActor.setScale(new Vector3(0.007f, 0.007f, 0.007f));	
		//add in the scene
		currentScene.addActor(ballActor);
	}
	
	/**
	 * A 67-degree field of view, with the camera at z -1 looking toward +z. That puts the actors
	 * at z 1.0 to 1.2, which is 2.0 to 2.2 units ahead and beyond the near plane at 1.
	 */
	private void createCamera(Scene scene)
	{
		//view
		camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		camera.position.set(0f, 0f, -1);
		camera.lookAt(0, 0, 1);
		camera.near = 1f;
		camera.far = 300000f;
		camera.update();
		scene.addCamera("flyCamera",camera);
	}
	
	/**
	 * mainMenuUI must exist before onStateChange(nextState), because STATE_MAIN passes it to
	 * activateUI, which calls methods on it. The sprites are created hidden and shown together
	 * here, once the UI is ready.
	 */
	@Override
	public void onAssetsLoaded() {
		prepareSprites(currentScene);
		prepareUI(currentScene);
		
		//set ui visible
		if(title!=null)title.setVisible(true);
		if(bg!=null)bg.setVisible(true);
		if(deco1!=null)deco1.setVisible(true);
		if(deco2!=null)deco2.setVisible(true);
		
		onStateChange(nextState);
		
		// Music starts here on every platform except WebGL, which uses isUserGesture instead.
		if(Gdx.app.getType() != Application.ApplicationType.WebGL&&SaveHandler.getInstance().hasMusic())
			SoundManager.getInstance().playMusic("sounds/POL-we-rock-short.wav", -1);
	}

	/**
	 * Any sprite whose atlas region is not found comes back null. It is then skipped here and by
	 * every later null check. The three background sprites go to the background layer, while the
	 * logo is a normal actor.
	 */
	private void prepareSprites(Scene scene)
	{
		helpUi = new HelpUI(currentScene);
		roundUI = new RoundUI(currentScene);
		
		TextureAtlas atlas = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");
		TextureAtlas atlas2 = AssetLoader.getInstance().getAtlas("atlas/menu2.txt");
		TextureAtlas atlas3 = AssetLoader.getInstance().getAtlas("atlas/menu3.txt");
		
		bg = Sprite3dGF.create(atlas2, "background");
		if(bg!=null)
		{
			scene.addBackgroundActor(bg);
			bg.setVisible(false);
		}
		
		deco1 = Sprite3dGF.create(atlas, "deco");
		if(deco1!=null)
		{
			scene.addBackgroundActor(deco1);
			deco1.setVisible(false);
		}
		
		deco2 = Sprite3dGF.create(atlas3, "deco");
		if(deco2!=null)
		{
			scene.addBackgroundActor(deco2);
			deco2.setVisible(false);
		}
		
		title = Sprite3dGF.create(atlas, "logo");
		if(title!=null)
		{
			scene.addActor(title);
			title.setVisible(false);
		}
		// Must run after the sprites are created, since it skips any that are still null.
		setUiPos();
		helpUi.setVisible(false);
	}
	

	/**
	 * The background size depends on one test: whether the width obtained from the screen height
	 * falls short of the screen width. The decorations and the title share one scale rule. On a
	 * portrait screen wider than 1000 the scale is 1; on a portrait screen 480 or narrower it is
	 * 0.25; everything else, including every landscape screen, gets 0.5. For example, 1080x1920
	 * gives 1, 720x1280 gives 0.5 and 1920x1080 gives 0.5.
	 */
	private void setUiPos()
	{
		float currentH = 0;
		
		if(bg!=null)
		{
			currentH = Gdx.graphics.getHeight();
			if(bg.getWidthKeepRatio(currentH)<Gdx.graphics.getWidth())
				bg.setHeightKeepRatio(Gdx.graphics.getWidth());
			else
				bg.setWidthKeepRatio(currentH);
		}
		if(deco1!=null)
		{
		    if(Gdx.graphics.getWidth()<Gdx.graphics.getHeight() && Gdx.graphics.getWidth()>1000)
		    	deco1.setScale(1f);
			else
			if(Gdx.graphics.getWidth()<Gdx.graphics.getHeight() && Gdx.graphics.getWidth()<=480)
				deco1.setScale(0.25f);
			else
				deco1.setScale(0.5f);
			
			// Anchor (0,1) pins the top-left corner just off the left edge at the top of the
			// screen. deco2 below pins its bottom-right corner to the bottom-right of the screen.
			deco1.setAcnhorPoint(new Vector2(0, 1));
			deco1.setX(-1);
			deco1.setY(Gdx.graphics.getHeight());
		}
		if(deco2!=null)
		{
			if(Gdx.graphics.getWidth()<Gdx.graphics.getHeight() && Gdx.graphics.getWidth()>1000)
				deco2.setScale(1f);
			else
			if(Gdx.graphics.getWidth()<Gdx.graphics.getHeight() && Gdx.graphics.getWidth()<=480)
				deco2.setScale(0.25f);
			else
				deco2.setScale(0.5f);
			
			deco2.setAcnhorPoint(new Vector2(1, 0));
			deco2.setX(Gdx.graphics.getWidth());
			deco2.setY(0);
		}
		
		if(title!=null)
		{
			if(Gdx.graphics.getWidth()<Gdx.graphics.getHeight() && Gdx.graphics.getWidth()>1000)
				title.setScale(1f);
			else
			if(Gdx.graphics.getWidth()<Gdx.graphics.getHeight() && Gdx.graphics.getWidth()<=480)
				title.setScale(0.25f);
			else
				title.setScale(0.5f);
		    
			// Centred horizontally, with the top lowered by 20 times the Y scale; a Y scale of 0.5
			// gives a gap of 10.
			title.setAcnhorPoint(new Vector2(0.5f, 1));
			title.setX(Gdx.graphics.getWidth()*0.5f);
			title.setY(Gdx.graphics.getHeight() - (title.getScaleY()*20));
		}
	}


	/**
	 * Touch events forwarded by TouchController land here and are dropped.
	 */
	@Override
	public void onInputReceived(int type, float x, float y) {
		
	}
	
	public void setNextState(int nextState)
	{
		this.nextState = nextState;
	}
	
	@Override
	public void onUpdate(float delta) {
		
	}

	/**
	 * The result states WIN, WIN_CUP and LOST hide the menu, dialog, title and actors before
	 * building their dialog. STATE_MAIN shows the title and restarts the actors. NEW_GAME and HELP
	 * reuse their UI once it exists, while ROUND_MENU builds a new RoundUI every time.
	 */
	@Override
	public void onStateChange(int state) {
		if(currentState==state)
			return;
		currentState = state;
		switch (currentState) {
		case STATE_WIN:
			{
				if(mainMenuUI!=null)mainMenuUI.setVisible(false);
				if(dialogUi!=null) dialogUi.setVisible(false);
				if(title!=null)title.setVisible(false);
				showActors(false);
				// Each result dialog is rebuilt every time; the type only picks the dialog
				// variant.
				dialogUi = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_WIN, null);
				activateUI(dialogUi);
			}
			break;
		case STATE_WIN_CUP:
			{
				if(mainMenuUI!=null)mainMenuUI.setVisible(false);
				if(dialogUi!=null) dialogUi.setVisible(false);
				if(title!=null)title.setVisible(false);
				showActors(false);
				dialogUi = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_WIN_CUP, null);
				activateUI(dialogUi);
			}
			break;
		case STATE_LOST:
			{
				if(mainMenuUI!=null)mainMenuUI.setVisible(false);
				if(dialogUi!=null) dialogUi.setVisible(false);
				if(title!=null)title.setVisible(false);
				showActors(false);
				dialogUi = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_LOST, null);
				activateUI(dialogUi);
			}
			break;
		case STATE_MAIN:
			{
				if(newGameUI!=null) newGameUI.setVisible(false);
				if(helpUi!=null) helpUi.setVisible(false);
				if(dialogUi!=null) dialogUi.setVisible(false);
				if(title!=null)title.setVisible(true);
				showActors(true);
				activateUI(mainMenuUI);
			}
			break;
		case STATE_ROUND_MENU:
			{
				if(dialogUi!=null) dialogUi.setVisible(false);
				if(title!=null)title.setVisible(false);
				showActors(false);
				if(mainMenuUI!=null)mainMenuUI.setVisible(false);
				
				roundUI = new RoundUI(currentScene);
				activateUI(roundUI);
			}
			break;
		case STATE_NEW_GAME:
			{ 
				if(mainMenuUI!=null)mainMenuUI.setVisible(false);
				if(dialogUi!=null) dialogUi.setVisible(false);
				if(title!=null)title.setVisible(false);
				showActors(false);
				if(newGameUI == null)
					newGameUI = new NewGameUI(currentScene);
				activateUI(newGameUI);
			}
			break;
		case STATE_TRAINING: case STATE_LAUNCH_GAME:
			{
				// The menu controller is left behind once the main controller takes the new scene.
				SoccerFieldScene scene = (SoccerFieldScene) SceneController.getInstance().loadScene(Const.SOCCER_FIELD_SCENE);
				// The training flag depends only on which of the two states was requested; both
				// load the same scene.
				scene.setIsTraining(currentState==STATE_TRAINING);
				currentScene.getMainController().setScene(scene);
			}
			break;
		case STATE_HELP:
			{ 
				if(mainMenuUI!=null)mainMenuUI.setVisible(false);
				if(title!=null)title.setVisible(false);
				showActors(false);
				if(helpUi==null)
					helpUi = new HelpUI(currentScene);
				activateUI(helpUi);
			}
			break;
		// Only the new-game UI is hidden here; the title and actors stay as they were.
		case STATE_TEAM_LOCKED:
			{ 
				if(newGameUI!=null)newGameUI.setVisible(false);
				dialogUi = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_TEAM_LOCKED, null);
				activateUI(dialogUi);
			}
			break;
		}
	}
	
	/**
	 * Only the player actor has a shadow to toggle. On show, both actors are prepared to shoot
	 * again, and the ball returns to its starting spot, so each visit to the main menu restarts
	 * the scene.
	 */
	private void showActors(boolean show)
	{
		if(menuActor!=null)
		{
			menuActor.setVisibility(show);
			menuActor.showShadow(show);
		}
		if(ballActor!=null)
			ballActor.setVisibility(show);
		
		if(show)
		{
			if(menuActor!=null)
				menuActor.prepareShoot();
			if(ballActor!=null)
			{
				if(Gdx.app.getType() == Application.ApplicationType.Android)
					ballActor.setPosition(new Vector3(0.3f, -0.65f, 1.2f));
				else
					ballActor.setPosition(new Vector3(0.5f, -0.65f, 1.0f));
				ballActor.prepareShoot();
			}
				
		}
	}

	/**
	 * Shares currentState with onStateChange. After STATE_EXIT, for example, a later
	 * onStateChange(STATE_MAIN) passes the same-state check. The text is handed unchanged to the
	 * dialog. Only SETTINGS also hides the title and actors.
	 */
	@Override
	public void onStateChangeDialog(int state, String text) {
		if(currentState==state)
			return;
		currentState = state;
		switch (currentState) {
		case STATE_EXIT:
			if(mainMenuUI!=null)mainMenuUI.setVisible(false);
			dialogUi = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_EXIT, text);
			activateUI(dialogUi);
			break;
		case STATE_EXIT_CUP:
			if(roundUI!=null)roundUI.setVisible(false);
			dialogUi = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_RESET_CUP, text);
			activateUI(dialogUi);
			break;
		case STATE_DIALOG_TEAM:
			if(newGameUI!=null)newGameUI.setVisible(false);
			dialogUi = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_SELECT_TEAM, text);
			activateUI(dialogUi);
		break;
		case STATE_SETTINGS:
			if(mainMenuUI!=null)mainMenuUI.setVisible(false);
			if(title!=null)title.setVisible(false);
			showActors(false);
			dialogUi = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_SETTINGS, text);
			activateUI(dialogUi);
		break;
		}
	}

	private void prepareUI(Scene scene)
	{
		mainMenuUI = new MainMenuUI(scene);
	}
	
	/**
	 * uiToActivate must not be null, because setUiPos and activate are called on it directly.
	 * Positions are set before activation, so the UI never appears with stale coordinates.
	 */
	private void activateUI(UIBase uiToActivate)
	{
		if(currentUI!=null)currentUI.setVisible(false);
		currentUI = uiToActivate;
		currentUI.setUiPos();
		currentUI.activate(this);
	}

	/**
	 * UIs that are hidden are not repositioned here; activateUI lays each one out again when it is
	 * next shown.
	 */
	public void onResize(int width, int height) {
		setUiPos();
		if(currentUI!=null)
			currentUI.setUiPos();
	}

	
}
