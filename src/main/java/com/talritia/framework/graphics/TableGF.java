/*
 * Wraps a scene2d Table with the same anchored, parent-relative positioning, visibility chaining
 * and aspect-ratio sizing as the sprite and label classes. Tables start empty from create, and the
 * constructor leaves touchability as Table sets it. addChild adds an actor as a group child and,
 * for Sprite2dGF and LabelGF, points its parentGF at this table.
 */
package com.talritia.framework.graphics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class TableGF extends Table {
	private Vector2 anchorPoint = new Vector2(0.5f, 0.5f);
    protected Actor parentGF;
	
	private TableGF() {
		super();
	}

	public static TableGF create ( ) {
		return new TableGF();
	}
	
	
	public float getScaledWidth(){
		return this.getWidth() * super.getScaleX();
	}
	
	public float getScaledHeight(){
		return this.getHeight() * super.getScaleY();
	}

	public float getHeightKeepRatio(float targetWidth){
		float initRatio = this.getWidth() / this.getHeight();
        return targetWidth / initRatio;
	}
	
	public float getWidthKeepRatio(float targetHeight){
		float initRatio = this.getWidth() / this.getHeight();
        return targetHeight * initRatio;
	}
	
	public void setHeightKeepRatio(float targetWidth){
		float newHeight = getHeightKeepRatio(targetWidth);
        this.setSize(targetWidth, newHeight);
	}
	
	public void setWidthKeepRatio(float targetHeight){
		float newWidth = getWidthKeepRatio(targetHeight);
        this.setSize(newWidth, targetHeight);
	}
	
	public void addChild(Actor actor){
		// Uses addActor rather than add, so no layout cell is created for the actor.
		this.addActor(actor);
		if(actor instanceof Sprite2dGF)
			((Sprite2dGF)actor).parentGF = this;
		if(actor instanceof LabelGF)
			((LabelGF)actor).parentGF = this;
	}
	
	public void setOnClickListener(ClickListener listener) {
		// Touch is enabled explicitly before the listener is attached.
		this.setTouchable(Touchable.enabled);
		this.addListener(listener);
	}
	
	@Override
    public boolean isVisible() {
    	if(parentGF != null)
    		return parentGF.isVisible() && super.isVisible();
    	else
    		return super.isVisible();
    }
	
	@Override
	public void setX(float x) {
		// With no parentGF the offset is 0: a 300-wide table at scale 1 and anchor 0.5 given
		// setX(400) stores 250.
		super.setX ( getParentX() + (x - (getScaledWidth() * anchorPoint.x)) );
	}
	
	@Override
	public void setY(float y) {
		super.setY ( getParentY() + (y - (getScaledHeight() * anchorPoint.y)) );
	}
	
	@Override
	public void setPosition(float x, float y){
		// Routes both coordinates through the anchored setX and setY.
		setX(x);
		setY(y);
	}
	
	public void setPosition(Vector2 position){
		setX(position.x);
		setY(position.y);
	}
	
	public void setAcnhorPoint(Vector2 anchorPoint){
		this.anchorPoint = anchorPoint;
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
		// Stops the table, and through super.draw its children, when this table or any ancestor
		// reached through parentGF is hidden.
		if(!isVisible())
			return;
		super.draw(batch, parentAlpha);
	}
}
