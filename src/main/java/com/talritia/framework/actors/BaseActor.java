/*
 * Wraps a libGDX ModelInstance as a scene node whose model is loaded asynchronously through
 * AssetLoader, with success or failure relayed to a registered onActorLoading listener. Position,
 * Euler rotation in degrees and scale are held as pending vectors and written into the model's
 * transform matrix on every onPreUpdate, either directly or relative to a parent ModelInstance and
 * one of its nodes. The same update then advances animation and AI, applies queued impulses and
 * forces to an optional JBullet rigid body, and syncs pose: kinematic bodies follow the matrix,
 * while dynamic bodies overwrite it. Before a model exists, getTransform falls back to a separate
 * dummy matrix, and contact callbacks are forwarded to an onContactListener.
 */
package com.talritia.framework.actors;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.dynamics.RigidBody;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.talritia.framework.ai.Ai;
import com.talritia.framework.listeners.onActorLoading;
import com.talritia.framework.listeners.onContactListener;
import com.talritia.framework.listeners.onLoadingAssets;
import com.talritia.framework.results.AssetsResults;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.MathUtil;

import java.util.ArrayList;

public class BaseActor extends Node implements onActorLoading {

	/**
	 * Instances handed out by getClone are recorded here so that onDispose can clear them.
	 */
	private ArrayList<ModelInstance> clones = new ArrayList<ModelInstance>();

	private RigidBody body;
	/**
	 * Starts true so that onPreUpdate skips animation until one of the setAnimation variants
	 * clears it.
	 */
	private boolean stopAnimation = true;
	private AnimationController animationController;
	private RigidBodyConstructionInfo constructionInfo;
	public com.badlogic.gdx.graphics.g3d.model.Node parentNode;

	/**
	 * Scratch objects reused by updateTransform and onPreUpdate so that no matrices or vectors are
	 * allocated per frame.
	 */
	private Vector3 localInertia = new Vector3();
	private Matrix4 transformMatrix = new Matrix4();
	private Vector3 transOperation = new Vector3();
	private Vector3 scaleOperation = new Vector3(1f, 1f, 1f);
	private Quaternion quatOperation = new Quaternion();
	private Matrix4 scaledMatrix = new Matrix4();

	/**
	 * Queued amounts that applyPendingImpulsesAndForces hands to the body and then zeroes.
	 */
	private Vector3 pendingImpulse = new Vector3();
	private Vector3 pendingForce = new Vector3();

	/**
	 * Desired scale, position and Euler rotation in degrees, read by updateTransform on every
	 * frame.
	 */
	private Vector3 preScl = new Vector3(1f, 1f, 1f);
	private Vector3 prePos = Vector3.Zero;
	private Vector3 preRot = Vector3.Zero;
	private Vector3 ikTranslate = null;
	private Quaternion quat = new Quaternion();

	/**
	 * Becomes true on the first updateTransform call that finds a matrix, and from then on
	 * getPosition reads the matrix instead of prePos.
	 */
	private boolean firstUpdate = false;
	private boolean castShadow = false;
	private boolean visible = true;
	private boolean isPosYLocked = false;
	private Vector3 lockedTrans = new Vector3();

	private Ai aiController;
	private Model parentModel;
	private ModelInstance parentModelInstance;
	private ModelInstance actor;
	/**
	 * Used by getTransform only while no model is loaded, and it is null unless created by the
	 * boolean constructor or supplied through setTransform.
	 */
	private Matrix4 dummyTranform;
	private CollisionShape shape;
	private Transform transform;
	private GenericMotionState motionState;
	private String modelName;
	private onContactListener contactListener;
	private onActorLoading loadedListener;
	/**
	 * When non-null, these Euler angles in radians replace both the parent's rotation and preRot
	 * during parented placement.
	 */
	private Vector3 preForceRot;

	public BaseActor() {

	}

	/**
	 * Passing true gives an identity fallback matrix, so updateTransform can run before a model
	 * loads; without it, updateTransform returns early.
	 */
	public BaseActor(boolean transforms) {

		if (transforms) {
			dummyTranform = new Matrix4();
		}

	}

	public BaseActor(ModelInstance actor) {
		this.actor = actor;
	}

	public void loadModel(String modelPath) {
		this.modelName = modelPath;
		AssetsResults loadModel = AssetLoader.getInstance().addLoadingModel(modelPath);
		// A nonzero error code means no listener is registered, so the failed callback fires
		// straight away.
		if (loadModel.getErrorCode() == AssetsResults.STATUS_OK) {
			AssetLoader.getInstance().addOnLoadingListener(new onLoadingAssets() {

				@Override
				public void onLoadingAssetsDone(final AssetsResults results) {
					// Takes a new instance of the model whose path is in modelName when the
					// callback runs, then relays the result to loadedListener.
					actor = AssetLoader.getInstance().getInstance(modelName);
					onActorLoaded(results, BaseActor.this);
				}

				@Override
				public void onLoadingAssetsFailed(final AssetDescriptor resource, final Throwable throwable) {
					throwable.printStackTrace();
					onLoadingFailed(resource, throwable);
				}

			});

		} else {
			System.out.println(loadModel.getError());
			onLoadingFailed(new AssetDescriptor<Model>(modelPath, Model.class), new GdxRuntimeException(loadModel.getError()));
		}

	}

