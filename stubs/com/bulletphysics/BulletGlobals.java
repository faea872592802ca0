/*
 * Stand-in for the Bullet port's com.bulletphysics.BulletGlobals: it hands the work on to
 * gdx-bullet (com.badlogic.gdx.physics.bullet). Every stub in stubs/ makes its native object here.
 */
package com.bulletphysics;

import com.badlogic.gdx.physics.bullet.Bullet;
import com.badlogic.gdx.physics.bullet.collision.ContactListener;
import com.badlogic.gdx.physics.bullet.collision.btCollisionObject;
import com.badlogic.gdx.physics.bullet.collision.btManifoldPoint;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.narrowphase.ManifoldPoint;

import java.util.ArrayList;
import java.util.function.Supplier;

public class BulletGlobals {

	private static boolean initialized = false;
	/**
	 * gdx-bullet frees a native object once its Java wrapper is collected, while Bullet may still
	 * use it, so every native object made here stays reachable for the life of the program.
	 */
	private static final ArrayList<Object> natives = new ArrayList<Object>();
	private static ContactListener contactListener;

	/**
	 * Loads the Bullet library before the first native object, then makes and keeps one.
	 */
	public static <T> T create(Supplier<T> maker) {
		if (!initialized) {
			Bullet.init();
			initialized = true;
		}
		T made = maker.get();
		natives.add(made);
		return made;
	}

	/**
	 * Bullet calls it for each new contact point of a body with the custom material callback flag
	 * (8); the objects it gets are the RigidBody stubs that own the two bodies.
	 */
	public static void setContactAddedCallback(final ContactAddedCallback callback) {
		if (contactListener != null) {
			contactListener.disable();
		}
		contactListener = create(() -> new ContactListener() {
			private final ManifoldPoint point = new ManifoldPoint();

			@Override
			public boolean onContactAdded(btManifoldPoint cp, btCollisionObject colObj0, int partId0, int index0,
					btCollisionObject colObj1, int partId1, int index1) {
				cp.getPositionWorldOnA(point.positionWorldOnA);
				cp.getPositionWorldOnB(point.positionWorldOnB);
				cp.getNormalWorldOnB(point.normalWorldOnB);
				return callback.contactAdded(point, (CollisionObject) colObj0.userData, partId0, index0,
						(CollisionObject) colObj1.userData, partId1, index1);
			}
		});
	}
}
