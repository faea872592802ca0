package com.talritia.penalty2020.actors;

import com.badlogic.gdx.math.Vector3;
import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CylinderShape;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.Scene;
import com.talritia.framework.listeners.onContactListener;
import com.talritia.framework.sound.SoundManager;
import com.talritia.penalty2020.controllers.GameController;
import com.talritia.penalty2020.utils.Const;
import com.talritia.penalty2020.utils.SaveHandler;

/**
 * The pitch model with the bodies of the ground, the goal frame and the net. It tells the
 * controller when the ball scores, hits the frame or goes out. World units are metres; the goal
 * line lies ahead of the kicker along +z.
 */
public class Pitch extends BaseActor {

    private static final float GOAL_WIDTH = 7.32f;
    private static final float GOAL_HEIGHT = 2.44f;
    private static final float POST_RADIUS = 0.06f;
    private static final float PITCH_WIDTH = 68f;
    private static final float PITCH_LENGTH = 105f;
    private static final float BALL_REST_Y = 0.2f;
    /**
     * Positions are given in the 2D units of position.txt: x 298 is the goal's centre line, y the
     * distance from the goal line, and the penalty spot (298, 127) lies 11 metres out.
     */
    private static final float CENTER_X = 298f;
    /**
     * About 0.0866 m per unit, so the spot's y of 127 gives 11 m.
     */
    private static final float METRES_PER_UNIT = 11f / 127f;

    /**
     * The goal line is centred at x 0, z 30, and the kicker faces +z.
     */
    private Vector3 doorPosition = new Vector3(0, 0, 30);

    private GameController controller;
    private boolean isTraining;

    private boolean isScored = false;
    private boolean isOut = false;
    private boolean isPostHitted = false;
    private boolean stopRound = true;
    private float timer = 0;
    /**
     * Seconds between a goal and the call to controller.preNextRound().
     */
    private float SCORED_TIME = 1.5f;

    /**
     * A single listener serves all three frame bodies: both posts and the crossbar.
     */
    private OnPostHitListener listener = new OnPostHitListener(this);

    public Pitch(GameController controller, Scene scene, String modelPath, boolean isTraining) {
        this.controller = controller;
        // isTraining only mutes the goal sound; the post sound still plays in training.
        this.isTraining = isTraining;
        scene.addActor(this);
        loadModel(modelPath);

        // 3.66 + 0.06 = 3.72, the x offset of each post's centre from the goal centre.
        float postX = GOAL_WIDTH / 2 + POST_RADIUS;
        // (2.44 + 0.12) / 2 = 1.28. A post centred at this height stands from the ground to the
        // crossbar's top at 2.56.
        float frameHalfHeight = (GOAL_HEIGHT + 2 * POST_RADIUS) / 2;
        // The ground's top is at y = 0, the plane the hit planes use; it reaches 10 m past every
        // edge of the pitch, so a ball is out before it can roll off.
        addBody(scene, new BoxShape(new Vector3(PITCH_WIDTH / 2 + 10, 0.5f, PITCH_LENGTH / 2 + 10)),
                new Vector3(doorPosition.x, -0.5f, doorPosition.z - PITCH_LENGTH / 2), Const.COLLISION_GROUND, 0.10f, 1.0f);
        // The kicker's left lies at +x in the world.
        addBody(scene, new CylinderShape(new Vector3(POST_RADIUS, frameHalfHeight, POST_RADIUS)),
                getLeftPostPosition(new Vector3()), Const.COLLISION_LEFT_POST, 0.10f, 0.10f).setOnContactListener(listener);
        addBody(scene, new CylinderShape(new Vector3(POST_RADIUS, frameHalfHeight, POST_RADIUS)),
                getRightPostPosition(new Vector3()), Const.COLLISION_RIGHT_POST, 0.10f, 0.10f).setOnContactListener(listener);
        // Half-length 3.78 reaches the outer edge of both posts. Centred at y 2.50, the bar's
        // underside is at 2.44.
        addBody(scene, new BoxShape(new Vector3(postX + POST_RADIUS, POST_RADIUS, POST_RADIUS)),
                new Vector3(doorPosition.x, GOAL_HEIGHT + POST_RADIUS, doorPosition.z), Const.COLLISION_TOP_POST, 0.10f, 0.10f)
                .setOnContactListener(listener);
        // The net hangs two metres behind the goal line and takes the pace off the ball.
        addBody(scene, new BoxShape(new Vector3(postX, frameHalfHeight, 0.05f)),
                new Vector3(doorPosition.x, frameHalfHeight, doorPosition.z + 2), Const.COLLISION_NET, 0.01f, 1.0f);
    }

