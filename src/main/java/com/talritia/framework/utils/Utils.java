/*
 * Shared singleton that owns a lazily created AssetManager, finds model nodes by id, and keeps a
 * user-gesture flag in the talritia-engine preferences. clear disposes the manager and drops the
 * singleton, so later calls start over with a new instance.
 */
package com.talritia.framework.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;

public class Utils {
private static Utils instance;
	
	public static Utils getInstance()
	{
		if(instance != null)
		{
			return instance;
		}
		instance = new Utils();
		return instance;
		
	}
	
	public Node findNode(Model model, String nodeName)    
	{
	    // Searches each top-level node in order and returns the first node whose id matches, or
	    // null.
	    for (Node nd : model.nodes)
	    {
	        Node closestNode = recursiveNodeSearch(nd, nodeName);

	        if (closestNode != null)
	            return closestNode;
	    }
	    return null;
	}
	
	public boolean wasUserGesture() {
		Preferences pr = Gdx.app.getPreferences("talritia-engine");
		// Returns true when no value has been stored yet, and otherwise only when the stored value
		// is 1.
		return !pr.contains("userGesture") || pr.getInteger("userGesture") == 1;
	}
	
	public void setUserGesture(boolean value) {
		Preferences pr = Gdx.app.getPreferences("talritia-engine");
		pr.putInteger("userGesture", value ? 1 : 0);
		// flush writes the value to storage right away.
		pr.flush();
	}
	
	public void clear() {
		if(assetManager != null)
        	assetManager.dispose();
		assetManager = null;
		instance = null;
	}

	public Node findNode(ModelInstance model, String nodeName)    
	{
	    for (Node nd : model.nodes)
	    {
	        Node closestNode = recursiveNodeSearch(nd, nodeName);

	        if (closestNode != null)
	            return closestNode;
	    }
	    return null;
	}

	private AssetManager assetManager;
	private Node recursiveNodeSearch(Node modelNodes, String nodeName)
	{
	    // Depth-first search: the node itself, then each child in order, going down into children
	    // that have their own children before moving on to the next sibling.
	    if(modelNodes != null && modelNodes.id.equals(nodeName))
	    {
	        return modelNodes;
	    }
	    
	    Node foundNode = null;
	
	    for (Node nd : modelNodes.getChildren())
	    {
	        if (nd.id.equals(nodeName))
	            return nd;

	        if (nd.getChildCount() > 0)
	            foundNode = recursiveNodeSearch(nd, nodeName);

	        if (foundNode != null)
	            return foundNode;
	    }

	    return null;
	}
	
	public AssetManager getAssetManager() {
    	if(assetManager == null) {
    		assetManager = new AssetManager();
    	}
    	
    	return assetManager;
    }
	
	
}
