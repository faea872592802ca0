/*
 * Holds the three planes the keeper AI receives: a ground plane fixed at y = 0, a default front
 * plane, and a door plane built later. The constructor ignores defPos.
 */
package com.talritia.penalty2020.actors;

import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;

public class HitPlanes {

    private Plane frontPlane;
    private Plane doorPlane;
    private Plane groundPlane;

    public HitPlanes(Vector3 defPos) {
        groundPlane = new Plane(new Vector3(-200f, 0f, 200f), new Vector3(250f, 0f, -400f), new Vector3(300f, 0f, 600f));
        frontPlane = new Plane();
    }

    public Plane getFrontPlane() {
        return frontPlane;
    }

    public Plane getDoorPlane() {
        return doorPlane;
    }

    /**
     * All three points share z = pos.z − 0.5, so the plane is upright at that depth; pos.z of 10
     * gives z = 9.5. getDoorPlane returns null until this runs.
     */
    public void prepareDoorPlane(Vector3 pos) {
        doorPlane = new Plane(new Vector3(pos.x - 200f, pos.y, pos.z - 0.5f), new Vector3(pos.x + 50f, pos.y + 300f, pos.z - 0.5f), new Vector3(pos.x + 300f, pos.y - 400f, pos.z - 0.5f));
    }

    public Plane getGroundPlane() {
        return groundPlane;
    }
}
