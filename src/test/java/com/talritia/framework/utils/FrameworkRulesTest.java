/*
 * Runs framework helpers on the headless backend of GameTestBase and pins down the results the
 * game relies on. The asset loader is checked for its status codes, its listener calls and the
 * atlases it hands out. The renderer is checked for its camera switching and its drawing. Saved
 * settings, the math helpers, sprite anchors, forced rotations and the normal map shaders are
 * checked too. Each test builds its own objects, and the shared loader is disposed after each
 * test.
 */
package com.talritia.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.Renderer;
import com.talritia.framework.core.RendererTest;
import com.talritia.framework.graphics.LabelGF;
import com.talritia.framework.graphics.Sprite2dGF;
import com.talritia.framework.graphics.Sprite3dGF;
import com.talritia.framework.listeners.onLoadingAssets;
import com.talritia.framework.results.AssetsResults;
import com.talritia.framework.shaders.GFShaderProvider;
import com.talritia.penalty2020.GameTestBase;
import com.talritia.penalty2020.utils.SaveHandler;

import org.junit.After;
import org.junit.Test;

public class FrameworkRulesTest extends GameTestBase {

	/**
	 * Count the calls each listener method receives, starting from zero in each test.
	 */
	private int done, failed;

	private final onLoadingAssets listener = new onLoadingAssets() {
		public void onLoadingAssetsDone(AssetsResults res) {
			done++;
		}

		public void onLoadingAssetsFailed(AssetDescriptor desc, Throwable throwable) {
			failed++;
		}
	};

	@After
	public void freeLoader() {
		// The loader comes from getInstance, so its queue and listeners are disposed before the
		// next test asks for it.
		AssetLoader.getInstance().dispose();
	}

	private void load(AssetLoader loader) {
		// Steps the loader while it reports loading, for at most 1000 calls so a stalled load
		// cannot hang the test. A RuntimeException from a step ends the loop, and the listener
		// counts then show the outcome.
		for (int i = 0; i < 1000 && loader.isLoading(); i++) {
			try {
				loader.updateAssetManagerLoad(16, null);
			} catch (RuntimeException e) {
				break;
			}
		}
	}

	@Test
	public void assetLoaderCodesAndListeners() {
		AssetLoader loader = AssetLoader.getInstance();
		assertEquals(0, loader.addLoadingTexture("atlas/shields.txt").getErrorCode());
		loader.addOnLoadingListener(listener);
		// The same listener is added twice, yet the test expects only one done call.
		loader.addOnLoadingListener(listener);
		assertEquals(0, loader.startLoading().getErrorCode());
		// While loading, a second start and a new model are both refused with
		// STATUS_ASSETMANAGER_IN_LOADING.
		assertEquals(AssetsResults.STATUS_ASSETMANAGER_IN_LOADING, loader.startLoading().getErrorCode());
		assertEquals(AssetsResults.STATUS_ASSETMANAGER_IN_LOADING, loader.addLoadingModel("ball/pallone.g3dj").getErrorCode());
		// The atlas can't be fetched before the load has finished.
		assertNull(loader.getAtlas("atlas/shields.txt"));
		load(loader);
		assertEquals(1, done);
		// The finished load also lets LocaleManager map the key Portogallo to Portugal.
		assertEquals("Portugal", LocaleManager.getInstance().getLocale("Portogallo"));
		assertSame(loader.getAtlas("atlas/shields.txt"), loader.getAtlas("atlas/shields.txt"));
		// With the queue empty, a new start returns STATUS_NO_ASSETS_TO_LOAD.
		assertEquals(AssetsResults.STATUS_NO_ASSETS_TO_LOAD, loader.startLoading().getErrorCode());

		loader.addLoadingTexture("atlas/menu2.txt");
		loader.startLoading();
		load(loader);
		// No listener is added for this load, so done stays at 1: the first load's listeners are
		// gone.
		assertEquals("the done listeners were cleared", 1, done);

		loader.addLoadingModel("ball/missing.g3dj");
		loader.addOnLoadingListener(listener);
		loader.startLoading();
		load(loader);
		// The missing model reaches the freshly added listener as exactly one failed call.
		assertEquals(1, failed);
	}

