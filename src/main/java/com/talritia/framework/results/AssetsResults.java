/*
 * Result type for asset loading that adds code 1 (manager already loading) and code 2 (nothing to
 * load) with their messages to the base STATUS_OK. The already-started message has no int code of
 * its own.
 */
package com.talritia.framework.results;

public class AssetsResults extends Results{
	
	public static final int STATUS_ASSETMANAGER_IN_LOADING = 1;
	public static final String STATUS_ASSETMANAGER_IN_LOADING_STR = "Assetmanager is currently loading other asserts, add asset before call startLoading";
	
	public static final int STATUS_NO_ASSETS_TO_LOAD = 2;
	public static final String STATUS_NO_ASSETS_TO_LOAD_STR = "No any assets to load";
	
	public static final String STATUS_ASSETMANAGER_ALREADY_STARTED = "Assetmanager is currently loading, cannot start again";
	
	public AssetsResults(int errorCode, String error) {
		this.errorCode = errorCode;
		this.error = error;
	}
}
