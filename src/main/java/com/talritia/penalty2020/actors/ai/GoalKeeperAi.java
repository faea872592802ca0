/*
 * Drives the goalkeeper while the ball is moving: each update reads keeper and ball positions,
 * then either dives once at the ball's door target or walks sideways to line up with it. The
 * shared scratch vectors v1Operation and v2Operation carry the keeper position and target from
 * update into handleJump or handleWalking, so those handlers only work right after update fills
 * them. A dive sets the jumped latch, which blocks further dives and walking until resetActor
 * clears it. Clips are played through animate, and after a dive a listener plays the matching
 * post-save clip.
 */
package com.talritia.penalty2020.actors.ai;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.ai.Ai;
import com.talritia.framework.listeners.onAiListener;
import com.talritia.framework.utils.MathUtil;
import com.talritia.penalty2020.actors.Ball;
import com.talritia.penalty2020.actors.Goalkeeper;
import com.talritia.penalty2020.actors.HitPlanes;

public class GoalKeeperAi extends Ai {

    public static final int AI_EASY = 0;
    public static final int AI_MEDIUM = 1;
    public static final int AI_HARD = 2;
    public static final int AI_HARDCORE = 3;

    /**
     * Only the z is read, so setDoorPosition must be called before update runs with a moving ball.
     */
    private Vector3 doorPosition;
    private float speedWalk = 0;
    private float speedJump = 0;
    /**
     * The clip now looping from handleWalking, compared by reference so an unchanged clip is not
     * restarted every frame.
     */
    private float currentAnim[];
    /**
     * Post-save clip chosen by handleJump and read later by its end listeners.
     */
    private float animJumpEnd[];
    private BaseActor lHand, rHand;
    /**
     * Set by a dive and cleared only in resetActor, so there is at most one dive per shot.
     */
    private boolean jumped = false;

    private float jumpDistance = 3.3f;

    private float THRESHOLD = 0.05f;
    private float STAND_JUMP = 0.65f;
    private float MAX_HEIGHT = 3f;
    private float MIN_MOVE_DIST = 12f;

    /**
     * Scratch vectors reused every frame; after update they hold the keeper position and the
     * ball's door target.
     */
    private Vector3 v1Operation = new Vector3();
    private Vector3 v2Operation = new Vector3();

    private Ball ball;
    private HitPlanes planes;

    private int diff;

    /**
     * Any diff other than the four constants leaves both speeds at 0 and MIN_MOVE_DIST at 12.
     */
    public GoalKeeperAi(Ball ball, HitPlanes planes, int diff) {
        super();
        this.ball = ball;
        this.planes = planes;
        this.diff = diff;

        switch (diff) {
            case AI_EASY:
                speedWalk = 1.5f;
                speedJump = 2.85f;
                MIN_MOVE_DIST = 8f;
                break;
            case AI_MEDIUM:
                speedWalk = 1.7f;
                speedJump = 3.15f;
                MIN_MOVE_DIST = 10f;
                break;
            case AI_HARD:
                speedWalk = 1.8f;
                speedJump = 3.15f;
                MIN_MOVE_DIST = 11f;
                break;
            case AI_HARDCORE:
                speedWalk = 2f;
                speedJump = 3.3f;
                MIN_MOVE_DIST = 12f;
                break;
        }


    }

    /**
     * Only the right hand gets an IK offset of (0, 10, 0); the left hand is just stored.
     */
    public void setHandActors(BaseActor lhand, BaseActor rhand) {
        this.lHand = lhand;
        this.rHand = rhand;

        this.rHand.setIkTranslate(new Vector3(0, 10, 0));

    }

    public void setDoorPosition(Vector3 doorPosition) {
        this.doorPosition = doorPosition;
    }

    @Override
    public void update(float delta) {
        if (ball.isMoving()) {

            getParentActor().getPosition(v1Operation);
            ball.getPosition(v2Operation);

            // Both positions are refetched here; after this call v1Operation holds the keeper and
            // v2Operation the ball, until getBallDoorDirection below overwrites v2Operation.
            float currentDistance = MathUtil.getDistance3DPointTo3DPoint(getParentActor().getPosition(v1Operation), ball.getPosition(v2Operation));
            // Positive while the ball's z is short of the door's z, and used against both
            // jumpDistance and MIN_MOVE_DIST.
            float distanceToDoor = this.doorPosition.z - v2Operation.z;

            // v2Operation is zeroed before this call and is read as the target by both handlers
            // below.
            ball.getBallDoorDirection(v2Operation.setZero(), planes);

            // A dive needs the ball within 4 units, close to the door, in front of the keeper and
            // no earlier dive.
            if (currentDistance < 4 && distanceToDoor <= jumpDistance && MathUtil.isInFront(getParentActor(), ball) && !jumped) {
                handleJump();
            } else if (!jumped && distanceToDoor < MIN_MOVE_DIST) {
                // Walking only starts once the ball is closer to the door than the difficulty's
                // MIN_MOVE_DIST.
                handleWalking();
            }

        }
        super.update(delta);
    }

