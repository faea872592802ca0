/*
 * Shows one localized loading label, made with a font from Utils, and centers it on the stage when
 * setUiPos runs.
 */
package com.talritia.penalty2020.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.LabelGF;
import com.talritia.framework.utils.LocaleManager;
import com.talritia.penalty2020.listeners.onStateChangeListener;
import com.talritia.penalty2020.utils.Utils;

public class LoadingUI extends UIBase {

	private Scene currentScene;
	private LabelGF msg;
	
	public LoadingUI(Scene scene) {
		super();
		currentScene = scene;
		// The constructor does not lay out the label. It is only centered once setUiPos is called.
		prepareUi();
	}
	
	private void prepareUi() {
		// Without a scene, no label is made. So msg is non-null only when currentScene is, which
		// is why setUiPos needs no scene check.
		if(currentScene != null){
			msg = LabelGF.create(LocaleManager.getInstance().getLocale("loading"), Utils.getInstance().getFont(32), Color.WHITE);
			currentScene.addActor(msg);
		}
	}
	
	@Override
	public void setUiPos() {
		
		if(msg != null){
			// Landscape stages use font scale 1. Portrait and square stages use scale 2.
			if(currentScene.getStageWidth() > currentScene.getStageHeight()){
				msg.setFontScale(1.0f);
			}else{
				msg.setFontScale(2.0f);
			}
			
			msg.setAlignment(Align.center);
			msg.setAcnhorPoint(new Vector2(.5f, .5f));
			msg.setX(currentScene.getStageWidth()*.5f);
			msg.setY(currentScene.getStageHeight()*.5f);
		}
	}
	
	@Override
	public void activate(onStateChangeListener listener) {
		this.listener = listener;
		setVisible(true);
	}
	
	@Override
	public void setVisible(boolean visible) {
		if(msg != null){
			msg.setVisible(visible);
		}
	}
}
