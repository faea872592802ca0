/*
 * Holds one round's random value, a position and a set of wall positions, all set only in the
 * constructor and returned as stored; the penalty flag is derived once from the position.
 */
package com.talritia.penalty2020.items;

import com.badlogic.gdx.math.Vector2;

public class Round {
    private int rand;
    private Vector2 pos;
    private Vector2[] wallPos;
    private boolean penalty = false;

    public Round(int rand, Vector2 pos, Vector2[] wallPos) {
        this.rand = rand;
        this.pos = pos;
        this.wallPos = wallPos;
        // Exact float comparison: (298.0, 127.0) marks a penalty, while (298.5, 127.0) or any
        // other point leaves it false.
        this.penalty = (pos.x == 298 && pos.y == 127);
    }

    public int getRand() {
        return rand;
    }

    public Vector2 getPosition() {
        return pos;
    }



    public Vector2[] getWallPosition() {
        return wallPos;
    }

    public boolean isPenalty() {
        return penalty;
    }
}