	public void setOnContactListener(final onContactListener listener) {
		this.contactListener = listener;
	}

	public void setOnActorLoadedListener(final onActorLoading listener) {
		this.loadedListener = listener;
	}

	/**
	 * The actor is its own loading listener and passes each event on to loadedListener; with no
	 * listener set, the event is dropped.
	 */
	@Override
	public void onActorLoaded(final AssetsResults results, final BaseActor baseActor) {
		if (loadedListener != null) {
			loadedListener.onActorLoaded(results, baseActor);
		}

	}

	@Override
	public void onLoadingFailed(final AssetDescriptor resource, final Throwable throwable) {
		if (loadedListener != null) {
			loadedListener.onLoadingFailed(resource, throwable);
		}
	}

	/**
	 * Returns the loaded model's matrix, otherwise the fallback matrix, which may be null;
	 * updateTransform and onPreUpdate check for that.
	 */
	public Matrix4 getTransform() {
		if (actor == null) {
			return dummyTranform;
		}
		return actor.transform;
	}

	public void setVisibility(boolean visibility) {
		visible = visibility;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean haveShadow() {
		return castShadow;
	}

	public void setCastShadow(boolean castShadow) {
		this.castShadow = castShadow;
	}

	public void setAi(Ai ai) {
		aiController = ai;
		// Gives the controller a back reference to this actor, so ai must be non-null.
		aiController.setActor(this);
	}

	/**
	 * Replaces the fallback matrix, which getTransform ignores once a model is loaded.
	 */
	public void setTransform(Matrix4 dummyTransform) {
		dummyTranform = dummyTransform;
	}

	public boolean isModelAvailable() {
		return actor != null;
	}

	public ModelInstance getModel() {
		return actor;
	}

	public ModelInstance getClone() {
		// Each call fetches a fresh instance for modelName; updateTransform positions only the
		// main model, not these clones.
		ModelInstance cloneInstance = AssetLoader.getInstance().getInstance(modelName);
		clones.add(cloneInstance);
		return cloneInstance;
	}

	/**
	 * The copy gets copies of this actor's position, rotation and scale vectors, so changing one
	 * actor's vector leaves the other in place.
	 */
	public BaseActor cloneActor() {
		ModelInstance cloneInstance = AssetLoader.getInstance().getInstance(modelName);
		// The copy gets only the model and the three vectors, with no body, animation, AI, parent
		// or listeners.
		BaseActor cloned = new BaseActor(cloneInstance);
		cloned.setPosition(new Vector3(prePos));
		cloned.setRotation(new Vector3(preRot));
		cloned.setScale(new Vector3(preScl));
		return cloned;
	}

	public void setParent(Model model) {
		this.parentModel = model;
	}

	/**
	 * A non-null parentNode turns on parented placement, which also reads parentModelInstance's
	 * transform, so both are set together.
	 */
	public void setParent(com.badlogic.gdx.graphics.g3d.model.Node node) {
		this.parentNode = node;
	}

	public void setParent(ModelInstance model) {
		this.parentModelInstance = model;
	}

	public ArrayList<ModelInstance> getClones() {
		return clones;
	}

	public RigidBody getBody() {
		return body;
	}

	/**
	 * A positive mass takes its inertia from the shape, while zero or negative mass gets zero
	 * inertia; the body starts at the current getTransform, so the actor is placed first.
	 */
	public void createBody(final CollisionShape shape, float mass) {
		this.shape = shape;
		if (mass > 0) {
			this.shape.calculateLocalInertia(mass, localInertia);
		} else {
			localInertia.set(0, 0, 0);
		}
		transform = new Transform(getTransform());
		motionState = new GenericMotionState(transform);
		constructionInfo = new RigidBodyConstructionInfo(mass, motionState, this.shape, localInertia);
		body = new RigidBody(constructionInfo);
		body.setCollisionShape(this.shape);
		body.setActivationState(1);
	}

	/**
	 * Teleports the body to the model's current matrix through both the motion state and
	 * proceedToTransform, and it needs a loaded model.
	 */
	protected void resetTransform() {
		if ((body != null) && (motionState != null)) {
			transform = new Transform(getModel().transform);
			motionState.updateTranform(transform);
			body.proceedToTransform(transform);
		}
	}

	/**
	 * Each call with a loaded model builds a new controller, dropping any earlier playback state;
	 * without a model, the previous controller is reused.
	 */
	public void setAnimation(String animation, int loopCount) {
		stopAnimation = false;
		if (actor != null) {
			animationController = new AnimationController(actor);
		}
		animationController.setAnimation(animation, loopCount);
	}

	public void setAnimation(String animation) {
		stopAnimation = false;
		if (actor != null) {
			animationController = new AnimationController(actor);
		}
		animationController.setAnimation(animation);
	}

	public void setIkTranslate(Vector3 ikTranslate) {
		this.ikTranslate = ikTranslate;
	}

	public void setForceRotation(Vector3 rotation) {
		preForceRot = rotation;
	}

	public void setRotation(Vector3 rotation) {
		preRot = rotation;
	}

	public void setScale(Vector3 scale) {
		preScl = scale;
	}

	public void setScale(float scalar) {
		preScl.x = scalar;
		preScl.y = scalar;
		preScl.z = scalar;
	}

	public void setPosition(Vector3 position) {
		prePos = position;
	}

	/**
	 * Writes into pos and returns it: before the first update, or with no model, it gives prePos,
	 * and afterwards it gives the matrix translation, which includes any parent offset.
	 */
	public Vector3 getPosition(Vector3 pos) {
		if (((actor == null) || (!firstUpdate)) && (prePos != null)) {
			return pos.set(prePos);
		} else if (actor == null) {
			return pos.set(Vector3.Zero);
		}
		return actor.transform.getTranslation(pos);
	}

	/**
	 * Unlike getPosition, this ignores firstUpdate, so once a model exists it reads the matrix
	 * rotation even before any update.
	 */
	public Quaternion getRotation(Quaternion quaternion) {
		if ((actor == null) && (preRot != null)) {
			return quaternion.setEulerAngles(preRot.x, preRot.y, preRot.z);
		} else if (actor == null) {
			return quaternion.setEulerAngles(0, 0, 0);
		}
		return actor.transform.getRotation(quaternion);
	}

	/**
	 * Sets yaw only, from atan2(x, z) of the vector MathUtil.lookAt returns; for example (1, 0, 0)
	 * gives atan2(1, 0) = π/2, which is 90 degrees, with pitch and roll reset to 0.
	 */
	public void setLookAt(Vector3 source, Vector3 target) {
		Vector3 testForRot = MathUtil.lookAt(source, target);
		float x = MathUtils.atan2(testForRot.x, testForRot.z);
		setRotation(new Vector3(x * MathUtils.radiansToDegrees, 0, 0));
	}

	public void setLockY(boolean posY) {
		isPosYLocked = posY;
	}

	private void updateTransform() {

		if (getTransform() == null) {
			return;
		}

		firstUpdate = true;

		if (parentNode != null) {

			// The parent's world matrix is the instance transform multiplied by the node's global
			// transform inside that instance.
			transformMatrix.set(parentModelInstance.transform).mul(parentNode.globalTransform);
			if (preForceRot == null) {
				// With a forced rotation, quatOperation keeps the forced rotation written below
				// instead of following the parent.
				transformMatrix.getRotation(quatOperation, true);
			}
			// Rotates prePos into the parent's frame; with a parent yaw of 90°, a prePos of (1, 0,
			// 0) becomes about (0, 0, -1).
			transOperation.set(prePos).mul(quatOperation);

			// Cancels the instance's own height; for example, a parent at y = 5 and an offset y of
			// 2 give 5 + 2 - 5 = 2, plus any node height.
			if (isPosYLocked) {
				parentModelInstance.transform.getTranslation(lockedTrans);
				transOperation.y = (transOperation.y - lockedTrans.y);
			}

			transformMatrix.trn(transOperation);

			if (preForceRot != null) {
				quatOperation.setEulerAnglesRad(preForceRot.x, preForceRot.y, preForceRot.z);
			}
			// The result is rebuilt from translation, rotation and preScl, so the parent's scale
			// is not inherited, and preRot is then applied on top unless a forced rotation is set.
			getTransform().set(transformMatrix.getTranslation(transOperation), quatOperation, preScl);
			if (preForceRot == null) {
				getTransform().rotate(quat.setEulerAngles(preRot.x, preRot.y, preRot.z));
			}

			if (actor != null) {
				// Recomputes node global transforms so that actors parented to this model's nodes
				// read up-to-date values.
				actor.calculateTransforms();
			}

		} else {

			// With no parent, prePos is used directly as the world position.
			getTransform().set(prePos, quat.setEulerAngles(preRot.x, preRot.y, preRot.z), preScl);
			if (actor != null) {
				actor.calculateTransforms();
			}
		}

	}

	public void setAnimation(String animation, float startTime, float duration, int loopCount, float speed,
			AnimationController.AnimationListener animationListener) {
		stopAnimation = false;
		if (actor != null) {
			animationController = new AnimationController(actor);
		}
		// The final argument is a 0.02 second transition time.
		animationController.animate(animation, startTime, duration, loopCount, speed, animationListener, 20f / 1000f);
	}

	/**
	 * Makes the same call as the six-argument setAnimation, including building a fresh controller.
	 */
	public void setAnimationList(String animation, float startTime, float duration, int loopCount, float speed,
			AnimationController.AnimationListener animationListener) {
		stopAnimation = false;
		if (actor != null) {
			animationController = new AnimationController(actor);
		}
		animationController.animate(animation, startTime, duration, loopCount, speed, animationListener, 20f / 1000f);
	}

	/**
	 * Only the per-frame update is skipped, so resuming continues from the same point.
	 */
	public void pauseAnimation() {
		stopAnimation = true;
	}

	public void resumeAnimation() {
		stopAnimation = false;
	}

	/**
	 * Keeps its own Transform copy, which Bullet reads through getWorldTransform and writes
	 * through setWorldTransform, and updateTranform replaces it wholesale.
	 */
	static class GenericMotionState extends DefaultMotionState {

		Transform worldTransform;

		public GenericMotionState(Transform initialPos) {
			worldTransform = new Transform(initialPos);
		}

		public void updateTranform(Transform updated) {
			worldTransform = new Transform(updated);
		}

		@Override
		public Transform getWorldTransform(Transform out) {
			// Copies into out rather than handing back the internal object.
			out.set(worldTransform);
			return out;
		}

		@Override
		public void setWorldTransform(Transform worldTrans) {
			worldTransform.set(worldTrans);
		}
	}

	@Override
	public boolean isActor() {
		return true;
	}

	/**
	 * Both contact callbacks pass this actor as the first argument to the listener.
	 */
	@Override
	public void collidedWith(BaseActor hitter, Vector3 pointOfImpact, Vector3 contactDistance) {

		if (contactListener != null) {
			contactListener.collidedWith(this, hitter, pointOfImpact, contactDistance);
		}

	}

	@Override
	public void collidedFrom(BaseActor hittee, Vector3 contactDistance) {

		if (contactListener != null) {
			contactListener.collidedFrom(this, hittee, contactDistance);
		}

	}

	@Override
	public void onRender(float deltaTime) {
	}

	@Override
	public void onResize(int width, int height) {
	}

	/**
	 * Order matters: pending vectors are written to the matrix first, then animation, AI and
	 * queued forces run, and physics sync comes last.
	 */
	@Override
	public void onPreUpdate(float deltaTime) {

		updateTransform();

		if (!stopAnimation) {
			if (animationController != null) {
				animationController.update(deltaTime);
			}
		}

		if (aiController != null) {
			aiController.update(deltaTime);
		}

		applyPendingImpulsesAndForces();

		if ((body == null) || (body.getMotionState() == null) || (motionState == null)) {
			return;
		}

		if (getTransform() == null) {
		} else if (body.isKinematicObject()) {
			// A kinematic body is driven by the matrix just computed.
			motionState.setWorldTransform(new Transform(getTransform()));
		} else {
			// A dynamic body's simulated pose overwrites the matrix that updateTransform produced,
			// so prePos and preRot do not move it.
			transform = motionState.getWorldTransform(transform);
			scaledMatrix = transform.getMatrix(transformMatrix);
			getTransform().set(scaledMatrix);
		}
	}

	@Override
	public void onPostUpdate(float deltaTime) {
	}

	/**
	 * Clears the clone list and nulls every held reference, so no model, physics or listener
	 * object stays reachable through this actor.
	 */
	@Override
	public void onDispose() {

		if (clones != null) {
			clones.clear();
		}

		actor = null;

		animationController = null;

		body = null;

		constructionInfo = null;

		shape = null;

		motionState = null;

		localInertia = null;

		transform = null;

		transformMatrix = null;

		transOperation = null;

		scaleOperation = null;

		quatOperation = null;

		scaledMatrix = null;

		pendingImpulse = null;

		pendingForce = null;

		dummyTranform = null;

		preScl = null;

		prePos = null;

		preRot = null;

		preForceRot = null;

		ikTranslate = null;

		quat = null;

		aiController = null;

		contactListener = null;

		loadedListener = null;

		lockedTrans = null;
	}

	private void applyPendingImpulsesAndForces() {

		if (body == null) {
			return;
		}

		// Each queued amount is applied once and then reset, so anything queued for the next
		// update starts from zero.
		body.applyCentralImpulse(pendingImpulse);
		body.applyCentralForce(pendingForce);
		pendingImpulse.x = 0f;
		pendingImpulse.y = 0f;
		pendingImpulse.z = 0f;
		pendingForce.x = 0f;
		pendingForce.y = 0f;
		pendingForce.z = 0f;
	}

}
