/*
 * Wraps a scene2d Image with the same anchored, parent-relative positioning as the label class,
 * and adds aspect-ratio sizing, click handling and attachment of child actors. Instances come from
 * a texture loaded through the scene or from an atlas region, and both factories return null when
 * the source is absent. addChild links each Sprite2dGF, LabelGF or TableGF it receives back to
 * this sprite through parentGF, so their positions and visibility follow it.
 */
package com.talritia.framework.graphics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talritia.framework.core.Scene;

import java.util.ArrayList;

public class Sprite2dGF extends Image {
	private Vector2 anchorPoint = new Vector2(0.5f, 0.5f);
	/**
	 * Holds only actors added while this sprite has no stage. Once the sprite is on a stage,
	 * addChild hands actors to the stage instead.
	 */
	private ArrayList<Actor> children = new ArrayList<>();
    protected Actor parentGF;
    
	private Sprite2dGF(Texture texture) {
		super(texture);
		this.setTouchable(Touchable.disabled);
	}

	private Sprite2dGF(TextureRegion textureRegion) {
		super(textureRegion);
		this.setTouchable(Touchable.disabled);
	}
	
	public static Sprite2dGF create ( Scene scene, String textureFileName) {
		Texture texture = scene.loadTexture(textureFileName);

		if (texture != null) {
			return new Sprite2dGF(texture);
		} else {
			return null;
		}
	}
	
	public static Sprite2dGF create ( TextureAtlas atlas, String regionName) {
		Sprite2dGF result = null;
		TextureRegion textureRegion = atlas.findRegion(regionName);
		if (textureRegion != null)
			result = new Sprite2dGF(textureRegion);
		return result;
	}
	
	public float getScaledWidth(){
		return this.getWidth() * super.getScaleX();
	}
	
	public float getScaledHeight(){
		return this.getHeight() * super.getScaleY();
	}
	
	public float getHeightKeepRatio(float targetWidth){
		// Ratio of width to height. For a 200x100 image and a targetWidth of 50 the ratio is 2 and
		// the result is 25. A zero height makes the ratio infinite.
		float initRatio = this.getWidth() / this.getHeight();
        return targetWidth / initRatio;
	}
	
	public float getWidthKeepRatio(float targetHeight){
		float initRatio = this.getWidth() / this.getHeight();
        return targetHeight * initRatio;
	}
	
	/**
	 * The argument becomes the width, and the height is derived from the current proportions.
	 */
	public void setHeightKeepRatio(float targetWidth){
		float newHeight = getHeightKeepRatio(targetWidth);
        this.setSize(targetWidth, newHeight);
	}
	
	public void setWidthKeepRatio(float targetHeight){
		float newWidth = getWidthKeepRatio(targetHeight);
        this.setSize(newWidth, targetHeight);
	}
	
	public void addChild(Actor actor){
		// On a stage, the actor is added to the stage root and not to the children list.
		if(this.getStage() != null ){
			this.getStage().addActor(actor);
		}else{
			if(children == null)
				children = new ArrayList<>();
			children.add(actor);
		}
		// parentGF is set whether or not a stage exists, so later setX and setY calls on the child
		// are offset by this sprite's position.
		if(actor instanceof Sprite2dGF)
			((Sprite2dGF)actor).parentGF = this;
		if(actor instanceof LabelGF)
			((LabelGF)actor).parentGF = this;
		if(actor instanceof TableGF)
			((TableGF)actor).parentGF = this;
	}
	
	
	public ArrayList<Actor> getChildren(){
		return children;
	}
	
	public void setOnClickListener(ClickListener listener) {
		// Touch must be enabled here because the constructors disable it.
		this.setTouchable(Touchable.enabled);
		this.addListener(listener);
	}
	
	@Override
    public boolean isVisible() {
    	// Recurses through parentGF, whose own override checks its parent in turn, so hiding any
    	// ancestor hides this sprite.
    	if(parentGF != null)
    		return parentGF.isVisible() && super.isVisible();
    	else
    		return super.isVisible();
    }
	
	@Override
	public void setX(float x) {
		super.setX ( getParentX() + (x - (getScaledWidth() * anchorPoint.x)) );
	}
	
	@Override
	public void setY(float y) {
		super.setY ( getParentY() + (y - (getScaledHeight() * anchorPoint.y)) );
	}
	
	@Override
	public void setPosition(float x, float y){
		// Routes both coordinates through the anchored, parent-offset setX and setY.
		setX(x);
		setY(y);
	}
	
	public void setPosition(Vector2 position){
		setX(position.x);
		setY(position.y);
	}
	
	public void setAcnhorPoint(Vector2 anchorPoint){
		this.anchorPoint = anchorPoint;
		// The same fractions are also passed as the origin, which Actor measures in local units
		// rather than as a share of the size.
		super.setOrigin(anchorPoint.x, anchorPoint.y);
	}
	
    public float getOriginalX(){
    	// Removes only the parent offset; the anchor shift stays in the result.
    	return super.getX() - getParentX();
    }
    
    public float getOriginalY(){
    	return super.getY() - getParentY();
    }
    
    
    public float getParentX(){
    	return parentGF != null ? parentGF.getX() : 0;
    }
    
    public float getParentY(){
    	return parentGF != null ? parentGF.getY() : 0;
    }
	

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Skips drawing when this sprite or any ancestor reached through parentGF is hidden.
		if(!isVisible())
			return;
		super.draw(batch, parentAlpha);
	}

}
