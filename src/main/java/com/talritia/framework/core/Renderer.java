/*
 * Coordinates one frame of a libGDX scene: 3D nodes, two lists of batch-painted sprites, a scene2d
 * stage, cameras, controllers and an optional physics world. onPreUpdate lazily creates the
 * batches through checkInitialize, ticks controllers, the world, asset loading, camera input and
 * every node, then rebuilds the model instance list that onRender draws. onRender depends on that
 * list and on the batches, so it has to run after onPreUpdate in the same frame. Drawing goes
 * background sprites, models, node onRender, foreground sprites, then the stage. onDispose
 * releases everything it holds and also disposes the sound, asset and font singletons.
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
 * Implementing the listener lets the renderer pass itself to AssetLoader each frame and relay the
 * callback to whichever listener was registered.
 */
public class Renderer implements onAssetsListLoaded{

	/**
	 * Each list rejects duplicates on insert; bgSprites are painted before the models and sprites
	 * after them, both with the same sprite batch.
	 */
	private ArrayList<Node> 				actors = new ArrayList<Node>();
	private	ArrayList<Sprite3dGF>			bgSprites = new ArrayList<Sprite3dGF>();
	private ArrayList<Sprite3dGF>			sprites = new ArrayList<Sprite3dGF>();
	
	
	/**
	 * Both batches stay null until checkInitialize finds content for them; onDispose nulls them
	 * again.
	 */
	private	ModelBatch						modelBatch;
	private	SpriteBatch						spriteBatch;
	/**
	 * Created on the first addCamera call, so activateCamera has to handle a null map.
	 */
	private HashMap<String, Camera>			cameraList;
	private	Camera							currentCamera;
	private	Environment						currentEnvironment;
	private Stage							stage;
	private WorldController 				worldController;
	private MainController					mainController;
	/**
	 * Shared pixel-space projection for both sprite passes, with the origin at the bottom-left; it
	 * is reset on batch creation and on every resize.
	 */
	private Matrix4 						projectionMatrix = new Matrix4(); 

	GFShaderProvider 						gfSuperShader;
	private	ArrayList<BaseLight>			lightList = new ArrayList<BaseLight>() ;
	private CameraInputController 			camController;
	private onAssetsListLoaded 				loadListener;
	
	/**
	 * Rebuilt from scratch on every onPreUpdate and read by onRender.
	 */
	private	ArrayList<ModelInstance>		currentInstancesList = new ArrayList<ModelInstance>();
	/**
	 * Texture cache keyed by file path; the renderer owns these textures and disposes them in
	 * onDispose.
	 */
	private HashMap<String, Texture> 		textureMap = new HashMap<String, Texture>();
	private	ArrayList<Controller>			controllers = new ArrayList<Controller>();
	private boolean							useFitViewPort  = true;

	/**
	 * Design sizes chosen by orientation in getResizeSize; null means use the 800x600 default.
	 */
	private Vector2							landscapeSize = null;
	private	Vector2							portraitSize = null;
	
	private float							bgR = 0.0f;
	private float                           bgG = 0.0f;
	private float                           bgB = 0.0f;
	private float                           bgA = 1.0f;
	
	private	boolean							slowMotion = false;
	
	public Renderer()
	{
		
	}

	
	
