/*
 * Builds an in-game menu panel from an atlas region and attaches replay, main-menu, help, sound
 * and continue buttons to it as children. The panel starts hidden, and activate later shows it.
 * The state buttons pass HudController constants to the listener that activate stores. The two
 * sound buttons instead change the saved sound setting and swap which icon is visible. setUiPos
 * centers the panel on the stage and stacks the buttons down its middle, using half scale on
 * landscape stages. The constructor runs that layout once, after every child exists.
 */
package com.talritia.penalty2020.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.penalty2020.controllers.HudController;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.utils.SaveHandler;

public class HudUI extends UIBase {

	/**
	 * Parent of every button. If its atlas region fails to load, no buttons are built, and
	 * setUiPos and setVisible do nothing.
	 */
	private Sprite2dGF panelMenu;
	private Sprite2dGF mainButton,replayButton,soundOnButton,soundOffButton,helpButton,continueButton;
	/**
	 * Scene that receives the panel. Its stage width and height drive the landscape check and the
	 * centering in setUiPos.
	 */
	private Scene currentScene;
	
	public HudUI(Scene scene) {
		super();
		this.currentScene = scene;
		prepareUi();
	}
	
	private void prepareUi() {
		// The buttons come from a different atlas than the panel. A region that fails to load
		// leaves its field null, and that button is skipped in setup, in layout and in setSound.
		TextureAtlas atlas = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");
		panelMenu = Sprite2dGF.create(AssetLoader.getInstance().getAtlas("atlas/hud_flags_timeline.txt"), "ingameMenu");
		
		if(panelMenu != null){
			// Hidden until activate or setVisible(true) shows it.
			panelMenu.setVisible(false);
			currentScene.addActor(panelMenu);
			
			replayButton = Sprite2dGF.create(atlas, "button_retry");
			
			if(replayButton != null){
				panelMenu.addChild(replayButton);
				replayButton.setOnClickListener(new ClickListener(){
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// listener stays null until activate, so an earlier press is still
						// consumed but changes no state.
						if(listener != null){
							listener.onStateChange(HudController.STATE_REPLAY);
						}
						event.handle();
						return true;
					}
				});
			}
			
			mainButton = Sprite2dGF.create(atlas, "button_menu");
			
			if(mainButton != null){
				panelMenu.addChild(mainButton);
				mainButton.setOnClickListener(new ClickListener(){
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if(listener != null){
							listener.onStateChange(HudController.STATE_EXIT);
						}
						event.handle();
						return true;
					}
				});
			}
			
			helpButton = Sprite2dGF.create(atlas, "button_ingame_help");
			
