/*
 * Routes libGDX input for one Scene: touch, drag, mouse-move and scroll events go first to the
 * scene's Stage when it has one, and reach the subclass's abstract hooks only if the stage does
 * not consume them, while key events go straight to the hooks. touchDown records the time and
 * button so touchUp can report a quick press and release of the same button as onClicked. touchUp
 * also handles a pending user gesture and, on mobile WebGL outside fullscreen, requests fullscreen
 * and swallows the release.
 */
package com.talritia.framework.controllers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.TimeUtils;
import com.talritia.framework.core.Scene;
import com.talritia.framework.utils.Utils;

public abstract class ExtendedInputController implements InputProcessor {

    private Scene currentScene;

    /**
     * Longest press, in milliseconds, that counts as a click: down at 1000 and up at 1120 gives
     * 120, a click; up at 1200 gives 200, not one.
     */
    private long CLICK_TIME = 150;

    /**
     * -1 in both means no press is pending; touchUp resets them after each release.
     */
    private long touchStart = -1;
    private int touchButton = -1;

    public ExtendedInputController(Scene currentScene) {
        this.currentScene = currentScene;
    }

    public abstract boolean onKeyDown(int keycode);

    public abstract boolean onKeyUp(int keycode);

    public abstract boolean onKeyTyped(char character);

    public abstract boolean onTouchDown(int screenX, int screenY, int pointer, int button);

    public abstract boolean onTouchUp(int screenX, int screenY, int pointer, int button);

    public abstract boolean onTouchDragged(int screenX, int screenY, int pointer);

    public abstract boolean onMouseMoved(int screenX, int screenY);

    public abstract boolean onScrolled(int amount);

    public abstract void onClicked(int x, int y);


    @Override
    public boolean keyDown(int keycode) {
        return onKeyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        return onKeyUp(keycode);
    }

    @Override
    public boolean keyTyped(char character) {
        return onKeyTyped(character);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Recorded before the stage sees the event, so a press the stage consumes can still become
        // a click.
        touchStart = TimeUtils.millis();
        touchButton = button;
        if (currentScene.getStage() != null) {
            if (currentScene.getStage().touchDown(screenX, screenY, pointer, button)) {
                return true;
            }
        }
        return onTouchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // The gesture flag is cleared only when the scene reports it handled the gesture.
        if (Utils.getInstance().wasUserGesture()) {
            if (currentScene != null) {
                if (currentScene.handleUserGesture()) {
                    Utils.getInstance().setUserGesture(false);
                    currentScene.isUserGesture();
                }
            }
        }

        if (Gdx.app.getType() == Application.ApplicationType.WebGL && currentScene.getIsMobile() &&
                !Gdx.graphics.isFullscreen()) {
            Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
            // Returns before the click check and state reset, so this release neither clicks nor
            // reaches the stage or hooks.
            return true;
        }

        if (touchButton == button &&
                touchStart != -1 && TimeUtils.millis() - touchStart <= CLICK_TIME) {
            // Fires before the stage gets the release, so it runs even when the stage consumes the
            // touchUp.
            onClicked(screenX, screenY);
        }
        touchButton = -1;
        touchStart = -1;
        if (currentScene.getStage() != null) {
            if (currentScene.getStage().touchUp(screenX, screenY, pointer, button)) {
                return true;
            }
        }
        return onTouchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (currentScene.getStage() != null) {
            if (currentScene.getStage().touchDragged(screenX, screenY, pointer)) {
                return true;
            }
        }
        return onTouchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        if (currentScene.getStage() != null) {
            if (currentScene.getStage().mouseMoved(screenX, screenY)) {
                return true;
            }
        }
        return onMouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (currentScene.getStage() != null) {
            if (currentScene.getStage().scrolled(amountX, amountY)) {
                return true;
            }
        }
        // Only the vertical amount reaches the hook, truncated toward zero: 0.9 becomes 0 and -1.5
        // becomes -1.
        return onScrolled((int) amountY);
    }
}
