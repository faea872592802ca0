/*
 * Drives the application lifecycle: create starts asset loading, and each render pumps the
 * AssetLoader with the frame time in milliseconds until it calls onAssetsLoaded, which ends
 * preloading and runs the init hook. After that, each frame runs the active scene through
 * onPreUpdate, clearViewPort, onRender and onPostUpdate, using the regular scene if set and the
 * test scene otherwise. Regular scenes are switched at the start of the next render, test scenes
 * at once; either way the old one is disposed and the new one is sized, initialised, resized to
 * the window and given this controller, in that order. Pause, resume, resize and dispose are
 * forwarded to the sound manager or scenes.
 */
package com.talritia.framework.controllers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.talritia.framework.core.Scene;
import com.talritia.framework.core.SceneTest;
import com.talritia.framework.listeners.onAssetsListLoaded;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.Utils;

public class MainController extends ApplicationAdapter implements onAssetsListLoaded {

    private Scene currentScene;
    /**
     * Pending scene set by setScene(Scene); render swaps it in and clears it.
     */
    private Scene nextScene;

    private SceneTest currentTestScene;

    private boolean isMobile = false;

    //Used to set Screen Size
    private Vector2 landscapeSize = null;
    /**
     * Both stay null until the protected setters are called, and are handed to scenes as they are.
     */
    private Vector2 portraitSize = null;

    private boolean preLoading = true;

    @Override
    public void create() {
        super.create();
        // Marks a user gesture as pending so the first touchUp in ExtendedInputController offers
        // it to the scene.
        Utils.getInstance().setUserGesture(true);
        Gdx.app.setLogLevel(Application.LOG_INFO);

        preLoading = true;

        AssetLoader.getInstance().startLoading();
    }

    public void setIsMobile(boolean isMobile) {
        this.isMobile = isMobile;
    }

    public boolean getIsMobile() {
        return this.isMobile;
    }

    public void setScene(Scene scene) {
        this.nextScene = scene;
    }

    /**
     * Unlike setScene(Scene), switches at once rather than waiting for the next render.
     */
    public void setScene(SceneTest scene) {
        if (currentTestScene != null) {
            currentTestScene.onDispose();
        }
        currentTestScene = scene;
        currentTestScene.setScreenSize(portraitSize, landscapeSize);
        currentTestScene.onInit();
        currentTestScene.onResize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        currentTestScene.setMainController(this);
    }

    public void init() {
    }

    @Override
    public void onAssetsLoaded() {
        preLoading = false;
        init();
    }

    @Override
    public void pause() {
        super.pause();
        SoundManager.getInstance().pause();
    }

    @Override
    public void resume() {
        super.resume();
        SoundManager.getInstance().resume();
    }

    protected void setLandscapeSize(int w, int h) {
        landscapeSize = new Vector2(w, h);
    }

    protected void setPortraitSize(int w, int h) {
        portraitSize = new Vector2(w, h);
    }

    @Override
    public void render() {
        super.render();

        // The swap happens even while preloading, so a scene can be initialised before assets
        // finish, though it is not updated until then.
        if (nextScene != null) {
            if (currentScene != null) {
                currentScene.onDispose();
            }
            currentScene = nextScene;
            currentScene.setScreenSize(portraitSize, landscapeSize);
            currentScene.onInit();
            currentScene.onResize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            currentScene.setMainController(this);
            nextScene = null;
        }

        float delta = Gdx.graphics.getDeltaTime();


        if (preLoading) {
            // Seconds to whole milliseconds, truncated: a 0.0167 s frame passes 16.
            AssetLoader.getInstance().updateAssetManagerLoad((int) (delta * 1000), this);
        } else {
            if (currentScene != null) {
                currentScene.onPreUpdate(delta);

                currentScene.clearViewPort();

                currentScene.onRender(delta);

                currentScene.onPostUpdate(delta);
            } else if (currentTestScene != null) {
                currentTestScene.onPreUpdate(delta);

                currentTestScene.clearViewPort();

                currentTestScene.onRender(delta);

                currentTestScene.onPostUpdate(delta);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        if (currentScene != null) {
            currentScene.onDispose();
        }
        if (currentTestScene != null) {
            currentTestScene.onDispose();
        }
        // Only the regular scene reference is cleared here.
        currentScene = null;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        if (currentScene != null) {
            currentScene.onResize(width, height);
        }
        if (currentTestScene != null) {
            currentTestScene.onResize(width, height);
        }
    }
}