    private void handleJump() {
        currentAnim = null;
        // Negative when the target is to the keeper's positive x side, which is the goLeft case
        // below.
        float delta_x = v1Operation.x - v2Operation.x;
        // If the target is not above the keeper, the keeper's own y is used as the height instead.
        float delta_y = v2Operation.y - v1Operation.y <= 0 ? v1Operation.y : v2Operation.y - v1Operation.y;

        float yPos;
        float speedY;
        float multiplier;
        float[] animation;

        onAiListener listener;
        AnimationController.AnimationListener animationListener;

        float animTime;
        float jumpSpeed = speedJump;

        // Within 0.65 units sideways the keeper saves straight on and does not move sideways,
        // since multiplier is 0.
        if (Math.abs(delta_x) <= STAND_JUMP) {

            // With MAX_HEIGHT 3, heights up to 0.75 are ground, below 1.5 centre, the rest fly.
            if (delta_y <= MAX_HEIGHT / 4f) { //Ground Pass
                animation = Goalkeeper.ANIM_SAVE_CT_GROUND;
                animJumpEnd = Goalkeeper.ANIM_SAVE_CT_GROUND_POST;
                speedY = 2.5f;
                multiplier = 0f;
                yPos = 0f;

                // Faster balls play the ground clip faster, capped at the clip's default speed;
                // speed 12 gives 2 unless the clip's value is lower.
                float jumpPassTime = ball.getSpeed() / 6;
                animTime = jumpPassTime > animation[2] ? animation[2] : jumpPassTime;

            } else if (delta_y > MAX_HEIGHT / 4f && delta_y < MAX_HEIGHT / 2f) { //Center Pass

                animation = Goalkeeper.ANIM_SAVE_CT_CENTER;
                animJumpEnd = Goalkeeper.ANIM_SAVE_CT_CENTER_POST;
                speedY = 2.5f;
                multiplier = 0f;
                yPos = 0f;
                animTime = animation[2];

            } else {  // Fly Pass

                animation = Goalkeeper.ANIM_SAVE_CT_FLY;
                animJumpEnd = Goalkeeper.ANIM_SAVE_CT_FLY_POST;
                speedY = 2.5f;
                multiplier = 0f;
                yPos = 0f;
                animTime = animation[2];

            }

            listener = null;
            // Straight saves chain the post clip when the save clip ends, not when movement ends.
            animationListener = new AnimationController.AnimationListener() {
                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {
                    if (animJumpEnd == null) return;
                    animate(animJumpEnd, animJumpEnd[2], 1, null);
                }

                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {

                }
            };
        } else {

            boolean goLeft = delta_x < 0;

            if (delta_y <= MAX_HEIGHT / 4f) { //Ground Pass
                if (goLeft) {
                    animation = Goalkeeper.ANIM_SAVE_LT_GROUND;
                } else {
                    animation = Goalkeeper.ANIM_SAVE_RT_GROUND;
                }

                animJumpEnd = goLeft ? Goalkeeper.ANIM_SAVE_LT_GROUND_POST : Goalkeeper.ANIM_SAVE_RT_GROUND_POST;

                speedY = jumpSpeed;
                multiplier = 1f;
                yPos = -0.2f;

            } else if (delta_y > MAX_HEIGHT / 4f && delta_y < (MAX_HEIGHT / 2f) + (MAX_HEIGHT / 16f)) { //Center Pass

                animation = goLeft ? Goalkeeper.ANIM_SAVE_LT_CENTER : Goalkeeper.ANIM_SAVE_RT_CENTER;
                animJumpEnd = goLeft ? Goalkeeper.ANIM_SAVE_LT_CENTER_POST : Goalkeeper.ANIM_SAVE_RT_CENTER_POST;

                speedY = 1.5f;
                multiplier = 1f;
                // The target height is lifted by 0.675 above delta_y with MAX_HEIGHT 3, and it is
                // clamped to MAX_HEIGHT below.
                yPos = delta_y + MAX_HEIGHT / 4f * 0.9f;

            } else {  // Fly Pass

                animation = goLeft ? Goalkeeper.ANIM_SAVE_LT_FLY : Goalkeeper.ANIM_SAVE_RT_FLY;
                animJumpEnd = goLeft ? Goalkeeper.ANIM_SAVE_LT_FLY_POST : Goalkeeper.ANIM_SAVE_RT_FLY_POST;

                speedY = 1f;
                multiplier = 1f;
                yPos = delta_y;
            }

            animTime = animation[2];

            animationListener = null;
            // Side dives chain the post clip when the keeper's jump movement ends, not when the
            // clip ends.
            listener = new onAiListener() {
                @Override
                public void onActorJumpEnd() {

                    if (animJumpEnd == null) return;

                    animate(animJumpEnd, animJumpEnd[2], 1, null);
                }

                @Override
                public void onActorMoveEnd() {

                }
            };
        }

        setOnAiListener(listener);
        animate(animation, animTime, 1, animationListener);

        // Places the keeper one unit beyond the target in the dive direction: keeper x 0 and
        // target x 2 give delta_x -2 and a destination x of 3.
        float destinationX = multiplier * (delta_x < 0 ? 1 : -1);
        float destinationY = yPos >= MAX_HEIGHT ? MAX_HEIGHT : yPos;

        // The keeper keeps its own z, so the dive is only across the goal face and upward.
        v1Operation.set(v2Operation.x + destinationX, destinationY, v1Operation.z);

        moveToWithDeceleration(v1Operation, jumpSpeed, speedY, 0, true, 1.7f);

        jumped = true;

    }

