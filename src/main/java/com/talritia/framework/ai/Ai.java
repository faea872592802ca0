/*
 * Steers a BaseActor toward a target point one frame at a time: a move call stores the target and
 * speeds, and each update reads the actor's position, advances x by at most speedMov*dt, applies a
 * gravity-driven vertical step from speedJump, clamps so x does not pass the target and y stays at
 * or above zero, and writes the position back. The onAiListener is told when speed runs out and,
 * once, when a jump ends. setActor must be called before a move starts updates.
 */
package com.talritia.framework.ai;

import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.listeners.onAiListener;

public class Ai {
    private boolean isMoving = false;
    protected float speedMov = 0;
    protected float speedRot = 0;
    private float speedJump = 0;
    private Vector3 direction;
    private boolean isTranslating;
    private float deceleration = 0;
    private BaseActor parentActor;
    private onAiListener listener;
    /**
     * Units of speedJump lost per second; with dt 0.5, a speedJump of 3 drops to 0.8.
     */
    private float gravity = 4.4f;

    /**
     * Scratch vectors reused by every update: parentOperations holds the actor's position and
     * dirOperations the offset to the target.
     */
    private Vector3 dirOperations = new Vector3();
    private Vector3 parentOperations = new Vector3();

    public Ai() {
    }

    public void setActor(BaseActor actor) {
        parentActor = actor;
    }

    public void update(float dt) {
        if (!isMoving) return;

        parentActor.getPosition(parentOperations);

        // Starting x, kept so the later overshoot clamp can tell which side of the target the
        // actor came from.
        float objMov = parentOperations.x;

        dirOperations.set(direction).sub(parentOperations);

        float forcedMovement = dirOperations.x;

        // With deceleration 0, as moveTo sets, speedMov never falls; otherwise onActorMoveEnd
        // fires on every update while speedMov stays at or below zero.
        speedMov -= deceleration * dt;
        if (speedMov <= 0) {
            if (listener != null) {
                listener.onActorMoveEnd();
            }
        }
        float dx = speedMov * dt;
        if (dx <= 0) dx = 0;

        // Caps the x step to the per-frame distance; with speedMov 10 and dt 0.1, dx is 1, so a
        // remaining gap of 5 moves only 1.
        if (forcedMovement < dx && forcedMovement < 0) {
            dirOperations.x = -dx;
        } else if (forcedMovement > dx && forcedMovement > 0) {
            dirOperations.x = dx;
        }

        speedJump -= gravity * dt;
        float dy = direction.y * dt * speedJump;
        // A negative target y moves the actor straight to that y in one step instead of following
        // speedJump.
        if (direction.y < 0) dy = (direction.y) - parentOperations.y;

        parentOperations.add(dirOperations.x, dy, dirOperations.z);

        // Ground is y 0, enforced only when the target y is not negative.
        if (parentOperations.y <= 0 && direction.y >= 0) {
            parentOperations.y = 0;
        }
        // One-shot: clearing the listener means a later move needs setOnAiListener again to get
        // either callback.
        if (listener != null && direction.y != 0 && speedMov <= 2) {
            if (direction.y < 0) direction.y = 0;
            listener.onActorJumpEnd();
            listener = null;
        }

        // Clamp so the actor does not overshoot the target x
        if (objMov < direction.x && parentOperations.x > direction.x) {
            parentOperations.x = direction.x;
        } else if (objMov > direction.x && parentOperations.x < direction.x) {
            parentOperations.x = direction.x;
        }

        parentActor.setPosition(parentOperations);
    }

    public void moveTo(Vector3 direction, float speedMov, float speedRot, boolean isTranslating) {
        // The caller's vector is kept itself, so update setting a negative y to 0 changes it too;
        // speedJump keeps its previous value.
        this.direction = direction;
        this.speedMov = speedMov;
        this.speedRot = speedRot;
        this.isTranslating = isTranslating;
        this.deceleration = 0;
        isMoving = true;
    }

    public void stopMoving() {
        isMoving = false;
    }

    public void moveToWithDeceleration(Vector3 direction, float speedMov, float speedJump, float speedRot, boolean isTranslating, float deceleration) {
        // Copied, so update never changes the caller's vector.
        this.direction = new Vector3(direction);
        this.speedMov = speedMov;
        this.speedJump = speedJump;
        this.speedRot = speedRot;
        this.isTranslating = isTranslating;
        this.deceleration = deceleration;
        isMoving = true;
    }

    public void setOnAiListener(onAiListener listener) {
        this.listener = listener;
    }

    public BaseActor getParentActor() {
        return parentActor;
    }
}