			if(helpButton != null){
				panelMenu.addChild(helpButton);
				helpButton.setOnClickListener(new ClickListener(){
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if(listener != null){
							listener.onStateChange(HudController.STATE_HELP);
						}
						event.handle();
						return true;
					}
				});
			}
			
			soundOnButton = Sprite2dGF.create(atlas, "button_soundOn");
			
			if(soundOnButton != null){
				panelMenu.addChild(soundOnButton);
				// Exactly one of the two sound icons is shown, chosen by the saved setting.
				// setUiPos gives both the same spot, so they act as one toggle.
				soundOnButton.setVisible(SaveHandler.getInstance().hasSound());
				soundOnButton.setOnClickListener(new ClickListener(){
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// Pressing the "on" icon turns sound off and swaps in the "off" icon.
						setSound(false);
						event.handle();
						return true;
					}
				});
			}
			
			soundOffButton = Sprite2dGF.create(atlas, "button_soundOff");
			
			if(soundOffButton != null){
				soundOffButton.setVisible(!SaveHandler.getInstance().hasSound());
				panelMenu.addChild(soundOffButton);
				soundOffButton.setOnClickListener(new ClickListener(){
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						setSound(true);
						event.handle();
						return true;
					}
				});
			}
			
			continueButton = Sprite2dGF.create(atlas, "button_continue");
			
			if(continueButton != null){
				panelMenu.addChild(continueButton);
				continueButton.setOnClickListener(new ClickListener(){
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						if(listener != null){
							listener.onStateChange(HudController.STATE_PLAY);
						}
						event.handle();
						return true;
					}
				});
			}
		}
		
		// Layout runs here only after every child has been created and attached.
		setUiPos();
	}
	
	@Override
	public void setUiPos() {
		if(panelMenu != null){
			panelMenu.setAcnhorPoint(new Vector2(.5f,.5f));
			// A stage wider than it is tall halves the scale. A square stage counts as portrait
			// and keeps scale 1.
			if(currentScene.getStageWidth() > currentScene.getStageHeight()){
				panelMenu.setScale(.5f);
			}else{
				panelMenu.setScale(1);
			}
			
			panelMenu.setX(currentScene.getStageWidth()*.5f);
			panelMenu.setY(currentScene.getStageHeight()*.5f);
			
			if(replayButton != null){
				replayButton.setAcnhorPoint(new Vector2(.5f,1));
				if(currentScene.getStageWidth() > currentScene.getStageHeight()){
					replayButton.setScale(.5f);
				}else{
					replayButton.setScale(1);
				}
				// Button coordinates are taken within the panel: x is the middle of its scaled
				// width, and y is a fraction of its scaled height. The fractions are 0.8 for
				// replay, 0.65 for main, 0.5 for both sound icons, 0.35 for help and 0.2 for
				// continue. With a scaled height of 400, that gives 320, 260, 200, 140 and 80.
				replayButton.setX(panelMenu.getScaledWidth()*.5f);
				replayButton.setY(panelMenu.getScaledHeight()*.8f);
			}
			if(mainButton != null){
				mainButton.setAcnhorPoint(new Vector2(.5f,1));
				if(currentScene.getStageWidth() > currentScene.getStageHeight()){
					mainButton.setScale(.5f);
				}else{
					mainButton.setScale(1);
				}
				mainButton.setX(panelMenu.getScaledWidth()*.5f);
				mainButton.setY(panelMenu.getScaledHeight()*.65f);
			}
			if(soundOnButton != null){
				soundOnButton.setAcnhorPoint(new Vector2(.5f,1));
				if(currentScene.getStageWidth() > currentScene.getStageHeight()){
					soundOnButton.setScale(.5f);
				}else{
					soundOnButton.setScale(1);
				}
				soundOnButton.setX(panelMenu.getScaledWidth()*.5f);
				soundOnButton.setY(panelMenu.getScaledHeight()*.5f);
			}
			if(soundOffButton != null){
				soundOffButton.setAcnhorPoint(new Vector2(.5f,1));
				if(currentScene.getStageWidth() > currentScene.getStageHeight()){
					soundOffButton.setScale(.5f);
				}else{
					soundOffButton.setScale(1);
				}
				soundOffButton.setX(panelMenu.getScaledWidth()*.5f);
				soundOffButton.setY(panelMenu.getScaledHeight()*.5f);
			}
			if(helpButton != null){
				helpButton.setAcnhorPoint(new Vector2(.5f,1));
				if(currentScene.getStageWidth() > currentScene.getStageHeight()){
					helpButton.setScale(.5f);
				}else{
					helpButton.setScale(1);
				}
				helpButton.setX(panelMenu.getScaledWidth()*.5f);
				helpButton.setY(panelMenu.getScaledHeight()*.35f);
			}
			if(continueButton != null){
				continueButton.setAcnhorPoint(new Vector2(.5f,1));
				if(currentScene.getStageWidth() > currentScene.getStageHeight()){
					continueButton.setScale(.5f);
				}else{
					continueButton.setScale(1);
				}
				continueButton.setX(panelMenu.getScaledWidth()*.5f);
				continueButton.setY(panelMenu.getScaledHeight()*.2f);
			}
		}
	}
	
	private void setSound(boolean sound){
		// Acts only when both icons exist, so the saved setting never changes without the visible
		// icon following it.
		if(soundOffButton != null && soundOnButton != null){
			SaveHandler.getInstance().setSound(sound);
			soundOffButton.setVisible(!sound);
			soundOnButton.setVisible(sound);
		}
	}
	
	@Override
	public void activate(onStateChangeListener listener) {
		// Stores the listener that every state button reports to.
		this.listener = listener;
		setVisible(true);
	}
	
	@Override
	public void setVisible(boolean visible) {
		// Only the panel is toggled here. The buttons are its children and are not switched one by
		// one.
		if(panelMenu != null){
			panelMenu.setVisible(visible);
		}
	}
}
