/*
 * Runs the in-match heads-up display: it builds the sky background, a full-screen overlay panel,
 * the pause button, a score panel with two labels, team shields outside training and a column of
 * ball icons, lays them out for the current screen size, and switches between play, pause, dialog
 * and help screens. The constructor only shows the loading screen; the widgets exist after
 * loadEdnded runs prepareUi, so that call must come before updateBall. State moves through
 * onStateChange and the private changeState, which share currentState and currentUI, and
 * activateUI hides the previous UI before showing the next. onUpdate drives the rising score text
 * that addPoint starts.
 */
package com.talritia.penalty2020.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.LabelGF;
import com.talritia.framework.graphics.Sprite3dGF;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.ui.DialogUI;
import com.talritia.penalty2020.ui.FirstTimeHelpUI;
import com.talritia.penalty2020.ui.HudUI;
import com.talritia.penalty2020.ui.LoadingUI;
import com.talritia.penalty2020.ui.UIBase;
import com.talritia.penalty2020.utils.Const;
import com.talritia.penalty2020.utils.SaveHandler;
import com.talritia.penalty2020.utils.Utils;

import java.util.ArrayList;

public class HudController extends BaseController implements onStateChangeListener {
	/**
	 * Loaded only outside training; getMyTeam and getOpponentTeam read it, and they are called
	 * only when isTraining is false.
	 */
	private Save save;
	public static final int STATE_PLAY = 0;
	public static final int STATE_PAUSE = 1;
	public static final int STATE_MAIN = 2;
	public static final int STATE_REPLAY = 3;
	public static final int STATE_RESTART = 4;
	public static final int STATE_EXIT = 5;
	public static final int STATE_FIRST_TIME_HELP = 6;
	public static final int STATE_HELP = 7;
	

	/**
	 * Any value other than STATE_PLAY makes isPaused return true.
	 */
	private int currentState = STATE_PLAY;
	
	private HudUI hudUI;
	private DialogUI dialogUI;
	private FirstTimeHelpUI firstTimeHelpUI;
	
	private Sprite3dGF bgPanel;
	private Sprite3dGF bg;
	private Sprite3dGF pauseMenu;
	private Sprite3dGF scorePoints;
	private Sprite3dGF team1;
	private Sprite3dGF team2;
	private ArrayList<Sprite3dGF> balls;
	private LabelGF scores;
	private LabelGF scoresAdd;
	private boolean isTraining;
	private GameController gameController;

	private Scene currentScene;
	private UIBase currentUI;
	private LoadingUI loadingUI;
	/**
	 * -1 means no score animation is running; addPoint sets it to 0 and onUpdate advances it until
	 * ADD_SCORE_TIME.
	 */
	private float time = -1;
	private float ADD_SCORE_TIME = 0.75f;
	/**
	 * Speed of the rising score text in pixels per second, set by addPoint.
	 */
	private float mov = 0;
	
	/**
	 * Only the save and the loading screen are set up here; the HUD sprites are built later by
	 * prepareUi.
	 */
	public HudController(Scene currentScene, GameController gameController, boolean isTraining) {
		if(!isTraining){
			save = SaveHandler.getInstance().loadGame();
		}
		this.isTraining = isTraining;
		this.gameController = gameController;
		this.currentScene = currentScene;
		
		loadingUI = new LoadingUI(this.currentScene);
		activateUI(loadingUI);
	}

