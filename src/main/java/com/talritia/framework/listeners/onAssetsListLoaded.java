/*
 * Single callback fired once a list of assets has loaded.
 */
package com.talritia.framework.listeners;

public interface onAssetsListLoaded {
	public void onAssetsLoaded();
}