	/**
	 * Runs every frame from onPreUpdate but only allocates once, and only when there is something
	 * to draw, so an empty scene never creates a ModelBatch or SpriteBatch.
	 */
	public void checkInitialize()
	{
		if(modelBatch == null && !actors.isEmpty())
		{
			Gdx.graphics.supportsExtension("OES_standard_derivatives");
			gfSuperShader = new GFShaderProvider();
			modelBatch = new ModelBatch(gfSuperShader);
		}		
		
		// Either sprite list is enough to need the batch; on a 1280x720 window the projection
		// spans 0..1280 by 0..720.
		if(spriteBatch == null && (!sprites.isEmpty() || !bgSprites.isEmpty()))
		{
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

	public void createWorld() {
		worldController = new WorldController();
		worldController.onCreate();
	}

	/**
	 * contains is a linear scan, so adding n nodes costs O(n²) comparisons overall.
	 */
	public void addActor(Node actor)
	{
		if(!actors.contains(actor))
		{
			actors.add(actor);
		}
	}
	
	public void addBackgroundActor(Sprite3dGF actor)
	{
		if(!bgSprites.contains(actor))
		{
			bgSprites.add(actor);
		}
	}
	
	
	public void addActor(Sprite3dGF actor)
	{
		if(!sprites.contains(actor))
		{
			sprites.add(actor);
		}
	}
	
	public boolean getIsMobile()
	{
		if(mainController != null)
		{
			return mainController.getIsMobile();
		}
		else
		{
			return false;
		}
		
	}
	
	
	/**
	 * The stage and its viewport type are fixed on the first call, so setUseFitViewPort only
	 * affects later resizes if it is called after this. Children of a Sprite2dGF are also added
	 * straight to the stage.
	 */
	public void addActor(Actor actor)
	{
		if(stage == null)
		{
			stage = new Stage();
			
			if(useFitViewPort)
			{
				stage.setViewport(getFitViewport(stage.getCamera()));
			}
			else
			{
				stage.setViewport(getFillViewport(stage.getCamera()));
			}
		}
		stage.addActor(actor);
		
		if(actor instanceof Sprite2dGF)
		{
			Sprite2dGF sprt2d = (Sprite2dGF) actor;
			if(sprt2d.getChildren() != null)
			{
				for(Actor aChild : sprt2d.getChildren())
				{
					stage.addActor(aChild);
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
	 * Returns 0 until the first scene2d actor has created the stage.
	 */
	public float getStageWidth()
	{
		if(stage != null)
		{
			return stage.getWidth();
		}
		else
		{
			return 0.0f;
		}
	}
	
	public float getStageHeight()
	{
		if(stage != null)
		{
			return stage.getHeight();
		}
		else
		{
			return 0.0f;
		}
	}

	public void addActors(ArrayList<Node> actList)
	{
		for(Node a : actList)
		{
			if(!actors.contains(a))
			{
				actors.add(a);
			}	
		}		
	}
	
	public void addController(Controller controller) {
		if(controllers != null)
		{
		controllers.add(controller);
		}
		
	}
	
	public ArrayList<Node> getActors() {
		return actors;
	}

	/**
	 * Adding a camera makes it current at once; reusing a key replaces the previous camera.
	 */
	public void addCamera(String cameraKey, Camera cameraToAdd)
	{
		if(cameraList == null)
		{
			cameraList = new HashMap<String, Camera>();
		}
		cameraList.put(cameraKey, cameraToAdd);
		activateCamera(cameraKey);
	}
	
	public void setCurrentEnvironment(Environment currentEnvironment) {
		this.currentEnvironment = currentEnvironment;
	}
	
	public void addLights(BaseLight light)
	{
		lightList.add(light);
	}
	
	public void setCameraInputController(CameraInputController camController)
	{
		this.camController = camController;
	}
	
	public void setInputController(InputProcessor inputProcessor)
	{
		Gdx.input.setInputProcessor(inputProcessor);
		
	}	
	
	public Stage getStage() {
		return stage;
	}



	/**
	 * For an unknown key the current camera stays unchanged and the result carries the not-found
	 * status.
	 */
	public RendererResutls activateCamera(String cameraKey)
	{
		RendererResutls res = new RendererResutls();		
		if(cameraList != null && cameraList.containsKey(cameraKey))
		{
			currentCamera = cameraList.get(cameraKey);
			res.setErrorCode(RendererResutls.STATUS_OK);
			res.setError(RendererResutls.STATUS_OK_STR);
		}
		else
		{
			res.setErrorCode(RendererResutls.STATUS_CAMERA_NOT_FOUND);
			res.setError(RendererResutls.STATUS_CAMERA_NOT_FOUND_STR);
		}		
		return res;
	}
	
	public void setOnAssetsListLoadListener(onAssetsListLoaded loadListener)
	{
		this.loadListener = loadListener;
	}
	
	/**
	 * Repeated calls with the same path return the same Texture instance, so callers must not
	 * dispose it themselves.
	 */
	public Texture loadTexture(String fileToLoad)
	{
		if(textureMap.containsKey(fileToLoad))
		{
			return textureMap.get(fileToLoad);
		}
		else
		{
			Texture tex = new Texture(fileToLoad);
			textureMap.put(fileToLoad, tex);
			return tex;
		}
	}
		
	@Override
	public void onAssetsLoaded() {
		
		if(loadListener != null)
		{
			loadListener.onAssetsLoaded();
		}
	}


	public void setSlowMotion(boolean slowMotion) {
		this.slowMotion = slowMotion;
	}
	
	
	/**
	 * With slow motion a 0.016 s delta becomes 0.0048 s; the scaled value is local to this method
	 * and reaches controllers, the world, asset loading and nodes only.
	 */
	public void onPreUpdate(float deltaTime)
	{
		if(slowMotion)
		{
			deltaTime = deltaTime * 0.3f;
		}
		checkInitialize();
		
		if(controllers != null)
		{
			for(Controller c : controllers)
			{
				c.onUpdate(deltaTime);
			}
		}	
		
		if(worldController !=null)
		{
			worldController.onUpdate(deltaTime);			
		}
		AssetLoader assetManager = AssetLoader.getInstance();
		// The loader gets whole milliseconds: 0.016 s becomes 16, and 0.0048 s is truncated to 4.
		assetManager.updateAssetManagerLoad((int)(deltaTime*1000), this);		
		
		if(camController != null)
		{
			camController.update();
		}

		// Only visible BaseActor nodes with a model contribute, each adding its main instance
		// followed by its clones; other nodes are still updated.
		currentInstancesList.clear();
		if(actors != null)
		{
			if(!actors.isEmpty())
			{
			
				for(Node a : actors)
				{
					a.onPreUpdate(deltaTime);
					if(a.isActor())
					{
						BaseActor ba = (BaseActor) a;
						if(ba.isModelAvailable() && ba.isVisible())
						{	
							currentInstancesList.add(ba.getModel());
							currentInstancesList.addAll(ba.getClones());
						}
					}
				}
			}
		}
	
	}


	public void setBgColor(float r, float g, float b, float a)
	{
		bgR = r;
		bgG = g;
		bgB = b;
		bgA = a;		
	}
	
	public void clearViewPort()
	{
		// The coverage-buffer bit is included only when the framebuffer uses coverage sampling,
		// otherwise 0 leaves the mask unchanged.
		int coverageBit = (Gdx.graphics.getBufferFormat().coverageSampling?GL20.GL_COVERAGE_BUFFER_BIT_NV:0);		
		Gdx.gl.glClearColor(bgR, bgG, bgB, bgA);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT | coverageBit);
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}
	
	/**
	 * Each layer is skipped while its batch, camera or stage is missing, so an early frame may
	 * draw nothing.
	 */
	public void onRender(float deltaTime)
	{
		if(spriteBatch != null)
		{
			spriteBatch.setProjectionMatrix(projectionMatrix);

			spriteBatch.begin();
			for(Sprite3dGF s : bgSprites)
			{
				if(s.isVisible())
				{
					s.paint(spriteBatch);
				}
			}
			spriteBatch.end();
		}
		
		// The models are drawn only once a camera is set.
		if(modelBatch != null && currentCamera != null)
		{
			// begin and end run even when no instances were collected.
			modelBatch.begin(currentCamera);
			if(!currentInstancesList.isEmpty())
			{	
				// Without an environment the models are rendered with no lights.
				if(currentEnvironment != null)
				{
					modelBatch.render(currentInstancesList, currentEnvironment);
				}
				else
				{
				    modelBatch.render(currentInstancesList);
				}
			}
			modelBatch.end();
			
		}

		if(actors != null)
		{
			if(!actors.isEmpty())
			{
				for(Node a : actors)
				{
					a.onRender(deltaTime);
				}
			}
		}
		
		if(spriteBatch != null)
		{
			spriteBatch.setProjectionMatrix(projectionMatrix);

			spriteBatch.begin();
			for(Sprite3dGF s : sprites)
			{
				if(s.isVisible())
				{				
					s.paint(spriteBatch);
				}
			}
			spriteBatch.end();
		}
		

		// The viewport is updated to the window size every frame, and act uses libGDX's raw frame
		// delta, so stage animation ignores slow motion.
		if(stage != null)
		{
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
	 * Receives the caller's unscaled delta, because the slow-motion scaling in onPreUpdate does
	 * not carry over.
	 */
	public void onPostUpdate(float deltaTime)
	{
		if(actors != null)
		{
			if(!actors.isEmpty())
			{
				for(Node a : actors)
				{
					a.onPostUpdate(deltaTime);
				}
			}
		}
	}
	
	/**
	 * Width above height counts as landscape and below as portrait; a square window, or an unset
	 * size, falls through to 800x600. For example, 1920x1080 with no landscape size gives 800x600.
	 */
	private Vector2 getResizeSize()
	{
		if(Gdx.graphics.getWidth() > Gdx.graphics.getHeight())
		{
			if(landscapeSize != null)
			{
				return landscapeSize;
			}
		}
		
		if(Gdx.graphics.getWidth() < Gdx.graphics.getHeight())
		{
			if(portraitSize != null)
			{
				return portraitSize;
			}
		}
		return new Vector2(800.0f, 600.0f);
	}

	
	
	public void setUseFitViewPort(boolean useFitViewPort) {
		this.useFitViewPort = useFitViewPort;
	}

	/**
	 * update with true centres the stage camera on the virtual area; getFillViewport does the
	 * same.
	 */
	private FitViewport getFitViewport(Camera camera)
	{
		Vector2 resSize = getResizeSize();
		FitViewport fitViewport = new FitViewport(resSize.x, resSize.y, camera);
		fitViewport.update((int)resSize.x, (int)resSize.y, true);
		return fitViewport;
	}
	
	private FillViewport getFillViewport(Camera camera)
	{
		Vector2 resSize = getResizeSize();
		FillViewport fillViewport = new FillViewport(resSize.x, resSize.y, camera);
		fillViewport.update((int)resSize.x, (int)resSize.y, true);
		return fillViewport;
	}
	
	
	public void setScreenSize(Vector2 portraitSize, Vector2 landscapeSize)
	{
		this.portraitSize = portraitSize;
		this.landscapeSize = landscapeSize;
	}
	
	/**
	 * Rebuilds the stage viewport from the design size instead of the window size, while the 3D
	 * camera and the sprite projection take the new pixel size directly.
	 */
	public void onResize(int width, int height)
	{

		Gdx.gl.glViewport(0, 0, width, height);
		if(currentCamera != null)
		{
			currentCamera.viewportWidth = width;
			currentCamera.viewportHeight = height;
			currentCamera.update();
		}
		
		if(stage != null)
		{
			if(useFitViewPort)
			{
				stage.setViewport(getFitViewport(stage.getCamera()));
			}
			else
			{
				stage.setViewport(getFillViewport(stage.getCamera()));
			}
		}
		
		if(actors != null)
		{
			if(!actors.isEmpty())
			{
				for(Node a : actors)
				{
					a.onResize(width, height);
				}
			}
		}
		
		if(projectionMatrix != null)
		{
			projectionMatrix.setToOrtho2D(0, 0, width, height);
		}
		
	}
	
	/**
	 * Releases nodes, textures, batches, stage and shader provider, and clears every list. A
	 * renderer reused afterwards recreates batches only once content is added again.
	 */
	public void onDispose()
	{
	
		if(actors != null)
		{
			if(!actors.isEmpty())
			{			
				for(Node a : actors)
				{
					a.onDispose();
				}
				actors.clear();
			}
		}
		
		if(currentEnvironment != null)
		{
			currentEnvironment.clear();
		}
		
		if(cameraList != null)
		{			
			cameraList.clear();
		}	
		
		if(currentInstancesList != null)
		{
			currentInstancesList.clear();
		}
		
		for(Texture t : textureMap.values())
		{
			t.dispose();
		}
		textureMap.clear();
		
		if(modelBatch != null)
		{
			modelBatch.dispose();
		}
		modelBatch = null;
		
		if(spriteBatch !=null)
		{
			spriteBatch.dispose();
		}
		
		spriteBatch = null;
		
		if(bgSprites != null)
		{
			bgSprites.clear();
		}
		if(stage != null)
		{
			stage.dispose();
		}
		stage = null;
		if(sprites != null)
		{
			sprites.clear();
		}
		if(gfSuperShader != null)
		{
			gfSuperShader.dispose();
		}
		gfSuperShader = null;
		currentCamera = null;
		currentEnvironment = null;
		
		if(lightList != null)
		{
			lightList.clear();
		}
		
		// These singletons are shared globally, so disposing one renderer also tears down sound,
		// asset and font state for the rest of the program.
		SoundManager.getInstance().dispose();
		AssetLoader.getInstance().dispose();
		FontFactorUtil.getInstance().dispose();
	}


}