	/**
	 * Every sprite is created hidden, and any that create returns as null is skipped, so balls
	 * holds only non-null icons. The closing setUiPos places everything before loadEdnded makes it
	 * visible.
	 */
	private void prepareUi(int noOfBalls) {
		TextureAtlas atlasMenu = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");
		TextureAtlas atlasGame = AssetLoader.getInstance().getAtlas("atlas/hud_flags_timeline.txt");
		TextureAtlas atlasShields = AssetLoader.getInstance().getAtlas("atlas/shields.txt");
		
		bg = Sprite3dGF.create(currentScene, "skydome/skydome.jpg");
		if(bg!=null){
			currentScene.addBackgroundActor(bg);
			bg.setVisible(false);
		}		
		
		// Overlay stretched over the whole screen in setUiPos and shown only behind the pause and
		// help screens.
		bgPanel = Sprite3dGF.create(atlasGame, "obfuscated");
		if(bgPanel!=null){
			bgPanel.setVisible(false);
			currentScene.addActor(bgPanel);
		}

		pauseMenu = Sprite3dGF.create(atlasMenu, "button_pause");
		if(pauseMenu!=null){
			currentScene.addActor(pauseMenu);
			pauseMenu.setVisible(false);
		}

		if(!isTraining){
			team1 = Sprite3dGF.create(atlasShields, getMyTeam());
			if(team1!=null){
				currentScene.addActor(team1);
				team1.setVisible(false);
			}
			team2 = Sprite3dGF.create(atlasShields, getOpponentTeam());
			if(team2!=null){
				currentScene.addActor(team2);
				team2.setVisible(false);
			}
		}
		
		scorePoints = Sprite3dGF.create(atlasGame, "panel_point");
		if(scorePoints!=null){
			currentScene.addActor(scorePoints);
			
			// Starts in the same "n/300" form that updateScore writes.
			scores = LabelGF.create("0/300", Utils.getInstance().getFont(32), Color.WHITE);
			scorePoints.addChild(scores);
			
			scorePoints.setVisible(false);
			
			// Child of the score panel, hidden until addPoint shows it.
			scoresAdd = LabelGF.create("", Utils.getInstance().getFont(48), Color.YELLOW);
			scorePoints.addChild(scoresAdd);
			scoresAdd.setVisible(false);
		}
		
		balls = new ArrayList<Sprite3dGF>();
		for(int i=0;i<noOfBalls; i++){
			Sprite3dGF ball = Sprite3dGF.create(atlasGame, "ball");
			if(ball!=null){
				currentScene.addActor(ball);
				ball.setVisible(false);
				balls.add(ball);
			}
		}
		
		setUiPos();
	}	

	/**
	 * Reveals the widgets prepareUi built, then on a first play moves straight into the first-time
	 * help state, which also shows the overlay.
	 */
	public void loadEdnded(int noOfBalls) {
		prepareUi(noOfBalls);

		if(loadingUI!=null){
			loadingUI.setVisible(false);
		}
		
		if(bg!=null){
			bg.setVisible(true);
		}
		
		if(pauseMenu!=null){
			pauseMenu.setVisible(true);
		}
		
		if(scorePoints!=null){
			scorePoints.setVisible(true);
		}
		
		if(!isTraining && team1!=null){
			team1.setVisible(true);
		}
		
		if(!isTraining && team2!=null){
			team2.setVisible(true);
		}
		
		for(int i=0;i<balls.size(); i++){
			balls.get(i).setVisible(true);
		}
		
		if(SaveHandler.getInstance().isFirstPlay()){
			onStateChange(STATE_FIRST_TIME_HELP);
		}
	}

	/**
	 * Shield region names come from the save: the player's id, and the opponent stored in
	 * save.data at the current stage index.
	 */
	private String getMyTeam(){
		return "shield"+save.id;
	}

	private String getOpponentTeam(){
		return "shield"+save.data[save.currentStage];
	}
	
	/**
	 * Returns true only when, in play state, the tap lands on the pause button.
	 */
	public boolean onClick(float x,float y) {
		// screen y grows downwards, scene y upwards
		y = Gdx.graphics.getHeight() - y;
		switch (currentState) {
			case STATE_PLAY:
				if(pauseMenu!=null && pauseMenu.isInside(x,y)){					
					changeState(STATE_PAUSE);
					return true;
				}
				break;
		}
		return false;
	}
	