    /**
     * A fixed body like those in Barriers: flagged kinematic, so it takes its pose from the actor.
     */
    private BaseActor addBody(Scene scene, CollisionShape shape, Vector3 position, int userPointer,
                              float restitution, float friction) {
        BaseActor part = new BaseActor(true);
        scene.addActor(part);
        part.createBody(shape, 0);
        part.setPosition(position);
        // The pose is copied into the body before it joins the world, so the body starts at the
        // part's position rather than the origin.
        part.getBody().proceedToTransform(part.getTransform());
        // The pointer holds the Const collision id, which tells the parts apart when they are hit.
        part.getBody().setUserPointer(userPointer);
        part.getBody().setCollisionFlags(part.getBody().getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
        scene.getWorldController().addActor(part);
        part.getBody().setRestitution(restitution);
        part.getBody().setFriction(friction);
        // The body never sleeps, so it stays active in the simulation for the whole match.
        part.getBody().setActivationState(CollisionObject.DISABLE_DEACTIVATION);
        return part;
    }

    /**
     * The centre of the goal line on the ground; a new vector each call, since callers change it.
     */
    public Vector3 getDoorPosition() {
        return doorPosition.cpy();
    }

    /**
     * Maps a position.txt point to the pitch, at the height of a ball resting on the ground. Larger
     * x lies further to the kicker's right, which is -x in the world.
     */
    public Vector3 convertPosition(float x, float y) {
        // The spot (298, 127) maps to (0, 0.2, 19). The point (340, 0) maps to x -3.64 on the goal
        // line, just inside the right post.
        return new Vector3(doorPosition.x + (CENTER_X - x) * METRES_PER_UNIT, BALL_REST_Y,
                doorPosition.z - y * METRES_PER_UNIT);
    }

    /**
     * The centre of the post on the kicker's left.
     */
    public Vector3 getLeftPostPosition(Vector3 out) {
        return out.set(doorPosition.x + GOAL_WIDTH / 2 + POST_RADIUS, (GOAL_HEIGHT + 2 * POST_RADIUS) / 2, doorPosition.z);
    }

    public Vector3 getRightPostPosition(Vector3 out) {
        return out.set(doorPosition.x - GOAL_WIDTH / 2 - POST_RADIUS, (GOAL_HEIGHT + 2 * POST_RADIUS) / 2, doorPosition.z);
    }

    public boolean itHasScored() {
        return isScored;
    }

    /**
     * Called every frame while the ball is in play. A ball past the goal line between the posts
     * and under the crossbar scores; past the line elsewhere, or off the pitch, it is out. Each
     * counts once per shot.
     */
    public void checkOutField(Vector3 ballPosition) {
        // After a goal or an out, later frames do nothing until reset().
        if (isScored || isOut) return;

        boolean pastGoalLine = ballPosition.z > doorPosition.z;
        // Only the ball's centre is tested, and the comparisons are strict. A centre exactly at
        // |x| 3.66 past the line counts as out.
        if (pastGoalLine && Math.abs(ballPosition.x - doorPosition.x) < GOAL_WIDTH / 2 && ballPosition.y < GOAL_HEIGHT) {
            isScored = true;
            if (!isTraining && SaveHandler.getInstance().hasSound())
                SoundManager.getInstance().playSfx("sounds/goal.wav");
            // Each goal is worth 50 points.
            controller.addPoint(50);
        } else if (pastGoalLine || Math.abs(ballPosition.x - doorPosition.x) > PITCH_WIDTH / 2
                || ballPosition.z < doorPosition.z - PITCH_LENGTH) {
            isOut = true;
            controller.noScore();
        }
    }

    /**
     * The sound plays on the first frame contact of a shot; every contact tells the controller.
     */
    private void postHitted() {
        // isPostHitted only limits the sound. The controller hears every contact, which can be
        // several per shot.
        if (!isPostHitted && SaveHandler.getInstance().hasSound())
            SoundManager.getInstance().playSfx("sounds/post.wav");
        isPostHitted = true;
        controller.hitted(GameController.HIT_POST);
    }

    @Override
    public void onPreUpdate(float delta) {
        super.onPreUpdate(delta);

        // The timer stays still until startRound().
        if (stopRound) return;

        // Only a goal moves the timer; an out never reaches preNextRound() from here.
        if (isScored)
            timer += delta;

        // isScored stays set until reset(). Without that call, preNextRound() fires again every
        // SCORED_TIME.
        if (timer >= SCORED_TIME) {
            timer = 0;
            controller.preNextRound();
        }
    }

    /**
     * Clears the goal, out and frame state for the next shot.
     */
    public void reset() {
        isScored = false;
        isOut = false;
        isPostHitted = false;
    }

    /**
     * This also stops the round; startRound() is needed to run the timer again.
     */
    public void resetTimer() {
        timer = 0;
        stopRound = true;
    }

    public void startRound() {
        resetTimer();
        stopRound = false;
    }

    private class OnPostHitListener implements onContactListener {

        private Pitch pitch;

        private OnPostHitListener(Pitch pitch) {
            this.pitch = pitch;
        }

        @Override
        public void collidedWith(BaseActor me, BaseActor actor, Vector3 normal, Vector3 pointA) {
            if (pitch != null) pitch.postHitted();
        }

        @Override
        public void collidedFrom(BaseActor me, BaseActor actor, Vector3 pointA) {
            if (pitch != null) pitch.postHitted();
        }
    }
}
