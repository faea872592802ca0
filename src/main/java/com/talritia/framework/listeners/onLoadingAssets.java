/*
 * Callbacks ending an asset load: results on success, or the failing descriptor and error.
 */
package com.talritia.framework.listeners;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.talritia.framework.results.AssetsResults;

public interface onLoadingAssets {
	public void onLoadingAssetsDone(AssetsResults res);
	public void onLoadingAssetsFailed(AssetDescriptor desc, Throwable throwable);
}
