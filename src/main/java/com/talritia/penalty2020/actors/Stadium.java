/*
 * Loads the stadium model into a scene and, once loading finishes, scales it, turns on
 * alpha-tested blending for a fixed set of its mesh parts, and puts a crowd texture in place. In
 * training mode one of those parts is made fully transparent. The constructor registers the actor
 * and starts loading. prepareStadium then runs from the loaded callback, so sit and hasScored,
 * which swap the crowd texture, only work after getModel has a loaded instance.
 */
package com.talritia.penalty2020.actors;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Vector3;
import com.talritia.framework.actors.BaseActor;
import com.talritia.framework.core.Scene;
import com.talritia.framework.results.AssetsResults;

public class Stadium extends BaseActor{

	/**
	 * Read only in prepareStadium; when true, the first part of node 3 ends up with zero opacity.
	 */
	private boolean isTraining;
	/**
	 * Used both to register this actor and to load the crowd textures in sit and hasScored.
	 */
	private Scene currentScene;

	/**
	 * The actor joins the scene before its model exists; the model arrives later through
	 * onActorLoaded.
	 */
	public Stadium(Scene scene, String path, boolean isTraining) {
		this.isTraining  = isTraining;
		this.currentScene = scene;
		currentScene.addActor(this);
		loadModel(path);
	}

	@Override
	public void onActorLoaded(AssetsResults results, BaseActor parent) {
		// The super call runs first so that getModel returns the loaded instance before
		// prepareStadium reads its nodes.
		super.onActorLoaded(results, parent);
		prepareStadium();
	}

	@Override
	public void onLoadingFailed(AssetDescriptor asset, Throwable throwable) {
		super.onLoadingFailed(asset, throwable);
	}

	/**
	 * Nodes 0, 1 and 3 to 8 are indexed directly, so the model must have at least nine nodes, each
	 * with a part 0, or get throws.
	 */
	private void prepareStadium() {
		ModelInstance instance = getModel();
		// The same factor on all three axes, so the model keeps its proportions.
		setScale(new Vector3(.0253f, .0253f, .0253f));

		// The ONE / ONE_MINUS_SRC_ALPHA pair blends as for premultiplied alpha, and the 0.5 alpha
		// test drops texels below half alpha; the same pair of attributes repeats for every listed
		// node.
		instance.nodes.get(0).parts.get(0).material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
		instance.nodes.get(0).parts.get(0).material.set(new FloatAttribute(FloatAttribute.AlphaTest, .5f));
		instance.nodes.get(1).parts.get(0).material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
		instance.nodes.get(1).parts.get(0).material.set(new FloatAttribute(FloatAttribute.AlphaTest, .5f));
		instance.nodes.get(3).parts.get(0).material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
		instance.nodes.get(3).parts.get(0).material.set(new FloatAttribute(FloatAttribute.AlphaTest, .5f));
		instance.nodes.get(4).parts.get(0).material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
		instance.nodes.get(4).parts.get(0).material.set(new FloatAttribute(FloatAttribute.AlphaTest, .5f));
		instance.nodes.get(5).parts.get(0).material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
		instance.nodes.get(5).parts.get(0).material.set(new FloatAttribute(FloatAttribute.AlphaTest, .5f));
		instance.nodes.get(6).parts.get(0).material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
		instance.nodes.get(6).parts.get(0).material.set(new FloatAttribute(FloatAttribute.AlphaTest, .5f));
		instance.nodes.get(7).parts.get(0).material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
		instance.nodes.get(7).parts.get(0).material.set(new FloatAttribute(FloatAttribute.AlphaTest, .5f));
		instance.nodes.get(8).parts.get(0).material.set(new BlendingAttribute(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA, 1f));
		instance.nodes.get(8).parts.get(0).material.set(new FloatAttribute(FloatAttribute.AlphaTest, .5f));

		// material.set replaces an attribute of the same type, so this blending attribute
		// overrides the one node 3 got above, and opacity 0 makes that part invisible.
		if (isTraining) {
			BlendingAttribute ba = new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA); // transparency
			ba.opacity = 0f;
			instance.nodes.get(3).parts.get(0).material.set(ba);
		}
		// Puts the seated crowd texture in place at load time, before the transforms are
		// recalculated after the scale change.
		sit();
		instance.calculateTransforms();
	}

	/**
	 * Loads the texture through the scene and writes it into every diffuse texture attribute of
	 * node 3, part 0. Repeat wrapping lets UVs outside 0..1 tile it.
	 */
	public void hasScored() {
		Texture texture = currentScene.loadTexture("stadium/follau05.png");
		for (Attribute a : getModel().nodes.get(3).parts.get(0).material) {
			if (a.type == TextureAttribute.Diffuse) {
				((TextureAttribute)a).textureDescription.set(texture, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.Repeat, TextureWrap.Repeat);
			}
		}
	}
	
	/**
	 * Unlike hasScored, this looks the material up by its id rather than by node index, and sets
	 * its diffuse textures to the seated image.
	 */
	public void sit() {
		Texture texture = currentScene.loadTexture("stadium/follau05_seduti.png");
		for (Attribute a : getModel().getMaterial("Material__108_Folla_naSub15")) {
			if (a.type == TextureAttribute.Diffuse) {
				((TextureAttribute)a).textureDescription.set(texture, TextureFilter.Linear, TextureFilter.Linear, TextureWrap.Repeat, TextureWrap.Repeat);
			}
		}
	}

}
