/*
 * Builds the main menu as a column of hidden buttons: cup, training, help, settings and, except on
 * WebGL, exit. Each button is added straight to the scene. Training and help send plain
 * MenuController states to the listener stored by activate. Settings and exit go through the
 * dialog callback instead. The cup button first lets checkNewGame decide between a new tournament
 * and the round menu. setUiPos centers the column vertically at two thirds of the stage width, and
 * setVisible shows or hides all buttons together.
 */
package com.talritia.penalty2020.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.Save;
import com.talritia.penalty2020.controllers.MenuController;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.utils.SaveHandler;

public class MainMenuUI extends UIBase{

  /**
   * All buttons sit directly in the scene with no shared parent, so layout and visibility handle
   * each one separately.
   */
  private Sprite2dGF b_cup,b_training,b_help,b_setting,b_exit;
  private Scene currentScene;

  public MainMenuUI(Scene scene){
      super();
      this.currentScene = scene;
      prepareUi();
  }

  private void prepareUi(){
      // Without a scene, no buttons are built.
      if(currentScene != null){
          TextureAtlas atlas = AssetLoader.getInstance().getAtlas("atlas/buttons_icons_menu.txt");

          b_cup = Sprite2dGF.create(atlas, "button_cup");
          if(b_cup != null){
              // Each button stays hidden until activate or setVisible(true).
              b_cup.setVisible(false);
              b_cup.setOnClickListener(new ClickListener(){
                  @Override
                  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                      // The cup sends no fixed state. checkNewGame picks one from the saved game.
                      checkNewGame();
                      event.handle();
                      return true;
                  }
              });
              currentScene.addActor(b_cup);
          }

          b_training = Sprite2dGF.create(atlas, "button_training");
          if(b_training != null){
              b_training.setVisible(false);
              b_training.setOnClickListener(new ClickListener(){
                  @Override
                  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                      if(listener != null){
                          listener.onStateChange(MenuController.STATE_TRAINING);
                      }
                      event.handle();
                      return true;
                  }
              });
              currentScene.addActor(b_training);
          }

