/*
 * Collects 3D model nodes, two sprite lists, scene2d actors, cameras and controllers, and drives
 * them through a per-frame update, render and post-update cycle. onPreUpdate creates the batches
 * on demand through checkInitialize. It then ticks the controllers, the physics world and the
 * asset loader, and rebuilds the list of visible model instances that onRender draws. onRender
 * paints in layers: background sprites, models seen through the current camera, each node's own
 * render, foreground sprites, then the stage, so later layers cover earlier ones. onResize
 * rebuilds the stage viewport and the 2D projection, and onDispose releases batches, cached
 * textures and the shared sound, asset and font singletons.
 */
package com.talritia.framework.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.environment.BaseLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.actors.Node;
import com.talritia.framework.controllers.MainController;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.graphics.Sprite3dGF;
import com.talritia.framework.listeners.onAssetsListLoaded;
import com.talritia.framework.physics.WorldController;
import com.talritia.framework.results.RendererResutls;
import com.talritia.framework.shaders.GFShaderProvider;
import com.talritia.framework.sound.SoundManager;
import com.talritia.framework.utils.AssetLoader;
import com.talritia.framework.utils.FontFactorUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements onAssetsListLoaded so it can pass itself to AssetLoader each frame and forward
 * completion to loadListener.
 */
public class RendererTest implements onAssetsListLoaded {
    private WorldController worldController;
    private MainController mainController;
    private Environment currentEnvironment;
    private Stage stage;
    /**
     * Nodes receive pre-update, render, post-update, resize and dispose calls; nodes that are
     * BaseActor instances with a visible model also feed currentInstancesList.
     */
    private ArrayList<Node> actors = new ArrayList<Node>();
    /**
     * Drawn before the models, so these sprites sit behind the 3D scene.
     */
    private ArrayList<Sprite3dGF> bgSprites = new ArrayList<Sprite3dGF>();
    /**
     * Drawn after the models and node renders, so these sprites sit in front of them.
     */
    private ArrayList<Sprite3dGF> sprites = new ArrayList<Sprite3dGF>();
    /**
     * Orthographic pixel projection shared by both sprite passes, set to the window size in
     * checkInitialize and onResize.
     */
    private Matrix4 projectionMatrix = new Matrix4();
    private HashMap<String, Camera> cameraList;
    private ArrayList<BaseLight> lightList = new ArrayList<BaseLight>();
    private ModelBatch modelBatch;
    /**
     * Rebuilt from scratch in every onPreUpdate and consumed by onRender in the same frame.
     */
    private ArrayList<ModelInstance> currentInstancesList = new ArrayList<ModelInstance>();
    /**
     * Cache keyed by file path, so each path produces at most one Texture until onDispose disposes
     * them all.
     */
    private HashMap<String, Texture> textureMap = new HashMap<String, Texture>();
    private onAssetsListLoaded loadListener;
    private Camera currentCamera;
    private SpriteBatch spriteBatch;
    private ArrayList<Controller> controllers = new ArrayList<Controller>();
    private CameraInputController camController;
    /**
     * Read when the stage is first created and on each resize to pick a fit or fill viewport.
     */
    private boolean useFitViewPort = true;
    /**
     * Null means the 800x600 fallback in getResizeSize is used for that orientation.
     */
    private Vector2 landscapeSize = null;
    private Vector2 portraitSize = null;