	@Test
	public void cameraSwitchCodes() {
		// Both renderers return code 1 when asked for a camera before any has been added.
		assertEquals("no camera yet", 1, new Renderer().activateCamera("one").getErrorCode());
		assertEquals("no camera yet", 1, new RendererTest().activateCamera("one").getErrorCode());
		Renderer renderer = new Renderer();
		renderer.addCamera("one", new PerspectiveCamera());
		renderer.addCamera("two", new PerspectiveCamera());
		assertEquals(0, renderer.activateCamera("one").getErrorCode());
		// An unknown name returns 1, even though two other cameras are registered.
		assertEquals(1, renderer.activateCamera("three").getErrorCode());
	}

	@Test
	public void savedSettingsDefaultsAndLocks() {
		SaveHandler save = SaveHandler.getInstance();
		// The preferences are cleared before each test, so these are the defaults: sound and music
		// on, no cup won.
		assertTrue(save.hasSound());
		assertTrue(save.hasMusic());
		assertFalse(save.hasWonCup());
		assertTrue(save.isLocked("Brasile"));
		save.setUnLocked("Brasile");
		assertFalse(save.isLocked("Brasile"));
		assertTrue(save.isLocked("Francia"));
		// isFirstPlay is true only on its first call and false after that.
		assertTrue(save.isFirstPlay());
		assertFalse(save.isFirstPlay());
		save.setSound(false);
		assertFalse(save.hasSound());
		assertTrue(save.hasMusic());
	}

	@Test
	public void mathHelpersTheGameUses() {
		// The point (1, 1) lies over the segment, so its distance is the perpendicular 1.
		assertEquals(1, MathUtil.getDistancePointToSegment(new Vector2(1, 1), new Vector2(0, 0), new Vector2(2, 0)), 1e-6);
		// Past the end (0, 0), the distance is measured to that endpoint: 5.
		assertEquals(5, MathUtil.getDistancePointToSegment(new Vector2(5, 0), new Vector2(-2, 0), new Vector2(0, 0)), 1e-6);
		assertEquals(90, MathUtil.get2DAngleOn3Points(1, 0, 0, 0, 0, 1), 0);
		// Swapping the outer points flips 90 to -90, so the angle is signed.
		assertEquals(-90, MathUtil.get2DAngleOn3Points(0, 1, 0, 0, 1, 0), 0);
		assertEquals(new Vector2(1, 1), MathUtil.intersectLines(new Vector2(0, 0), new Vector2(2, 2), new Vector2(0, 2), new Vector2(2, 0)));
		// The lines would cross at (2, 2), outside the first segment, so the result is null. The
		// next case, two parallel segments, is null too.
		assertNull(MathUtil.intersectLines(new Vector2(0, 0), new Vector2(1, 1), new Vector2(0, 4), new Vector2(4, 0)));
		assertNull(MathUtil.intersectLines(new Vector2(0, 0), new Vector2(1, 1), new Vector2(0, 1), new Vector2(1, 2)));
		// Worked example: (10 - 0) / (40 - 0) = 0.25.
		assertEquals(0.25f, MathUtil.inverseLerp(0, 40, 10), 0);
		assertEquals(45, MathUtil.get2DAngleOn2Points(new Vector2(1, 1), new Vector2(0, 0)), 1e-4f);
		for (int i = 0; i < 200; i++) {
			int r = MathUtil.randomRange(30, 100);
			// randomRange includes the lower bound and excludes the upper one. Equal bounds return
			// that bound.
			assertTrue(r >= 30 && r < 100);
		}
		assertEquals(30, MathUtil.randomRange(30, 30));
		Vector3 exit = new Vector3();
		// The ray starts inside the sphere of radius 0.5, so it leaves through (0, 0, 0.5).
		assertTrue(MathUtil.IntersectRaySphere(new Ray(new Vector3(0, 0, -0.4f), new Vector3(0, 0, 1)), new Vector3(), 0.5f, exit));
		assertEquals(new Vector3(0, 0, 0.5f), exit);
	}

	private static Model box() {
		return new ModelBuilder().createBox(1, 1, 1, new Material(), Usage.Position | Usage.Normal);
	}