          b_help = Sprite2dGF.create(atlas, "button_help");
          if(b_help != null){
              b_help.setVisible(false);
              b_help.setOnClickListener(new ClickListener(){
                  @Override
                  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                      if(listener != null){
                          listener.onStateChange(MenuController.STATE_HELP);
                      }
                      event.handle();
                      return true;
                  }
              });
              currentScene.addActor(b_help);
          }

          b_setting = Sprite2dGF.create(atlas, "button_settings");
          if(b_setting != null){
              b_setting.setVisible(false);
              b_setting.setOnClickListener(new ClickListener(){
            	  @Override
            	  public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            		  if(listener != null){
            			  // Settings and exit use the dialog callback with a null second argument,
            			  // unlike the plain state changes of the other buttons.
            			  listener.onStateChangeDialog(MenuController.STATE_SETTINGS,null);
            		  }
            		  event.handle();
            		  return true;
            	  }
              });
              currentScene.addActor(b_setting);
          }

          // There is no exit button on WebGL, so b_exit stays null there.
          if(Gdx.app.getType() != Application.ApplicationType.WebGL){
              b_exit = Sprite2dGF.create(atlas, "button_exit");
              if(b_exit != null){
                  b_exit.setVisible(false);
                  b_exit.setOnClickListener(new ClickListener(){
                      @Override
                      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                          if(listener != null){
                              listener.onStateChangeDialog(MenuController.STATE_EXIT,null);
                          }
                          event.handle();
                          return true;
                      }
                  });
                  currentScene.addActor(b_exit);
              }
          }

      }
  }

  @Override
  public void setUiPos() {
      // y begins at the stage's vertical middle and is moved up to the top button's center below.
      float y = ((float)currentScene.getStageHeight())/2;
      final int MAX_BUTTONS = 5;
      if(b_cup != null){
          int nButtons = MAX_BUTTONS;
          // On WebGL the missing exit button leaves four slots instead of five.
          if(Gdx.app.getType() == Application.ApplicationType.WebGL){
              nButtons = MAX_BUTTONS-1;
          }

          // A stage wider than it is tall halves every button. A square stage keeps scale 1.
          if(currentScene.getStageWidth() > currentScene.getStageHeight()){
              b_cup.setScale(.5f);
          }else{
              b_cup.setScale(1);
          }

          // Half the span of the centers above the middle puts the top button there, measured with
          // the cup's size and a 20-unit gap scaled like it. Example: a 1280x720 stage with a
          // 200-high button gives scale 0.5 and a step of 100+10=110. Five buttons give
          // y=360+4*110/2=580, and the next centers fall at 470, 360, 250 and 140.
          y += (float)((nButtons-1)*(b_cup.getScaledHeight()+(20*b_cup.getScaleY())))/2;

          b_cup.setAcnhorPoint(new Vector2(.5f,.5f));
          // Every button shares this x.
          b_cup.setX(currentScene.getStageWidth()*2/3.0f);
          b_cup.setY(y);
          y -= b_cup.getScaledHeight()+(20*b_cup.getScaleY());
      }

      // If b_cup is missing, y is still the stage middle, so the remaining buttons start there and
      // run downward.
      if(b_training != null){
          if(currentScene.getStageWidth() > currentScene.getStageHeight()){
              b_training.setScale(.5f);
          }else{
              b_training.setScale(1);
          }
          b_training.setAcnhorPoint(new Vector2(.5f,.5f));
          b_training.setX(currentScene.getStageWidth()*2/3.0f);
          b_training.setY(y);
          y -= b_training.getScaledHeight()+(20*b_training.getScaleY());
      }

      if(b_help != null){
          if(currentScene.getStageWidth() > currentScene.getStageHeight()){
              b_help.setScale(.5f);
          }else{
              b_help.setScale(1);
          }
          b_help.setAcnhorPoint(new Vector2(.5f,.5f));
          b_help.setX(currentScene.getStageWidth()*2/3.0f);
          b_help.setY(y);
          y -= b_help.getScaledHeight()+(20*b_help.getScaleY());
      }

      if(b_setting != null){
          if(currentScene.getStageWidth() > currentScene.getStageHeight()){
              b_setting.setScale(.5f);
          }else{
              b_setting.setScale(1);
          }
          b_setting.setAcnhorPoint(new Vector2(.5f,.5f));
          b_setting.setX(currentScene.getStageWidth()*2/3.0f);
          b_setting.setY(y);
          y -= b_setting.getScaledHeight()+(20*b_setting.getScaleY());
      }

      // Exit is last, so y is not advanced after it.
      if(Gdx.app.getType() != Application.ApplicationType.WebGL){
          if(b_exit != null){
              if(currentScene.getStageWidth() > currentScene.getStageHeight()){
                  b_exit.setScale(.5f);
              }else{
                  b_exit.setScale(1);
              }
              b_exit.setAcnhorPoint(new Vector2(.5f,.5f));
              b_exit.setX(currentScene.getStageWidth()*2/3.0f);
              b_exit.setY(y);
          }
      }

  }
  
  @Override
  public void activate(onStateChangeListener listener) {
  	// This listener receives every button's state change.
  	this.listener = listener;
  	setVisible(true);
  }
  
  /**
   * Starting the cup: a save at stage 7 resets the tournament before checking whether a new game
   * is needed. STATE_NEW_GAME means a new game and STATE_ROUND_MENU means continue.
   */
  private void checkNewGame(){
	  Save save = SaveHandler.getInstance().loadGame();
	  
	  // With no save, the reset is skipped and SaveHandler.checkNewGame alone decides.
	  if(save != null){
		  if(save.currentStage == 7){
			  SaveHandler.getInstance().resetTournament();
		  }
	  }
	  
	  if(SaveHandler.getInstance().checkNewGame()){
		  // Without a listener, the press still goes through the save steps above but sends no
		  // state.
		  if(listener != null){
			  listener.onStateChange(MenuController.STATE_NEW_GAME);
		  }
	  }else{
		  if(listener != null){
			  listener.onStateChange(MenuController.STATE_ROUND_MENU);
		  }
	  }
  }
  
  @Override
  public void setVisible(boolean visible) {
      // Each built button is toggled on its own, since they share no parent.
      if(b_cup != null){
          b_cup.setVisible(visible);
      }
      if(b_training != null){
          b_training.setVisible(visible);
      }
      if(b_help != null){
          b_help.setVisible(visible);
      }
      if(b_setting != null){
          b_setting.setVisible(visible);
      }
      if(b_exit != null){
          b_exit.setVisible(visible);
      }
  }
}
