/*
 * Black-background menu scene that passes layout, gestures and state changes to a MenuController
 * built in onInit. A state set before onInit is kept and handed to the controller as its first
 * state. After that, setState forwards straight to the controller.
 */
package com.talritia.penalty2020.scene;

import com.talritia.framework.core.Scene;
import com.talritia.penalty2020.controllers.MenuController;

public class MenuScene extends Scene {

    private MenuController controller;

    private int state = MenuController.STATE_MAIN;

    @Override
    public void onInit() {
        setBgColor(0.0f, 0.0f, 0.0f, 1.0f);
        controller = new MenuController(this);
        controller.setNextState(state);
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        if (controller != null) controller.onResize(width, height);
    }

    @Override
    public void isUserGesture() {
        if (controller != null) controller.isUserGesture();
    }

    @Override
    public boolean handleUserGesture() {
        return true;
    }

    public void setState(int s) {
        if (controller != null) {
            controller.onStateChange(s);
        } else {
            state = s;
        }
    }
}
