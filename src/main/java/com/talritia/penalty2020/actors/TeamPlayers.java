/*
 * Manages a group of up to four player figures on the pitch: the loaded actor plus three clones of
 * it. Each figure has a flat translucent shadow disk and kinematic box bodies on its pelvis and
 * head bones, so the ball can strike them. All eight bodies report contacts to one shared listener
 * that marks the group as hit. onPreUpdate then counts time and calls controller.noScore after
 * HITTED_TIME, but only between startRound and resetTimer. Everything beyond the constructor needs
 * onActorLoaded to have run first, because the clones array is created there.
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
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.CylinderShapeBuilder;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.BoxShape;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.Scene;
import com.talritia.framework.listeners.onContactListener;
import com.talritia.framework.results.AssetsResults;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.Utils;
import com.talritia.penalty2020.controllers.GameController;
import com.talritia.penalty2020.utils.Const;
import com.talritia.penalty2020.utils.SaveHandler;

public class TeamPlayers extends BaseActor {

	/**
	 * Index 0 and index 1 are passed as the two range values of setAnimation, and index 2 as the
	 * speed. For the main actor and each clone this gives ("Take 001", 0, 0.0001, 1 loop, speed
	 * 1).
	 */
	public static final float[] ANIM_START_POS = {0f, 0.0001f, 1f};

	/**
	 * clones[i] is placed at playerPositions[i + 1]; this actor itself takes playerPositions[0].
	 */
	private BaseActor[] clones;
	/**
	 * shadows[0] follows this actor and shadows[1..3] follow clones[0..2].
	 */
	private BaseActor[] shadows;

	/**
	 * isHitted is set by any contact on the hit boxes. stopRound keeps onPreUpdate idle until
	 * startRound is called.
	 */
	private boolean isHitted = false, stopRound = true;
	private float timer = 0f;
	/**
	 * Seconds that must pass after a hit before the round is treated as not scored.
	 */
	private float HITTED_TIME = 3f;

	/**
	 * One instance is shared by all eight hit bodies, so a contact on any figure has the same
	 * effect.
	 */
	private OnWallHitListener listener = new OnWallHitListener(this);

	private GameController controller;
	private Scene scene;

	/**
	 * Unlike Stadium, this does not add itself to the scene; only the clones, shadows and hit-box
	 * actors are added in onActorLoaded.
	 */
	public TeamPlayers(GameController controller, Scene scene, String path) {
		this.controller = controller;
		this.scene = scene;
		loadModel(path);

		setCastShadow(true);
	}

	@Override
	public void onActorLoaded(AssetsResults results, BaseActor parent) {
		super.onActorLoaded(results, parent);

		// The clones are made after the super call so that cloneActor copies the loaded model.
		clones = new BaseActor[3];
		clones[0] = cloneActor();
		clones[1] = cloneActor();
		clones[2] = cloneActor();

		scene.addActor(clones[0]);
		scene.addActor(clones[1]);
		scene.addActor(clones[2]);

		// Each clone is scaled here to 0.0095 on every axis; this actor's own scale is not set.
		clones[0].setScale(new Vector3(0.0095f, 0.0095f, 0.0095f));
		clones[1].setScale(new Vector3(0.0095f, 0.0095f, 0.0095f));
		clones[2].setScale(new Vector3(0.0095f, 0.0095f, 0.0095f));

		
		// The shadow material is black at 45% opacity, with standard SRC_ALPHA blending, so the
		// grass shows through it.
		Material material = new Material(ColorAttribute.createDiffuse(Color.BLACK));
		BlendingAttribute ba = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		ba.opacity = 0.45f;
		material.set(ba);
		
		ModelBuilder builder = new ModelBuilder();
		builder.begin();
		builder.node().id = "shadow";
		// A cylinder 0.7 wide, 0.01 high and 0.7 deep with 32 divisions, which makes an almost
		// flat round disk.
		CylinderShapeBuilder.build(builder.part("cylinder1", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal | Usage.TextureCoordinates, material), .7f, 0.01f, .7f, 32);
		
		shadows = new BaseActor[4]; 
		
		// All four shadow instances below share this single built model.
		Model model = builder.end();
		
		ModelInstance instance = new ModelInstance(model, "shadow");
		shadows[0] = new BaseActor(instance);
		
		// The shadow is tied to the "Bip001" bone of its figure. If the bone is not found, the
		// shadow gets no parent and keeps the position set below.
		Node shadowNode = Utils.getInstance().findNode(getModel(), "Bip001");
		if (shadowNode != null) {
			shadows[0].setParent(shadowNode);
			shadows[0].setParent(getModel());
		}
		
		// Every shadow gets the same 90° turn about Y and a -0.85 Z offset, so changing one means
		// changing all four.
		shadows[0].setRotation(new Vector3(0, 90, 0));
		shadows[0].setPosition(new Vector3(0, 0, -.85f));
		
		scene.addActor(shadows[0]);
		
		instance = new ModelInstance(model, "shadow");
		shadows[1] = new BaseActor(instance);
		shadowNode = Utils.getInstance().findNode(clones[0].getModel(), "Bip001");
		if (shadowNode != null) {
			shadows[1].setParent(shadowNode);
			shadows[1].setParent(clones[0].getModel());
		}
		
		shadows[1].setRotation(new Vector3(0, 90, 0));
		shadows[1].setPosition(new Vector3(0, 0, -.85f));
		
		scene.addActor(shadows[1]);

		instance = new ModelInstance(model, "shadow");
		shadows[2] = new BaseActor(instance);
		shadowNode = Utils.getInstance().findNode(clones[1].getModel(), "Bip001");
		if (shadowNode != null) {
			shadows[2].setParent(shadowNode);
			shadows[2].setParent(clones[1].getModel());
		}
		
		shadows[2].setRotation(new Vector3(0, 90, 0));
		shadows[2].setPosition(new Vector3(0, 0, -.85f));
		
		scene.addActor(shadows[2]);
		
		instance = new ModelInstance(model, "shadow");
		shadows[3] = new BaseActor(instance);
		shadowNode = Utils.getInstance().findNode(clones[2].getModel(), "Bip001");
		if (shadowNode != null) {
			shadows[3].setParent(shadowNode);
			shadows[3].setParent(clones[2].getModel());
		}
		
		shadows[3].setRotation(new Vector3(0, 90, 0));
		shadows[3].setPosition(new Vector3(0, 0, -.85f));
		
		scene.addActor(shadows[3]);
		
		// The hit-box actors follow the same pattern as the shadows: one per figure, tied to the
		// "Bip001 Pelvis" bone here and to "Bip001 Head" further down.
		BaseActor pelvis = new BaseActor(true);
		Node n = Utils.getInstance().findNode(getModel(), "Bip001 Pelvis");
		if (n != null) {
			pelvis.setParent(n);
			pelvis.setParent(getModel());
		}
		scene.addActor(pelvis);

		BaseActor pelvis2 = new BaseActor(true);
		n = Utils.getInstance().findNode(clones[0].getModel(), "Bip001 Pelvis");
		if (n != null) {
			pelvis2.setParent(n);
			pelvis2.setParent(clones[0].getModel());
		}
		scene.addActor(pelvis2);

		BaseActor pelvis3 = new BaseActor(true);
		n = Utils.getInstance().findNode(clones[1].getModel(), "Bip001 Pelvis");
		if (n != null) {
			pelvis3.setParent(n);
			pelvis3.setParent(clones[1].getModel());
		}
		scene.addActor(pelvis3);

		BaseActor pelvis4 = new BaseActor(true);
		n = Utils.getInstance().findNode(clones[2].getModel(), "Bip001 Pelvis");
		if (n != null) {
			pelvis4.setParent(n);
			pelvis4.setParent(clones[2].getModel());
		}
		scene.addActor(pelvis4);

		BaseActor head = new BaseActor(true);
		n = Utils.getInstance().findNode(getModel(), "Bip001 Head");
		if (n != null) {
			head.setParent(n);
			head.setParent(getModel());
		}
		scene.addActor(head);

		BaseActor head2 = new BaseActor(true);
		n = Utils.getInstance().findNode(clones[0].getModel(), "Bip001 Head");
		if (n != null) {
			head2.setParent(n);
			head2.setParent(clones[0].getModel());
		}
		scene.addActor(head2);

		BaseActor head3 = new BaseActor(true);
		n = Utils.getInstance().findNode(clones[1].getModel(), "Bip001 Head");
		if (n != null) {
			head3.setParent(n);
			head3.setParent(clones[1].getModel());
		}
		scene.addActor(head3);

		BaseActor head4 = new BaseActor(true);
		n = Utils.getInstance().findNode(clones[2].getModel(), "Bip001 Head");
		if (n != null) {
			head4.setParent(n);
			head4.setParent(clones[2].getModel());
		}
		scene.addActor(head4);


		// Bullet's BoxShape takes half extents, so each pelvis box is 1.4 × 0.26 × 0.5 and each
		// head box is 0.3 × 0.2 × 0.2. The offsets that follow center each box on its bone.
		pelvis.createBody(new BoxShape(new Vector3(0.7f, 0.13f, 0.25f)), 0);
		pelvis.setPosition(new Vector3(-0.1f, 0, 0));

		head.createBody(new BoxShape(new Vector3(0.15f, 0.1f, 0.1f)), 0);
		head.setPosition(new Vector3(0.12f, 0, 0.01f));

		pelvis2.createBody(new BoxShape(new Vector3(0.7f, 0.13f, 0.25f)), 0);
		pelvis2.setPosition(new Vector3(-0.1f, 0, 0));

		head2.createBody(new BoxShape(new Vector3(0.15f, 0.1f, 0.1f)), 0);
		head2.setPosition(new Vector3(0.12f, 0, 0.01f));

		pelvis3.createBody(new BoxShape(new Vector3(0.7f, 0.13f, 0.25f)), 0);
		pelvis3.setPosition(new Vector3(-0.1f, 0, 0));

		head3.createBody(new BoxShape(new Vector3(0.15f, 0.1f, 0.1f)), 0);
		head3.setPosition(new Vector3(0.12f, 0, 0.01f));

		pelvis4.createBody(new BoxShape(new Vector3(0.7f, 0.13f, 0.25f)), 0);
		pelvis4.setPosition(new Vector3(-0.1f, 0, 0));

		head4.createBody(new BoxShape(new Vector3(0.15f, 0.1f, 0.1f)), 0);
		head4.setPosition(new Vector3(0.12f, 0, 0.01f));

		// The body is moved to the actor's current transform before it enters the world, so it
		// doesn't start at the origin.
		pelvis.getBody().proceedToTransform(pelvis.getTransform());
		// The wall tag marks these bodies for the world controller's contact handling. Keep
		// the value consistent across all eight boxes.
		pelvis.getBody().setUserPointer(Const.COLLISION_WALL);
		// The kinematic flag makes Bullet treat the box as moved by code rather than by the
		// simulation, so the ball bounces off it while the box itself stays put.
		pelvis.getBody().setCollisionFlags(pelvis.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
		scene.getWorldController().addActor(pelvis);

		// Low restitution and friction (0.1) take most of the ball's speed on impact. Disabling
		// deactivation keeps the box from going to sleep while it stands still, so it still
		// collides.
		pelvis.getBody().setRestitution(0.1f);
		pelvis.getBody().setFriction(0.1f);
		pelvis.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		pelvis.setOnContactListener(listener);

		head.getBody().proceedToTransform(head.getTransform());
		head.getBody().setUserPointer(Const.COLLISION_WALL);
		head.getBody().setCollisionFlags(head.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
		scene.getWorldController().addActor(head);

		head.getBody().setRestitution(0.1f);
		head.getBody().setFriction(0.1f);
		head.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		head.setOnContactListener(listener);


		pelvis2.getBody().proceedToTransform(pelvis2.getTransform());
		pelvis2.getBody().setUserPointer(Const.COLLISION_WALL);
		pelvis2.getBody().setCollisionFlags(pelvis2.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
		scene.getWorldController().addActor(pelvis2);

		pelvis2.getBody().setRestitution(0.1f);
		pelvis2.getBody().setFriction(0.1f);
		pelvis2.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		pelvis2.setOnContactListener(listener);

		head2.getBody().proceedToTransform(head2.getTransform());
		head2.getBody().setUserPointer(Const.COLLISION_WALL);
		head2.getBody().setCollisionFlags(head2.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
		scene.getWorldController().addActor(head2);

		head2.getBody().setRestitution(0.1f);
		head2.getBody().setFriction(0.1f);
		head2.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		head2.setOnContactListener(listener);

		pelvis3.getBody().proceedToTransform(pelvis3.getTransform());
		pelvis3.getBody().setUserPointer(Const.COLLISION_WALL);
		pelvis3.getBody().setCollisionFlags(pelvis3.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
		scene.getWorldController().addActor(pelvis3);

		pelvis3.getBody().setRestitution(0.1f);
		pelvis3.getBody().setFriction(0.1f);
		pelvis3.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		pelvis3.setOnContactListener(listener);

		head3.getBody().proceedToTransform(head3.getTransform());
		head3.getBody().setUserPointer(Const.COLLISION_WALL);
		head3.getBody().setCollisionFlags(head3.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
		scene.getWorldController().addActor(head3);

		head3.getBody().setRestitution(0.1f);
		head3.getBody().setFriction(0.1f);
		head3.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		head3.setOnContactListener(listener);

		
		pelvis4.getBody().proceedToTransform(pelvis4.getTransform());
		pelvis4.getBody().setUserPointer(Const.COLLISION_WALL);
		pelvis4.getBody().setCollisionFlags(pelvis4.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
		scene.getWorldController().addActor(pelvis4);

		pelvis4.getBody().setRestitution(0.1f);
		pelvis4.getBody().setFriction(0.1f);
		pelvis4.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		pelvis4.setOnContactListener(listener);

		head4.getBody().proceedToTransform(head4.getTransform());
		head4.getBody().setUserPointer(Const.COLLISION_WALL);
		head4.getBody().setCollisionFlags(head4.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
		scene.getWorldController().addActor(head4);

		head4.getBody().setRestitution(0.1f);
		head4.getBody().setFriction(0.1f);
		head4.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
		head4.setOnContactListener(listener);

		// The clones start "Take 001" with the same values as the main actor, but with no
		// listener.
		clones[0].setAnimation("Take 001", ANIM_START_POS[0], ANIM_START_POS[1], 1, ANIM_START_POS[2], null);
		clones[1].setAnimation("Take 001", ANIM_START_POS[0], ANIM_START_POS[1], 1, ANIM_START_POS[2], null);
		clones[2].setAnimation("Take 001", ANIM_START_POS[0], ANIM_START_POS[1], 1, ANIM_START_POS[2], null);
		
		// animate expands this to setAnimation("Take 001", 0, 0.0001, 1, 1, listener); the
		// listener's callbacks do nothing.
		animate(ANIM_START_POS, ANIM_START_POS[2], 1, new AnimationController.AnimationListener() {

			@Override
			public void onEnd(AnimationController.AnimationDesc animation) {

			}

			@Override
			public void onLoop(AnimationController.AnimationDesc animation) {

			}

		});

	}

	/**
	 * All figures are hidden first, and only those with a given position are shown again, so
	 * leftovers from an earlier round disappear.
	 */
	public void preparePlayers(Pitch gamePitch, Vector2 playerPositions[], Vector3 camPosition) {

		hidePlayers();

		// A null or empty array leaves every figure hidden.
		if (playerPositions == null || playerPositions.length == 0)
			return;

		// The cases fall through on purpose. For example, a length of 2 runs case 2, which places
		// clones[0] at [1], then case 1, which places this actor at [0], while clones[1] and
		// clones[2] stay hidden. A length above 4 matches no case and shows nobody.
		switch (playerPositions.length) {

		case 4:
			Vector3 pos = gamePitch.convertPosition(playerPositions[3].x, playerPositions[3].y);
			clones[2].setPosition(pos);
			// Each figure is turned to face camPosition, and setLookAt gets its own copy of the
			// position.
			clones[2].setLookAt(pos.cpy(), camPosition);
		case 3:
			pos = gamePitch.convertPosition(playerPositions[2].x, playerPositions[2].y);
			clones[1].setPosition(pos);
			clones[1].setLookAt(pos.cpy(), camPosition);
		case 2:
			pos = gamePitch.convertPosition(playerPositions[1].x, playerPositions[1].y);
			clones[0].setPosition(pos);
			clones[0].setLookAt(pos.cpy(), camPosition);
		case 1:
			pos = gamePitch.convertPosition(playerPositions[0].x, playerPositions[0].y);
			setPosition(pos);
			setLookAt(pos.cpy(), camPosition);
		}
	}

	/**
	 * Moving a figure to y = -9999 puts it far below the pitch and out of view. This needs the
	 * clones from onActorLoaded, or it throws.
	 */
	private void hidePlayers() {
		setPosition(new Vector3(0, -9999, 0));
		clones[0].setPosition(new Vector3(0, -9999, 0));
		clones[1].setPosition(new Vector3(0, -9999, 0));
		clones[2].setPosition(new Vector3(0, -9999, 0));
	}

	/**
	 * The sound plays only on the first contact after a reset and only when sound is enabled.
	 * Later contacts just keep isHitted true.
	 */
	private void hitted() {
		if (!isHitted && SaveHandler.getInstance().hasSound()) {
			SoundManager.getInstance().playSfx("sounds/keeper.wav");
		}
		isHitted = true;
	}

	@Override
	public void onPreUpdate(float delta) {
		super.onPreUpdate(delta);

		// Without this check, a hit outside a round would start the timer.
		if (stopRound)
			return; // each round is stopped until startRound is called

		// The timer runs only after a hit. For example, with delta = 1/60 it reaches 3 after about
		// 180 frames.
		if (isHitted) 
			timer += delta;

		if (timer >= HITTED_TIME) { // Assume there's no score
			// The hit state clears but stopRound stays false, so a further contact in the same
			// round can start the timer again.
			isHitted = false;
			timer = 0f;
			controller.noScore();
		}
	}

	/**
	 * This also stops the round, so a caller must use startRound to arm it again.
	 */
	public void resetTimer() {
		isHitted = false;
		timer = 0f;
		stopRound = true;
	}

	/**
	 * The hit state is cleared first, so a hit from the previous round can't carry over.
	 */
	public void startRound() {
		resetTimer();
		stopRound = false;
	}

	/**
	 * A new Texture is built from the path on every call, and the same object is shared by the
	 * "clothes" material of all four figures.
	 */
	public void changeShirt(String texturePath) {
		Texture texture = new Texture(texturePath);

		for (Attribute a : getModel().getMaterial("clothes")) {
			if (a.type == TextureAttribute.Diffuse) {
				((TextureAttribute)a).textureDescription.set(texture, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
			}
		}

		// The loop bound of 3 matches the three clones.
		for (int i = 0;i<3;i++) {
			for (Attribute a : clones[i].getModel().getMaterial("clothes")) {
				if (a.type == TextureAttribute.Diffuse) {
					((TextureAttribute)a).textureDescription.set(texture, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				}
			}
		}
	}

	/**
	 * A type of 0 selects skin_O2 and any other value selects skin_A2. The texture is applied to
	 * the "skin" material of all four figures, as in changeShirt.
	 */
	public void changeSkin(int type) {
		String skin = "player/skin_O2.png";
		if (type != 0)
			skin = "player/skin_A2.png";
		Texture texture = new Texture(skin);

		for (Attribute a : getModel().getMaterial("skin")) {
			if (a.type == TextureAttribute.Diffuse) {
				((TextureAttribute)a).textureDescription.set(texture, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
			}
		}

		for (int i = 0;i<3;i++) {
			for (Attribute a : clones[i].getModel().getMaterial("skin")) {
				if (a.type == TextureAttribute.Diffuse) {
					((TextureAttribute)a).textureDescription.set(texture, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);
				}
			}
		}
	}

	@Override 
	public void onLoadingFailed(AssetDescriptor asset, Throwable throwable) {
		super.onLoadingFailed(asset, throwable);
	}

	/**
	 * Always plays the "Take 001" clip; only the first two entries of animInfo are read, and the
	 * speed is passed separately.
	 */
	private void animate(float[] animInfo, float speed, int loopCount, AnimationController.AnimationListener listener) {
		setAnimation("Take 001", animInfo[0], animInfo[1], loopCount, speed, listener);
	}
	/**
	 * Both callbacks do the same thing, so it doesn't matter whether the hit box was the hitter or
	 * the one hit. player is set from the enclosing instance at field initialization.
	 */
	private class OnWallHitListener implements onContactListener {

		private TeamPlayers player;

		private OnWallHitListener(TeamPlayers player) {
			this.player = player;
		}

		@Override
		public void collidedWith(BaseActor target, BaseActor hitted, Vector3 position, Vector3 normal) {
			if (player != null)
				player.hitted();

		}

		@Override
		public void collidedFrom(BaseActor hitted, BaseActor place, Vector3 position) {
			if (player != null)
				player.hitted();
		}
	};
}
