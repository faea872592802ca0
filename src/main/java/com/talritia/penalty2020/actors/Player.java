/*
 * Controls the kicker model. It loads the model, attaches a translucent disc shadow once loading
 * finishes, and plays segments of its "Take 001" clip. shoot starts the kick animation together
 * with a timer that onPreUpdate advances. After SHOOT_TIME the timer is reset, the kick sound
 * plays if sound is enabled in the saved settings, and the stored listener is notified, so each
 * shoot call fires once. changeShirt and changeSkin replace the diffuse textures of the clothes
 * and skin materials and need the model to be loaded.
 */
package com.talritia.penalty2020.actors;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationDesc;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationListener;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.CylinderShapeBuilder;
import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.Scene;
import com.talritia.framework.results.AssetsResults;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.Utils;
import com.talritia.penalty2020.controllers.GameController;
import com.talritia.penalty2020.listeners.onKickerShooted;
import com.talritia.penalty2020.utils.SaveHandler;

public class Player extends BaseActor {

	public final static float[] ANIM_START_POS = new float[] {0, 0.0001f, 1};
	
	private Scene scene;
	private BaseActor shadow;
	public final static float[] ANIM_START_SHOT = new float[] {0, 3.3222f, 1};

	private float time = 0f;
	/**
	 * Delay of 1.6 seconds from the start of the shot animation to the kick event; at 60 frames
	 * per second that is about 96 frames.
	 */
	private float SHOOT_TIME = 1 + 0.6f;
	private GameController controller;
	private onKickerShooted listener;
	/**
	 * Set only by shoot and cleared by reset; time advances only while it is true.
	 */
	private boolean startShoot;

	public Player(GameController gameController, final Scene scene, String modelName) {
		super();
		this.controller = gameController;
		this.scene = scene;
		loadModel(modelName);
		setCastShadow(true);
	}

	@Override
	public void onActorLoaded(AssetsResults assetsResults, BaseActor baseActor) {
		super.onActorLoaded(assetsResults, baseActor);
		Material material = new Material(
				ColorAttribute.createDiffuse(Color.BLACK));
		BlendingAttribute blend = new BlendingAttribute(
				GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// The 0.45 opacity on the blending attribute, with source-alpha blending, makes the black
		// disc partly see-through.
		blend.opacity = 0.45f;
		material.set(blend);
		
		ModelBuilder modelBuilder = new ModelBuilder();
		modelBuilder.begin();
		Node node = modelBuilder.node();
		node.id = "shadow";
		
		MeshPartBuilder meshPartBuilder = modelBuilder.part(
				"cylinder1", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.TextureCoordinates, material);
		
		CylinderShapeBuilder.build(
				meshPartBuilder, 0.7f, 0.01f, 0.7f, 32);
		Model cylinderModel = modelBuilder.end();
		
		ModelInstance cylinderInstance = new ModelInstance(
				cylinderModel, "shadow");
		shadow = new BaseActor(cylinderInstance);
		Node n = Utils.getInstance().findNode(getModel(), "Bip001");
		// Parenting happens only when the model has a node named Bip001.
		if (n != null) {
			shadow.setParent(n);
			shadow.setParent(getModel());
		}
		shadow.setRotation(new Vector3(0, 90, 0));
		shadow.setPosition(new Vector3(0, 0, -0.85f));
		
		scene.addActor(shadow);
	}

	@Override
	public void onLoadingFailed(AssetDescriptor asset, Throwable throwable) {
		super.onLoadingFailed(asset, throwable);
	}

	/**
	 * Plays the range from 0 to 0.0001 once, a tiny slice at the very start of the clip.
	 */
	public void prepareShoot() {
		animate(ANIM_START_POS, ANIM_START_POS[2], 1, new AnimationListener() {
			
			@Override
			public void onLoop(AnimationDesc animation) {
			}
			
			@Override
			public void onEnd(AnimationDesc animation) {
			}
		});
	}

	/**
	 * Calling shoot again before the kick fires restarts the timer and replaces the listener, so
	 * only the latest listener is notified.
	 */
	public void shoot(onKickerShooted listener) {
		startShoot = true;
		this.listener = listener;
		time  = 0;
		animate(ANIM_START_SHOT, ANIM_START_SHOT[2], 1, new AnimationListener() {
			
			@Override
			public void onLoop(AnimationDesc animation) {
			}
			
			@Override
			public void onEnd(AnimationDesc animation) {
			}
		});
	}
	
	public void changeShirt(String file) {
		Texture texture = new Texture(file);
		// Only Diffuse texture attributes of the clothes material are changed. Each call creates a
		// new Texture from the given file.
		for (Attribute i : getModel().getMaterial("clothes")) {
			if (i.type == TextureAttribute.Diffuse) {
				((TextureAttribute)i).textureDescription.set(
						texture, TextureFilter.Linear, 
							TextureFilter.Linear, TextureWrap.ClampToEdge,
								TextureWrap.ClampToEdge);
			}
		}
	}
	
	public void changeSkin(int index) {
		// Index 0 picks the O2 skin; any other index, including a negative one, picks A2.
		String file = index == 0 ? "player/skin_O2.png" : "player/skin_A2.png";
		Texture texture = new Texture(file);
		for (Attribute i : getModel().getMaterial("skin")) {
			if (i.type == TextureAttribute.Diffuse) {
				((TextureAttribute)i).textureDescription.set(
						texture, TextureFilter.Linear, 
						TextureFilter.Linear, TextureWrap.ClampToEdge,
						TextureWrap.ClampToEdge);
			}
		}
	}

	@Override
	public void onPreUpdate(float deltaTime) {
		super.onPreUpdate(deltaTime);
		if (startShoot) {
			time += deltaTime;
			
		}
		// This check sits outside the startShoot test, but reset sets time back to 0, so it cannot
		// fire again until shoot restarts the timer.
		if (time >= SHOOT_TIME) {
			// Resetting before the sound and callback means a listener that calls shoot again
			// starts from a fresh timer, not one that is cleared right after.
			reset();
			if (SaveHandler.getInstance().hasSound()) {
				SoundManager.getInstance().playSfx("sounds/kick.wav");
			}
			if (listener != null) {
				listener.shooted();
			}
		}
	}

	public void reset() {
		startShoot = false;
		time = 0;
	}

	/**
	 * Passes the first two array entries as the clip range together with the caller's speed; every
	 * call here uses loopCount 1, so each segment plays once.
	 */
	private void animate(float[] animInfo, float speed, int loopCount, AnimationListener listener) {
		setAnimation("Take 001", animInfo[0], animInfo[1], loopCount, speed, listener);
	}
	
}