    /**
     * Runs every frame while walking applies, so it clears any dive listener and retargets each
     * call.
     */
    private void handleWalking() {
        setOnAiListener(null);

        boolean isInLeftSide = v2Operation.x < v1Operation.x;
        // A target on the keeper's lower x side picks the RT walk clip, otherwise the LT clip.
        float walkAnimation[] = isInLeftSide ? Goalkeeper.ANIM_WALK_RT : Goalkeeper.ANIM_WALK_LT;
        float start = 1f;

        //TODO remove magic number
        double outSideLeft = -3.3;
        double outSideRight = 3.3;

        // if the ball is out of the reach of goalkeeper
        if ((v1Operation.x <= outSideLeft && v2Operation.x < v1Operation.x)
                || (v1Operation.x >= outSideRight && v2Operation.x > v1Operation.x)) {
            if (currentAnim != Goalkeeper.ANIM_IDLE) {
                currentAnim = Goalkeeper.ANIM_IDLE;
                animate(Goalkeeper.ANIM_IDLE, Goalkeeper.ANIM_IDLE[2], -1, new AnimationController.AnimationListener() {
                    @Override
                    public void onEnd(AnimationController.AnimationDesc animation) {

                    }

                    @Override
                    public void onLoop(AnimationController.AnimationDesc animation) {

                    }
                });
            }
            return;
        }

        float m_x, s_x, delta_x;
        // delta_x is the absolute sideways gap between keeper and target.
        m_x = Math.max(v2Operation.x, v1Operation.x);
        s_x = Math.min(v2Operation.x, v1Operation.x);

        delta_x = m_x - s_x;

        // Gaps up to 0.05 slow the clip in proportion: a gap of 0.025 gives a speed of 0.5.
        if (delta_x <= THRESHOLD && delta_x != 0) {
            //calculate the animation speed based on the distance
            start = 1 - (1 - 20 * delta_x);
        } else if (delta_x == 0) {
            start = Goalkeeper.ANIM_IDLE[2];
            walkAnimation = Goalkeeper.ANIM_IDLE;
        }


        // A zero gap leaves the keeper where it is.
        if (delta_x != 0) {
            v1Operation.set(v2Operation.x, v1Operation.y, v1Operation.z);
            moveTo(v1Operation, speedWalk, 0, true);

        }


        // The slowed speed only takes effect when the clip changes, since an unchanged clip is not
        // restarted.
        if (currentAnim != walkAnimation) {
            currentAnim = walkAnimation;
            animate(walkAnimation, start, -1, new AnimationController.AnimationListener() {
                @Override
                public void onEnd(AnimationController.AnimationDesc animation) {

                }

                @Override
                public void onLoop(AnimationController.AnimationDesc animation) {

                }
            });
        }
    }

    /**
     * Stops any movement and clears the dive latch, so the next shot can trigger a new save.
     */
    public void resetActor(Vector3 position, Vector3 rotation) {
        stopMoving();

        jumped = false;
        // The idle clip started below is the current one, so the next walk starts its own clip.
        currentAnim = Goalkeeper.ANIM_IDLE;

        getParentActor().setPosition(position);
        getParentActor().setRotation(rotation);

        animate(Goalkeeper.ANIM_IDLE, Goalkeeper.ANIM_IDLE[2], -1, new AnimationController.AnimationListener() {
            @Override
            public void onEnd(AnimationController.AnimationDesc animation) {

            }

            @Override
            public void onLoop(AnimationController.AnimationDesc animation) {

            }
        });
    }


    /**
     * Plays the given range of the "Take 001" clip; a loop count of -1 repeats it.
     */
    private void animate(float[] animation, float speed, int loopCount, AnimationController.AnimationListener listener) {
        // Each animation array holds clip start, end and a default speed at index 2.
        getParentActor().setAnimation("Take 001", animation[0], animation[1], loopCount, speed, listener);
    }
}
