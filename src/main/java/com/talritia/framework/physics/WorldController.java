/*
 * Wraps a JBullet discrete dynamics world. The constructor builds the collision configuration,
 * broadphase, solver and contact callback. onCreate must run next: it creates the dispatcher and
 * world and sets gravity, and addActor and onUpdate both need that world. addActor records every
 * actor and registers its rigid body when it has one. The contact callback searches that recorded
 * list to turn two colliding Bullet objects into BaseActor notifications. The callback is
 * installed through BulletGlobals, a process-wide setting, so the last WorldController to run
 * onCreate is the one that receives contacts.
 */
package com.talritia.framework.physics;

import com.badlogic.gdx.math.Vector3;
import com.bulletphysics.BulletGlobals;
import com.bulletphysics.ContactAddedCallback;
import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.DynamicsWorld;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.talritia.framework.actors.BaseActor;

import java.util.ArrayList;

public class WorldController {
	private DefaultCollisionConfiguration	config;
	private CollisionDispatcher				dispatcher;
	private DbvtBroadphase					broadphase;
	private SequentialImpulseConstraintSolver	constraintSolver;
	private DynamicsWorld					dynamicsWorld;
	private DefaultContactListener mDefaultContactListener;
	private ArrayList<BaseActor> actors;
	
	private Vector3						gravity;
	public WorldController() {
		config				= new DefaultCollisionConfiguration();
		broadphase			= new DbvtBroadphase();
		constraintSolver	= new SequentialImpulseConstraintSolver();
		mDefaultContactListener = new DefaultContactListener();
		actors = new ArrayList<BaseActor>();
	}
	public void onCreate() {
		// Defaults are a gravity of -6.05 on the y axis and debugDraw set to true.
		onCreate(-6.05f, true);
	}
	
	public void onCreate(float gravityY, boolean debugDraw) {
		gravity = new Vector3(0,gravityY,0);
		dispatcher			= new CollisionDispatcher(config);
		dynamicsWorld		= new DiscreteDynamicsWorld(dispatcher, broadphase, constraintSolver, config);
		dynamicsWorld.setGravity(gravity);
		BulletGlobals.setContactAddedCallback(mDefaultContactListener);
	}
	
	public Vector3 getGravity() {
		return gravity;
	}
	public void addActor(BaseActor actor) {
		actors.add(actor);
		// Actors without a body are still recorded, so the contact search walks them too.
		if(actor.getBody()!=null)
			dynamicsWorld.addRigidBody(actor.getBody());
	}
	
	 
	public void onUpdate(float deltatick) {
		// Clamp the frame time so a long frame does not destabilise the simulation
		float step = Math.min(1f / 30f, deltatick);
		// Bullet advances in fixed 1/60 s substeps, at most 5 per call; a 0.1 s frame is clamped
		// to 1/30 s, which makes exactly two substeps.
		dynamicsWorld.stepSimulation(step, 5, 1f / 60f);
	}
	
	public void onRender(float deltatick) {
		
	}
	
	public class DefaultContactListener extends ContactAddedCallback
	{
		@Override
		public boolean contactAdded(ManifoldPoint point, CollisionObject colObj0,
				int partId0, int index0, CollisionObject colObj1, int partId1, int index1) {

			// For each actor colObj0 is tested first, so an actor owning both objects is only
			// recorded as collidedFrom.
			BaseActor collidedFrom = null;
			BaseActor collidedWith = null;
			
			// Find the actors owning the two colliding bodies
			for(BaseActor b: actors) {
				if(colObj0==b.getBody()) {
					collidedFrom = b;
				} else if(colObj1==b.getBody()) {
					collidedWith = b;
				} else if(collidedFrom!=null&&collidedWith!=null){
					break;
				}
			}
			// collidedFrom receives the contact point and normal on body B, while collidedWith
			// receives the point on body A.
			collidedFrom.collidedWith(collidedWith, point.positionWorldOnB, point.normalWorldOnB);
			collidedWith.collidedFrom(collidedFrom, point.positionWorldOnA);
			return true;
		}
	}
}
