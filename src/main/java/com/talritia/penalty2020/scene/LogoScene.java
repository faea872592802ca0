/*
 * Shows a centred logo on a white background while asset loading starts, then switches the main
 * controller to the menu scene after 1.5 seconds. onInit builds and places the logo, and
 * onPreUpdate adds each frame's delta to a timer until it reaches the limit. onResize re-centres
 * the logo for the new stage size.
 */
package com.talritia.penalty2020.scene;

import com.badlogic.gdx.math.Vector2;
import com.talritia.framework.core.Scene;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.penalty2020.controllers.SceneController;
import com.talritia.penalty2020.utils.Const;

public class LogoScene extends Scene {

    private Sprite2dGF logo;
    private float timer = 0;
    private float LOGO_TIME = 1.5f;

    @Override
    public void onInit() {
        setBgColor(1.0f, 1.0f, 1.0f, 1.0f);
        logo = Sprite2dGF.create(this, "menu/gf_logo.png");
        if (logo != null) {
            addActor(logo);
        }
        setUi();
        AssetLoader.getInstance().startLoading();
    }

    @Override
    public void onPreUpdate(float delta) {
        super.onPreUpdate(delta);

        // Time only counts while the logo exists and the timer is not negative; with no logo the
        // timer stays 0 and the scene never switches.
        if (logo != null && timer >= 0) timer += delta;

        if (timer >= LOGO_TIME) {
            // Setting the timer negative stops further counting, so the scene switch fires only
            // once.
            timer = -1;
            getMainController().setScene(SceneController.getInstance().loadScene(Const.MENU_SCENE));
        }
    }

    private void setUi() {
        if (logo != null) {
            logo.setAcnhorPoint(new Vector2(0.5f, 0.5f));
            logo.setX(0.5f * getStageWidth());
            logo.setY(0.5f * getStageHeight());
        }
    }

    @Override
    public void onResize(int width, int height) {
        super.onResize(width, height);
        setUi();
    }
}
