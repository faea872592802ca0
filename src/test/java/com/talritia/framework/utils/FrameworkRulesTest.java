package com.talritia.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.talritia.framework.core.Renderer;
import com.talritia.framework.listeners.onLoadingAssets;
import com.talritia.framework.results.AssetsResults;
import com.talritia.penalty2020.GameTestBase;
import com.talritia.penalty2020.utils.SaveHandler;

import org.junit.After;
import org.junit.Test;

public class FrameworkRulesTest extends GameTestBase {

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
		AssetLoader.getInstance().dispose();
	}

	private void load(AssetLoader loader) {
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
		loader.addOnLoadingListener(listener);
		assertEquals(0, loader.startLoading().getErrorCode());
		assertEquals(AssetsResults.STATUS_ASSETMANAGER_IN_LOADING, loader.startLoading().getErrorCode());
		assertEquals(AssetsResults.STATUS_ASSETMANAGER_IN_LOADING, loader.addLoadingModel("ball/pallone.g3dj").getErrorCode());
		assertNull(loader.getAtlas("atlas/shields.txt"));
		load(loader);
		assertEquals(1, done);
		assertEquals("Portugal", LocaleManager.getInstance().getLocale("Portogallo"));
		assertSame(loader.getAtlas("atlas/shields.txt"), loader.getAtlas("atlas/shields.txt"));
		assertEquals(AssetsResults.STATUS_NO_ASSETS_TO_LOAD, loader.startLoading().getErrorCode());

		loader.addLoadingTexture("atlas/menu2.txt");
		loader.startLoading();
		load(loader);
		assertEquals("the done listeners were cleared", 1, done);

		loader.addLoadingModel("ball/missing.g3dj");
		loader.addOnLoadingListener(listener);
		loader.startLoading();
		load(loader);
		assertEquals(1, failed);
	}

	@Test
	public void cameraSwitchCodes() {
		Renderer renderer = new Renderer();
		renderer.addCamera("one", new PerspectiveCamera());
		renderer.addCamera("two", new PerspectiveCamera());
		assertEquals(0, renderer.activateCamera("one").getErrorCode());
		assertEquals(1, renderer.activateCamera("three").getErrorCode());
	}

	@Test
	public void savedSettingsDefaultsAndLocks() {
		SaveHandler save = SaveHandler.getInstance();
		assertTrue(save.hasSound());
		assertTrue(save.hasMusic());
		assertFalse(save.hasWonCup());
		assertTrue(save.isLocked("Brasile"));
		save.setUnLocked("Brasile");
		assertFalse(save.isLocked("Brasile"));
		assertTrue(save.isLocked("Francia"));
		assertTrue(save.isFirstPlay());
		assertFalse(save.isFirstPlay());
		save.setSound(false);
		assertFalse(save.hasSound());
		assertTrue(save.hasMusic());
	}

	@Test
	public void mathHelpersTheGameUses() {
		assertEquals(1, MathUtil.getDistancePointToSegment(new Vector2(1, 1), new Vector2(0, 0), new Vector2(2, 0)), 1e-6);
		assertEquals(5, MathUtil.getDistancePointToSegment(new Vector2(5, 0), new Vector2(-2, 0), new Vector2(0, 0)), 1e-6);
		assertEquals(90, MathUtil.get2DAngleOn3Points(1, 0, 0, 0, 0, 1), 0);
		assertEquals(-90, MathUtil.get2DAngleOn3Points(0, 1, 0, 0, 1, 0), 0);
		assertEquals(new Vector2(1, 1), MathUtil.intersectLines(new Vector2(0, 0), new Vector2(2, 2), new Vector2(0, 2), new Vector2(2, 0)));
		assertNull(MathUtil.intersectLines(new Vector2(0, 0), new Vector2(1, 1), new Vector2(0, 4), new Vector2(4, 0)));
		assertNull(MathUtil.intersectLines(new Vector2(0, 0), new Vector2(1, 1), new Vector2(0, 1), new Vector2(1, 2)));
		assertEquals(0.25f, MathUtil.inverseLerp(0, 40, 10), 0);
		assertEquals(45, MathUtil.get2DAngleOn2Points(new Vector2(1, 1), new Vector2(0, 0)), 1e-4f);
		for (int i = 0; i < 200; i++) {
			int r = MathUtil.randomRange(30, 100);
			assertTrue(r >= 30 && r < 100);
		}
		assertEquals(30, MathUtil.randomRange(30, 30));
	}
}
