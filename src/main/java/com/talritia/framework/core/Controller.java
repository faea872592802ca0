/*
 * Abstract base declaring one hook, onUpdate, that receives elapsed time.
 */
package com.talritia.framework.core;

public abstract class Controller {
    public abstract void onUpdate(float deltaTime);
}
