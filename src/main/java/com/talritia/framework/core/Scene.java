/*
 * Adds gesture hooks and an abstract onInit to Renderer for concrete scenes.
 */
package com.talritia.framework.core;

public abstract class Scene extends Renderer {

    public void isUserGesture() {
    }

    public boolean handleUserGesture() {
        return false;
    }

    public abstract void onInit();
}
