/*
 * Creates a GameController in onInit, registers it with the scene and forwards resizes to it. The
 * training flag is read only in onInit, so setIsTraining must be called before initialisation for
 * it to reach the controller.
 */
package com.talritia.penalty2020.scene;

import com.talritia.framework.core.Scene;
import com.talritia.penalty2020.controllers.GameController;

public class SoccerFieldScene extends Scene {

    private GameController gameController;
    private boolean isTraining = false;

    @Override
    public void onInit() {
        gameController = new GameController(this, isTraining);
        addController(gameController);
    }

    public void setIsTraining(boolean isTraining) {
        this.isTraining = isTraining;
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        if (gameController != null) gameController.onResize(width, height);
    }

}