	@Test
	public void modelsWaitForACameraAndBackgroundSpritesAreDrawn() {
		Renderer renderer = new Renderer();
		renderer.addActor(new BaseActor(new ModelInstance(box())));
		renderer.onPreUpdate(FRAME);
		// This renderer has no camera, so the frame only has to run without throwing.
		renderer.onRender(FRAME);
		RendererTest other = new RendererTest();
		other.addActor(new BaseActor(new ModelInstance(box())));
		Sprite3dGF background = spy(Sprite3dGF.create(new TextureAtlas(Gdx.files.internal("atlas/shields.txt")), "shieldItalia"));
		other.addBackgroundActor(background);
		other.onPreUpdate(FRAME);
		other.onRender(FRAME);
		// The spy records the call, so the test can confirm the background sprite was painted.
		verify(background).paint(any(SpriteBatch.class));
	}

	@Test
	public void anchorChangesKeepChildrenInPlaceAndUnknownRegionsGiveNull() {
		TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("atlas/shields.txt"));
		// Both create methods return null for a region that isn't in the atlas.
		assertNull(Sprite3dGF.create(atlas, "shieldNowhere"));
		assertNull(Sprite2dGF.create(atlas, "shieldNowhere"));

		Sprite3dGF panel = Sprite3dGF.create(atlas, "shieldItalia");
		panel.setPosition(100, 100);
		Sprite3dGF flag = Sprite3dGF.create(atlas, "shieldGhana");
		panel.addChild(flag);
		flag.setX(10);
		float flagX = flag.getX();
		// Changing the parent's anchor must not move the child in local x.
		panel.setAcnhorPoint(new Vector2(0.5f, 0.5f));
		assertEquals(flagX, flag.getX(), 0);

		Stage stage = new Stage();
		Sprite2dGF dialog = Sprite2dGF.create(atlas, "shieldItalia");
		stage.addActor(dialog);
		dialog.setPosition(300, 200);
		Sprite2dGF image = Sprite2dGF.create(atlas, "shieldGhana");
		LabelGF title = LabelGF.create("Final", new BitmapFont(), Color.WHITE);
		dialog.addChild(image);
		dialog.addChild(title);
		image.setX(10);
		title.setX(10);
		float imageX = image.getX(), titleX = title.getX();
		// Changing a child's own anchor also keeps its x.
		image.setAcnhorPoint(new Vector2(0.5f, 0.5f));
		title.setAcnhorPoint(new Vector2(0.5f, 0.5f));
		assertEquals(imageX, image.getX(), 0);
		assertEquals(titleX, title.getX(), 0);
	}

	@Test
	public void aForcedRotationReplacesTheParents() {
		ModelInstance parent = new ModelInstance(box());
		BaseActor hand = new BaseActor(new ModelInstance(box()));
		hand.setParent(parent.nodes.get(0));
		// The second setParent replaces the node given first.
		hand.setParent(parent);
		hand.setForceRotation(new Vector3(MathUtils.HALF_PI, 0, 0));
		hand.onPreUpdate(FRAME);
		// The first component, π/2 radians, comes out as a yaw of 90 degrees.
		assertEquals(90, hand.getTransform().getRotation(new Quaternion()).getYaw(), 1e-3f);
	}

	@Test
	public void normalMapShadersDrawTheMesh() {
		GFShaderProvider provider = new GFShaderProvider();
		Renderable renderable = new ModelInstance(box()).getRenderable(new Renderable());
		// The mesh is spied so the verify below can see the render call.
		renderable.meshPart.mesh = spy(renderable.meshPart.mesh);
		RenderContext context = new RenderContext(new DefaultTextureBinder(DefaultTextureBinder.LRU));
		PerspectiveCamera camera = new PerspectiveCamera(67, WIDTH, HEIGHT);

		// The shaders are inner classes, so they are built through the provider.
		GFShaderProvider.NormalShader normal = provider.new NormalShader();
		normal.init();
		normal.begin(camera, context);
		normal.render(renderable);
		normal.end();
		verify(renderable.meshPart.mesh).render(any(ShaderProgram.class), anyInt(), anyInt(), anyInt(), anyBoolean());

		// This shader takes the renderable when it is built; the pass checks only that init
		// through dispose runs without throwing.
		GFShaderProvider.NormalShaderTest based = provider.new NormalShaderTest(renderable);
		based.init();
		based.begin(camera, context);
		based.render(renderable);
		based.end();
		based.dispose();
	}
}
