/*
 * Queues model and texture-atlas paths, hands them to the shared AssetManager from Utils, and
 * polls it until loading ends. Callers queue paths with the add methods, call startLoading, then
 * call updateAssetManagerLoad repeatedly until it reports completion through the listeners and the
 * callback. The first load also brings in the locale bundle and passes it to LocaleManager. While
 * a load runs, queuing and starting again return a status, and the getters return null. Atlases
 * and models fetched after loading are cached by path.
 */
package com.talritia.framework.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.utils.I18NBundle;
import com.talritia.framework.listeners.onAssetsListLoaded;
import com.talritia.framework.listeners.onLoadingAssets;
import com.talritia.framework.results.AssetsResults;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetLoader {
	private static AssetLoader instance;
	/**
	 * True from a successful startLoading until updateAssetManagerLoad sees the AssetManager
	 * finish; dispose also resets it.
	 */
	private boolean isLoading = false;
	private ArrayList<String> loadingModels;
	private ArrayList<String> loadingTexture;
	private ArrayList<onLoadingAssets> loadingListeners;
	private HashMap<String, Model> assetModels;
	private HashMap<String, TextureAtlas> assetTextures;
	/**
	 * Stays true until the first completed load installs the locale bundle; dispose sets it back,
	 * so the bundle is loaded again.
	 */
	private boolean loadLocale = true;
	
	public static AssetLoader getInstance()
	{
		if(instance != null)
			return instance;
		instance = new AssetLoader();
		return instance;
	}
	
	public AssetsResults addLoadingTexture(String atlas) {
		// While a load runs, adding returns STATUS_ASSETMANAGER_IN_LOADING and the asset is not
		// queued; queue everything before startLoading.
		if(isLoading) return new AssetsResults(AssetsResults.STATUS_ASSETMANAGER_IN_LOADING, AssetsResults.STATUS_ASSETMANAGER_IN_LOADING_STR);
		
		if(loadingTexture == null) {
			loadingTexture = new ArrayList<>();
		}
		// Duplicate paths are ignored, so queuing the same atlas twice loads it once.
		if(!loadingTexture.contains(atlas)) {
			loadingTexture.add(atlas);
		}
		return new AssetsResults(AssetsResults.STATUS_OK, AssetsResults.STATUS_OK_STR);
	}
	
	public AssetsResults addLoadingModel(String model)
	{ 
		if(isLoading) return new AssetsResults(AssetsResults.STATUS_ASSETMANAGER_IN_LOADING, AssetsResults.STATUS_ASSETMANAGER_IN_LOADING_STR);
		
		if(loadingModels == null) {
			loadingModels = new ArrayList<>();
		}
		if(!loadingModels.contains(model)) {
			loadingModels.add(model);
		}
		return new AssetsResults(AssetsResults.STATUS_OK, AssetsResults.STATUS_OK_STR);
		
	}
	public AssetsResults addLoadingModels(ArrayList<String> models)
	{ 
		
		if(isLoading) return new AssetsResults(AssetsResults.STATUS_ASSETMANAGER_IN_LOADING, AssetsResults.STATUS_ASSETMANAGER_IN_LOADING_STR);
		if(loadingModels == null) {
			loadingModels = new ArrayList<>();
		}
		for(String model : models) {
			if(!loadingModels.contains(model)) {
				loadingModels.add(model);
			}
		}
		return new AssetsResults(AssetsResults.STATUS_OK, AssetsResults.STATUS_OK_STR);
	}
	
	public AssetsResults startLoading() {
		if(isLoading) return new AssetsResults(AssetsResults.STATUS_ASSETMANAGER_IN_LOADING, AssetsResults.STATUS_ASSETMANAGER_ALREADY_STARTED);
		// STATUS_NO_ASSETS_TO_LOAD only when there is nothing at all to load; the locale bundle
		// counts, so the first call always loads something.
		if(!loadLocale && (loadingModels == null || loadingModels.isEmpty()) && (loadingTexture == null || loadingTexture.isEmpty())) {
			return new AssetsResults(AssetsResults.STATUS_NO_ASSETS_TO_LOAD, AssetsResults.STATUS_NO_ASSETS_TO_LOAD_STR);
		}
		isLoading = true;
		final AssetManager am = Utils.getInstance().getAssetManager();
		
		if(loadingModels != null) {
			for(String o : loadingModels) {
				am.load(o, Model.class);
			}
		}
		if(loadingTexture != null) {
			for(String o : loadingTexture) {
				am.load(o, TextureAtlas.class);
			}
		}
		if(loadLocale) {
			am.load("locale/locale", I18NBundle.class);
		}
		// This listener replaces any earlier one on the AssetManager and passes each failed asset
		// and its error to every registered listener.
		am.setErrorListener(new AssetErrorListener() {

			@Override
			public void error(AssetDescriptor asset, Throwable throwable) {
				if(loadingListeners != null) {
					for(onLoadingAssets l : loadingListeners) {
						l.onLoadingAssetsFailed(asset, throwable);
					}
				}
			}
		});
		// The queues are emptied once handed to the AssetManager, so the next startLoading sends
		// only paths queued after this call.
		if(loadingModels != null) loadingModels.clear();
		if(loadingTexture != null) loadingTexture.clear();
		
		return new AssetsResults(AssetsResults.STATUS_OK, AssetsResults.STATUS_OK_STR);
	}
	
	public void addOnLoadingListener(onLoadingAssets listener) {
		if(loadingListeners == null) {
			loadingListeners = new ArrayList<>();
		}
		if(loadingListeners.contains(listener)) return;
		loadingListeners.add(listener);
	}
	
	public boolean isLoading() {
		return isLoading;
	}
	
	public void updateAssetManagerLoad(int millis, onAssetsListLoaded callback) {
		if(isLoading) {
			// update returns true once every queued asset is loaded. Until then each call lets the
			// AssetManager work for about millis milliseconds and returns with no other effect.
			if(Utils.getInstance().getAssetManager().update(millis)) {
				isLoading = false;
				if(loadLocale) {
					loadLocale = false;
					LocaleManager.getInstance().setBundle(Utils.getInstance().getAssetManager().get("locale/locale", I18NBundle.class));
				}
				
				if(loadingListeners != null) {
					AssetsResults r = new AssetsResults(AssetsResults.STATUS_OK, AssetsResults.STATUS_OK_STR);
					for(onLoadingAssets l : loadingListeners) {
						l.onLoadingAssetsDone(r);
					}
					// Listeners are notified once and then dropped, so they must be added again
					// for the next load.
					loadingListeners.clear();
				}
				if(callback!=null) {
					callback.onAssetsLoaded();
				}
			}
		}
	}
	
	public TextureAtlas getAtlas(String path) {
		if(isLoading) return null;
		if(assetTextures == null) assetTextures = new HashMap<>();
		if(assetTextures.containsKey(path)) {
			return assetTextures.get(path);
		}
		// Any failure, such as a path that was never loaded, is caught and gives null; a
		// successful lookup is cached for later calls.
		try {
			TextureAtlas ta = Utils.getInstance().getAssetManager().get(path, TextureAtlas.class);
			if(ta == null) return null;
			assetTextures.put(path, ta);
			return ta;
		} catch(Throwable e) {
			return null;
		}
		
	}
	
	/**
	 * Each call wraps the same cached Model in a new ModelInstance, so instances can be posed
	 * independently. Unlike getAtlas, a lookup error is not caught here.
	 */
	public ModelInstance getInstance(String path) {
		if(isLoading) return null;
		if(assetModels == null) assetModels = new HashMap<>();
		if(assetModels.containsKey(path)) {
			return new ModelInstance(assetModels.get(path));
		}
		Model m = Utils.getInstance().getAssetManager().get(path, Model.class);
		assetModels.put(path, m);
		return new ModelInstance(m);
	}
	
	public void dispose() {
		// Utils.clear disposes the AssetManager and resets the Utils singleton, so the next
		// getAssetManager builds a fresh manager.
		Utils.getInstance().clear();
		if(assetTextures != null) {
			for(TextureAtlas t : assetTextures.values()) {
				t.dispose();
			}
		}
		isLoading = false;
		loadLocale = true;
		if(assetModels != null)
			assetModels.clear();
		assetModels = null;
		if(assetTextures != null)
			assetTextures.clear();
		assetTextures = null;
		if(loadingModels != null)
			loadingModels.clear();
		if(loadingTexture != null)
			loadingTexture.clear();
		
		// Clearing the singleton makes the next getInstance return a new, empty loader.
		instance = null;
	}
	
}
