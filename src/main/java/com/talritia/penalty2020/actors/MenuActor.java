/*
 * Drives a menu-screen model, either a player or a ball, through segments of its single "Take 001"
 * clip. The constructor starts loading the model. Once it is loaded, the ball is scaled up and the
 * player gets a translucent disc shadow added to the shared scene. prepareShoot starts the idle
 * loop and a timer. onPreUpdate advances that timer and, after IDLE_TIME, plays the start segment
 * once, after which only the player returns to idling. The timer starts at -1, so nothing is timed
 * until prepareShoot is called.
 */
package com.talritia.penalty2020.actors;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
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

public class MenuActor extends BaseActor {

	/**
	 * Each array holds the two clip-range values passed to setAnimation and then a playback speed;
	 * the idle range starts at the same 4.73333 that closes the start range.
	 */
	public final static float[] ANIM_START_POS = new float[] {0, 4.73333f, 1};
	public final static float[] ANIM_START_BALL_POS = new float[] {0, 2, 1};
	public final static float[] ANIM_IDLE = new float[] {4.73333f, 2.6222f, 1};

	private Scene currentScene;
	private BaseActor shadow;
	/**
	 * A negative value means the timer is stopped; onPreUpdate advances it only while it is zero
	 * or above.
	 */
	private float time = -1f;
	private float ball_time = -1f;
	private float IDLE_TIME = 2.5f;
	private float BALL_TIME = 5.5f;
	private boolean isBall;
	public MenuActor(final Scene current, String file, boolean isBall) {
		super();
		this.currentScene = current;
		this.isBall = isBall;
		loadModel(file);
	}

	@Override
	public void onActorLoaded(AssetsResults assetsResults, BaseActor baseActor) {
		super.onActorLoaded(assetsResults, baseActor);
		// The ball gets no shadow, so shadow stays null for it and showShadow does nothing.
		if (isBall) {
			baseActor.getModel().nodes.get(0).scale.set(new Vector3(2, 2, 2));
		}
		else {
			Material material = new Material(
					ColorAttribute.createDiffuse(new Color(0f, 0f, 0f, 0.45f)));
			BlendingAttribute blend = new BlendingAttribute(
					GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			material.set(blend);

			ModelBuilder modelBuilder = new ModelBuilder();
			modelBuilder.begin();
			Node node = modelBuilder.node();
			node.id = "hitGoal";

			MeshPartBuilder meshPartBuilder = modelBuilder.part(
					"cylinder1", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.TextureCoordinates, material);

			CylinderShapeBuilder.build(
					meshPartBuilder, 0.45f, 0.01f, 0.45f, 32);
			Model cylinderModel = modelBuilder.end();

			ModelInstance cylinderInstance = new ModelInstance(
					cylinderModel, "hitGoal");
			shadow = new BaseActor(cylinderInstance);
			shadow.setRotation(new Vector3(0, 0, 0));
			// The actor's position is read once here, at load time, and shifted by a small offset
			// for the shadow.
			Vector3 p = getPosition(new Vector3());
			p.add(0.05f, -0.05f, 0.1f);
			shadow.setPosition(p);
			currentScene.addActor(shadow);
		}

	}

	@Override
	public void onLoadingFailed(AssetDescriptor asset, Throwable throwable) {
		super.onLoadingFailed(asset, throwable);
	}
	
	public void showShadow(boolean show) {
		if (shadow != null) {
			shadow.setVisibility(show);
		}
	}
	
	public void prepareShoot() {
		time = 0;
		ball_time = 0;
		animate(ANIM_IDLE, ANIM_IDLE[2], -1, new AnimationListener() {
			
			@Override
			public void onLoop(AnimationDesc animation) {
				
			}
			
			@Override
			public void onEnd(AnimationDesc animation) {
				
				
			}
		});
	}

	@Override
	public void onPreUpdate(float deltaTime) {
		super.onPreUpdate(deltaTime);
		// Frames of half a second or more are skipped, so one long frame cannot jump the timer
		// past IDLE_TIME.
		if (deltaTime >= 0.5f)
			return;
		if (time >= 0) {
			time += deltaTime;
		}
		if (ball_time >= 0) {
			ball_time += deltaTime;
		}
		// Example: after prepareShoot at 60 frames per second, time reaches 2.5 after about 150
		// frames. Resetting it to -1 makes the start segment play only once per prepareShoot.
		if (time >= IDLE_TIME) {
			time = -1;
			// The ball plays its own shorter range, 0 to 2, but both models use the player's speed
			// entry of 1.
			animate(isBall ? ANIM_START_BALL_POS : ANIM_START_POS, ANIM_START_POS[2], 1, new AnimationListener() {

				@Override
				public void onLoop(AnimationDesc animation) {

				}
				
				@Override
				public void onEnd(AnimationDesc animation) {
					// Only the player returns to the looping idle animation
					if (!isBall) {
						animate(ANIM_IDLE, ANIM_IDLE[2], -1, new AnimationListener() {
							
							@Override
							public void onLoop(AnimationDesc animation) {
							}
							
							@Override
							public void onEnd(AnimationDesc animation) {
							}
						});
					}
				}
			});
		}
	}
	
	private void animate(float[] animInfo, float speed, int loopCount, AnimationListener listener) {
		setAnimation("Take 001", animInfo[0], animInfo[1], loopCount, speed, listener);
	}
	
}