	/**
	 * Reads the screen size from Gdx.graphics on every call, so it can be rerun after a resize.
	 */
	public void setUiPos(){
		if(bg!=null){
			// If fitting the sky to the screen height would leave it narrower than the screen, it
			// is sized from the screen width instead.
			if(bg.getWidthKeepRatio(Gdx.graphics.getHeight())<Gdx.graphics.getWidth()){
				bg.setHeightKeepRatio(Gdx.graphics.getWidth());
			}else
				bg.setWidthKeepRatio(Gdx.graphics.getHeight());
		}
		if(bgPanel!=null){
			bgPanel.setAcnhorPoint(new Vector2(0,0));
			// With a bottom-left anchor, scaling by the pixel size stretches the region across the
			// full screen.
			bgPanel.setScale(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			bgPanel.setX(0);
			bgPanel.setY(0);
		}
		
		if(pauseMenu!=null){
			pauseMenu.setAcnhorPoint(new Vector2(0,0));
			// Half scale on landscape screens or any screen up to 1000 wide; full scale only for
			// portrait screens wider than 1000. For example 1080x1920 gives 1, while 720x1280 and
			// 1920x1080 give 0.5.
			if (Gdx.graphics.getWidth() >= Gdx.graphics.getHeight() || Gdx.graphics.getWidth() <= 1000)
				pauseMenu.setScale(0.5f);
			else
				pauseMenu.setScale(1);
			pauseMenu.setX(10*pauseMenu.getScaleX());
			// Top-left corner with a margin that scales too: at scale 0.5 it sits 5 pixels from
			// the left and top.
			pauseMenu.setY(Gdx.graphics.getHeight()-pauseMenu.getScaledHeight()-10*pauseMenu.getScaleY());
		}
		
		if(balls!=null){
			for(int i=0; i<balls.size();i++){
				balls.get(i).setAcnhorPoint(new Vector2(0,0.5f));
				if (Gdx.graphics.getWidth() >= Gdx.graphics.getHeight() || Gdx.graphics.getWidth() <= 1000)
					balls.get(i).setScale(0.5f);
				else
					balls.get(i).setScale(1f);
				balls.get(i).setX(Gdx.graphics.getWidth()- 90*balls.get(i).getScaleX());
				// Icons stack down the right edge: the first is 90*scale below the top and each
				// next one is lower by its scaled height plus 10*scale. At scale 0.5 with a scaled
				// height of 20, icon i is centred at height minus 45 minus 25*i.
				balls.get(i).setY(Gdx.graphics.getHeight()-(90*balls.get(i).getScaleY()+(10*balls.get(i).getScaleY()+balls.get(i).getScaledHeight())*i));
			}
		}
		
		if(scorePoints!=null){
			scorePoints.setAcnhorPoint(new Vector2(0,0));

			if (Gdx.graphics.getWidth() >= Gdx.graphics.getHeight() || Gdx.graphics.getWidth() <= 1000)
				scorePoints.setScale(0.5f);
			else
				scorePoints.setScale(1f);
			
			// Centred horizontally, with a top margin of 10*scale.
			scorePoints.setX(Gdx.graphics.getWidth()*0.5f-scorePoints.getScaledWidth()*0.5f);
			scorePoints.setY(Gdx.graphics.getHeight()-scorePoints.getScaledHeight()-10*scorePoints.getScaleY());
			
			if(!isTraining && team1!=null){
				// Anchored at its right middle so it ends 15*scale left of the panel, vertically
				// centred on it.
				team1.setAcnhorPoint(new Vector2(1,0.5f));
				if (Gdx.graphics.getWidth() >= Gdx.graphics.getHeight() || Gdx.graphics.getWidth() <= 1000)
					team1.setScale(0.15f);
				else
					team1.setScale(0.3f);
				team1.setX(Gdx.graphics.getWidth()*0.5f-(scorePoints.getScaledWidth()*0.5f+15*team1.getScaleX()));
				team1.setY(scorePoints.getY()+scorePoints.getScaledHeight()*0.5f);
			}
			
			if(!isTraining && team2!=null){
				// Anchored at its left middle so it starts to the right of the panel.
				team2.setAcnhorPoint(new Vector2(0,0.5f));
				if (Gdx.graphics.getWidth() >= Gdx.graphics.getHeight() || Gdx.graphics.getWidth() <= 1000)
					team2.setScale(0.15f);
				else
					team2.setScale(0.3f);
				team2.setX(Gdx.graphics.getWidth()*0.5f+(scorePoints.getScaledWidth()*0.5f+15*team1.getScaleX()));
				team2.setY(scorePoints.getY()+scorePoints.getScaledHeight()*0.5f);
			}
			
			// Font doubles on large portrait screens, matching the sprites switching to full
			// scale.
			if (Gdx.graphics.getWidth() >= Gdx.graphics.getHeight() || Gdx.graphics.getWidth() <= 1000)
				scores.setFontScale(1f);
			else
				scores.setFontScale(2f);
			scores.setAlignment(Align.center);
			scores.setAcnhorPoint(new Vector2(0.5f, 0.5f));
			scores.setX(scorePoints.getX() + scorePoints.getScaledWidth() / 2);
			scores.setY(scorePoints.getY() + scorePoints.getScaledHeight() / 2);
			
			if (Gdx.graphics.getWidth() >= Gdx.graphics.getHeight() || Gdx.graphics.getWidth() <= 1000)
				scoresAdd.setFontScale(1f);
			else
				scoresAdd.setFontScale(2f);
			scoresAdd.setAlignment(Align.center);
			scoresAdd.setAcnhorPoint(new Vector2(0.5f, 0.5f));
			scoresAdd.setX(scorePoints.getX() + scorePoints.getScaledWidth() / 2);
			// Resting spot is one panel height below the panel's bottom; addPoint restarts from
			// here.
			scoresAdd.setY(scorePoints.getY() - scorePoints.getScaledHeight());
		}
	}

	/**
	 * A true addFlag shows the text in red, otherwise yellow. The text rises 1.5 panel heights,
	 * from its resting spot to the panel centre, over ADD_SCORE_TIME: a scaled panel height of 60
	 * gives 90 pixels, so mov is 120 per second. Calling again mid-rise restarts from the bottom.
	 */
	public void addPoint(String score, boolean addFlag) {
		if(scoresAdd!=null){
			scoresAdd.setVisible(true);
			scoresAdd.setX(scorePoints.getX() + scorePoints.getScaledWidth() / 2);
			scoresAdd.setY(scorePoints.getY() - scorePoints.getScaledHeight());
			if (addFlag)
				scoresAdd.setColor(Color.RED);
			else
				scoresAdd.setColor(Color.YELLOW);
			scoresAdd.setText(score);
			float dist = scorePoints.getY() + scorePoints.getScaledHeight() / 2 - (scorePoints.getY() - scorePoints.getScaledHeight());
			mov = (dist) / ADD_SCORE_TIME;
			time = 0;
		}
	}
	
	/**
	 * Shows the first scr icons and hides the rest: with 5 icons and scr 3, icons 0 to 2 show.
	 * Zero or less hides all of them.
	 */
	public void updateBall(int scr) {
		for(int i=0;i<balls.size();i++){
			Sprite3dGF ball = balls.get(i);
			if(ball!=null)
				ball.setVisible(i<scr);
		}	
	}

	public void updateScore(int scr) {
		if(scores!=null){
			// The "/300" total is fixed text.
			scores.setText(scr+"/300");
		}
	}
	
	/**
	 * Does nothing if already in the target state. Only PLAY and PAUSE change widgets; PAUSE
	 * reuses one HudUI, created on first use. Any other value is just recorded.
	 */
	private void changeState(int state) {
		if (currentState == state)
			return;
		switch (state) {
		case STATE_PLAY:
			if(bgPanel!=null){
				bgPanel.setVisible(false);
			}
			if(hudUI!=null){
				hudUI.setVisible(false);
			}
			if(firstTimeHelpUI!=null){
				firstTimeHelpUI.setVisible(false);
			}
			break;
		case STATE_PAUSE:
			if(bgPanel!=null){
				bgPanel.setVisible(true);
			}
			if(hudUI==null){
				hudUI = new HudUI(currentScene);
			}
			activateUI(hudUI);
			break;
		}
		currentState = state;
	}
	
	public boolean isPaused() {
		// Also true while dialogs or help are open.
		return (currentState!=STATE_PLAY)?true:false;
	}
	
	/**
	 * Hides the previous UI, lays out the new one, then activates it with this controller, whose
	 * onStateChange receives its state changes.
	 */
	private void activateUI(UIBase baseUi) {
		if (currentUI != null) {
			currentUI.setVisible(false);
		}
		currentUI = baseUi;
		currentUI.setUiPos();
		currentUI.activate(this);
	}
	
	private void restartGame() {
		if (gameController != null)
			gameController.restart();
	}

	/**
	 * The size arguments are ignored; each setUiPos reads Gdx.graphics itself.
	 */
	public void onResize(int width, int height){
		if(hudUI!=null)hudUI.setUiPos();
		if(dialogUI!=null)dialogUI.setUiPos();
		if(firstTimeHelpUI!=null)firstTimeHelpUI.setUiPos();
		setUiPos();
	}
	
	@Override
	public void onUpdate(float delta) {
		// Example with mov 120: after 0.5 s the text is 60 pixels above its start; once time
		// reaches 0.75 it is hidden and time returns to -1.
		if (time >= 0)
			time += delta;
		if (time >= ADD_SCORE_TIME) {
			time = -1f;
			if(scoresAdd!=null){
				scoresAdd.setVisible(false);				
			}
		} else if(scoresAdd!=null && time>=0){
			scoresAdd.setY(scorePoints.getY() - scorePoints.getScaledHeight() + mov*time);
		}
	}

	@Override
	public void onStateChange(int state) {
		if (currentState == state)
			return;
		switch (state) {
		case STATE_PLAY:
			changeState(STATE_PLAY);
			break;

		case STATE_PAUSE:
			// A replay or exit dialog may still be showing when the game pauses.
			if (dialogUI != null)
				dialogUI.setVisible(false);
			changeState(STATE_PAUSE);
			break;
		case STATE_MAIN:
			SoundManager.getInstance().stop();
			currentScene.getMainController().setScene(SceneController.getInstance().loadScene(Const.MENU_SCENE));
			break;
		case STATE_REPLAY:
			dialogUI = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_REPLAY, null);
			activateUI(dialogUI);
			currentState = STATE_REPLAY;
			break;
		case STATE_RESTART:
				if(bgPanel!=null){
					bgPanel.setVisible(false);
				}
			if (dialogUI != null)
				dialogUI.setVisible(false);
			// changeState hides the pause and help UIs as it sets PLAY.
			changeState(STATE_PLAY);
			// Restarted only after the HUD is back in play state.
			restartGame();
			break;
		case STATE_EXIT:
			dialogUI = new DialogUI(currentScene, DialogUI.DIALOG_TYPE_EXIT_TO_MENU, null);
			activateUI(dialogUI);
			currentState = STATE_EXIT;
			break;			
		case STATE_FIRST_TIME_HELP:
		case STATE_HELP:
			// The flag tells the help screen whether this is the first-time variant.
			firstTimeHelpUI = new FirstTimeHelpUI(currentScene, state==STATE_FIRST_TIME_HELP);
			if(bgPanel!=null){
				bgPanel.setVisible(true);
			}
				
			activateUI(firstTimeHelpUI);
			currentState = state;
			break;			
		}
	}	

	/**
	 * Dialog callbacks are ignored by this controller.
	 */
	@Override
	public void onStateChangeDialog(int state, String dialogCode) {
	}
}