    /**
     * Each batch is created only once there is something for it to draw, so actors or sprites
     * added later still get their batch at the next onPreUpdate.
     */
    public void checkInitialize() {
        if (modelBatch == null && !actors.isEmpty())
            modelBatch = new ModelBatch(new GFShaderProvider());
        if (spriteBatch == null && (!sprites.isEmpty() || !bgSprites.isEmpty())) {
            spriteBatch = new SpriteBatch();
            projectionMatrix.setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    public WorldController getWorldController() {
        return worldController;
    }

    public void setWorldController(WorldController worldController) {
        this.worldController = worldController;
    }

    /**
     * Replaces any world controller set earlier with a newly created one.
     */
    public void createWorld() {
        worldController = new WorldController();
        worldController.onCreate();

    }

    /**
     * contains relies on equals, so adding the same node twice keeps a single entry and it is
     * updated once per frame.
     */
    public void addActor(Node actor) {
        if (!actors.contains(actor))
            actors.add(actor);
    }

    public void addBackgroundActor(Sprite3dGF actor) {
        if (!bgSprites.contains(actor))
            bgSprites.add(actor);
    }

    public void addActor(Sprite3dGF actor) {
        if (!sprites.contains(actor))
            sprites.add(actor);
    }

    /**
     * The stage is created lazily on the first scene2d actor, and its viewport type follows
     * useFitViewPort at that moment.
     */
    public void addActor(Actor actor) {
        if (stage == null) {
            stage = new Stage();
            if (useFitViewPort)
                stage.setViewport(getFitViewport(stage.getCamera()));
            else
                stage.setViewport(getFillViewport(stage.getCamera()));
        }
        stage.addActor(actor);
        if (actor instanceof Sprite2dGF) {
            Sprite2dGF sprite = ((Sprite2dGF) actor);
            // Children of a Sprite2dGF are added to the stage as separate top-level actors as
            // well.
            if (sprite.getChildren() != null) {
                for (Actor child : sprite.getChildren()) {
                    stage.addActor(child);

                }
            }
        }

    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public MainController getMainController() {
        return mainController;
    }

    /**
     * Returns 0 until a scene2d actor has created the stage.
     */
    public float getStageWidth() {
        if (stage != null)
            return stage.getWidth();
        return 0;
    }

    public float getStageHeight() {
        if (stage != null)
            return stage.getHeight();
        return 0;
    }

    /**
     * Each node is checked before adding, so duplicates already present or repeated within the
     * given list are skipped.
     */
    public void addActors(ArrayList<Node> actors) {
        for (Node node : actors) {
            if (!this.actors.contains(node))
                this.actors.add(node);
        }

    }


    public void addController(Controller controller) {
        if (controllers != null)
            controllers.add(controller);
    }

    public ArrayList<Node> getActors() {
        return actors;
    }

    /**
     * Adding a camera always makes it current; reusing a name replaces the earlier camera under
     * that name.
     */
    public void addCamera(String cameraName, Camera camera) {
        if (cameraList == null)
            cameraList = new HashMap<String, Camera>();
        cameraList.put(cameraName, camera);
        activateCamera(cameraName);
    }

    public void setCurrentEnvironment(Environment environment) {
        this.currentEnvironment = environment;
    }

    public void addLights(BaseLight light) {
        lightList.add(light);
    }

    public void setCameraInputController(CameraInputController inputController) {
        camController = inputController;
    }

    /**
     * Replaces the global input processor; the camera input controller is only updated each frame,
     * not registered here.
     */
    public void setInputController(InputProcessor inputController) {
        Gdx.input.setInputProcessor(inputController);
    }

    public Stage getStage() {
        return stage;
    }

    /**
     * On failure the current camera is left unchanged, and only the returned status tells the
     * caller.
     */
    public RendererResutls activateCamera(String name) {
        RendererResutls result = new RendererResutls();
        // cameraList is only created by addCamera, so with no camera yet the name is not found.
        if (cameraList != null && cameraList.containsKey(name)) {
            currentCamera = cameraList.get(name);
            result.setErrorCode(RendererResutls.STATUS_OK);
            result.setError(RendererResutls.STATUS_OK_STR);
        } else {
            result.setErrorCode(RendererResutls.STATUS_CAMERA_NOT_FOUND);
            result.setError(RendererResutls.STATUS_CAMERA_NOT_FOUND_STR);

        }
        return result;
    }


    public void setOnAssetsListLoadListener(onAssetsListLoaded listener) {
        loadListener = listener;
    }

    /**
     * Example: two calls with the same path return the same Texture object, and only the first
     * loads from disk.
     */
    public Texture loadTexture(String path) {

        if (textureMap.containsKey(path))
            return textureMap.get(path);
        Texture texture = new Texture(path);
        textureMap.put(path, texture);
        return texture;
    }


    /**
     * Reached when AssetLoader finishes loading, because onPreUpdate passes this object to it.
     */
    @Override
    public void onAssetsLoaded() {
        if (loadListener != null)
            loadListener.onAssetsLoaded();
    }


    /**
     * Order matters: batches are ensured first, controllers and physics move objects, then node
     * pre-updates run before the visible model list is gathered.
     */
    public void onPreUpdate(float delta) {
        checkInitialize();
        if (controllers != null) {
            for (Controller controller : controllers) {
                controller.onUpdate(delta);
            }
        }
        if (worldController != null)
            worldController.onUpdate(delta);
        // Delta is in seconds and the loader takes milliseconds, e.g. 0.016 s becomes 16.
        AssetLoader.getInstance().updateAssetManagerLoad((int) (delta * 1000), this);
        if (camController != null)
            camController.update();
        // Cleared before rebuilding so hidden or removed actors drop out of this frame's draw.
        currentInstancesList.clear();
        if (actors != null && !actors.isEmpty()) {
            for (Node node : actors) {
                node.onPreUpdate(delta);
                // Only nodes reporting isActor are cast to BaseActor; each visible one contributes
                // its model plus all its clones.
                if (node.isActor()) {
                    BaseActor actor = (BaseActor) node;
                    if (actor.isModelAvailable() && actor.isVisible()) {
                        currentInstancesList.add(actor.getModel());
                        currentInstancesList.addAll(actor.getClones());
                    }
                }
            }
        }
    }

    public void clearViewPort() {
        // Clears colour and depth, adding the coverage bit only when the buffer format uses
        // coverage sampling, then resets the GL viewport to the full window.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }


    /**
     * Expects onPreUpdate to have run this frame, since it fills currentInstancesList and creates
     * the batches.
     */
    public void onRender(float delta) {
        if (spriteBatch != null) {
            spriteBatch.setProjectionMatrix(projectionMatrix);
            spriteBatch.begin();
            for (Sprite3dGF sprite3dGF : bgSprites) {
                if (sprite3dGF.isVisible())
                    sprite3dGF.paint(spriteBatch);
            }
            spriteBatch.end();
        }
        if (modelBatch != null && currentCamera != null) {
            // With no current camera the models are not drawn.
            modelBatch.begin(currentCamera);
            // begin and end stay paired even when no instances are visible.
            if (!currentInstancesList.isEmpty()) {
                if (currentEnvironment != null) {
                    modelBatch.render(currentInstancesList, currentEnvironment);
                } else
                    modelBatch.render(currentInstancesList);
            }
            modelBatch.end();
        }
        if (actors != null && !actors.isEmpty()) {
            for (Node node : actors) {
                node.onRender(delta);
            }
        }
        if (spriteBatch != null) {
            spriteBatch.setProjectionMatrix(projectionMatrix);
            spriteBatch.begin();
            for (Sprite3dGF sprite3dGF : sprites) {
                if (sprite3dGF.isVisible())
                    sprite3dGF.paint(spriteBatch);
            }
            spriteBatch.end();
        }

        if (stage != null) {
            // The stage viewport is refit to the window every frame, and the stage acts on Gdx's
            // frame time rather than the delta passed in.
            stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            stage.getBatch().setProjectionMatrix(stage.getCamera().combined);
            stage.getCamera().update();
            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        }

    }

    public Camera getCurrentCamera() {
        return currentCamera;
    }

    /**
     * Runs after rendering so nodes can react to this frame's results.
     */
    public void onPostUpdate(float delta) {
        if (actors != null && !actors.isEmpty()) {
            for (Node node : actors) {
                node.onPostUpdate(delta);
            }
        }

    }

    //====VIEWPORT RESIZE RELATED=====
    private Vector2 getResizeSize() {
        // Width greater than height counts as landscape and smaller as portrait; a square window
        // or an unset size falls back to 800x600, e.g. 1280x720 with no landscapeSize gives
        // 800x600.
        if (Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {//LANDSCAPE
            if (landscapeSize != null)
                return landscapeSize;
        }
        if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
            if (portraitSize != null)
                return portraitSize;
        }
        return new Vector2(800, 600);
    }

    public void setUseFitViewPort(boolean useFitViewPort) {
        this.useFitViewPort = useFitViewPort;
    }

    /**
     * Uses the orientation-dependent virtual size and centres the camera on it.
     */
    private FitViewport getFitViewport(Camera camera) {
        Vector2 dims = getResizeSize();
        FitViewport viewport = new FitViewport(dims.x, dims.y, camera);
        viewport.update((int) dims.x, (int) dims.y, true);
        return viewport;
    }

    private FillViewport getFillViewport(Camera camera) {
        Vector2 dims = getResizeSize();
        FillViewport viewport = new FillViewport(dims.x, dims.y, camera);
        viewport.update((int) dims.x, (int) dims.y, true);
        return viewport;
    }


    /**
     * Takes effect when the stage is next created or at the next onResize.
     */
    public void setScreenSize(Vector2 portraitSize, Vector2 landscapeSize) {
        this.portraitSize = portraitSize;
        this.landscapeSize = landscapeSize;
    }

    /**
     * The current camera's viewport becomes the new pixel size, the stage gets a fresh viewport
     * for the new orientation, and the sprite projection is reset to the new size.
     */
    public void onResize(int width, int height) {
        Gdx.gl.glViewport(0, 0, width, height);

        if (currentCamera != null) {
            currentCamera.viewportWidth = width;
            currentCamera.viewportHeight = height;
            currentCamera.update();
        }
        if (stage != null) {
            if (useFitViewPort)
                stage.setViewport(getFitViewport(stage.getCamera()));
            else
                stage.setViewport(getFillViewport(stage.getCamera()));
        }
        if (actors != null && !actors.isEmpty()) {
            for (Node node : actors) {
                node.onResize(width, height);
            }
        }
        if (projectionMatrix != null)
            projectionMatrix.setToOrtho2D(0, 0, width, height);
    }

    /**
     * After this, both batches and the stage are null, so checkInitialize and addActor would
     * create new ones if content is added again.
     */
    public void onDispose() {
        if (actors != null && !actors.isEmpty()) {
            for (Node node : actors) {
                node.onDispose();
            }
            actors.clear();
        }
        if (currentEnvironment != null) {
            currentEnvironment.clear();
        }
        if (cameraList != null) {
            cameraList.clear();
        }
        for (Texture texture : textureMap.values()) {
            texture.dispose();
        }
        textureMap.clear();
        if (modelBatch != null)
            modelBatch.dispose();
        modelBatch = null;
        if (spriteBatch != null)
            spriteBatch.dispose();
        spriteBatch = null;
        if (stage != null)
            stage.dispose();
        stage = null;
        SoundManager.getInstance().dispose();
        AssetLoader.getInstance().dispose();
        FontFactorUtil.getInstance().dispose();
    }

}
