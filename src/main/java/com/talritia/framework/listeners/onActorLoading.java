/*
 * Callbacks for loading one actor: results and actor on success, or the failing asset descriptor
 * and error.
 */
package com.talritia.framework.listeners;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.results.AssetsResults;

public interface onActorLoading {
	public void onActorLoaded(AssetsResults results, BaseActor actor);
	public void onLoadingFailed(AssetDescriptor desc, Throwable throwable);
}
