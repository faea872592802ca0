/*
 * Wraps a scene2d Label so that the point passed to setX and setY is the anchor point, shifted by
 * the position of an optional parent actor. The container classes in this package assign parentGF,
 * and visibility and drawing follow that parent's visibility. Labels come only from the static
 * create methods and start non-touchable.
 */
package com.talritia.framework.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class LabelGF extends Label {
	/**
	 * Fraction of the scaled size that setX and setY subtract. The default (0.5, 0.5) makes the
	 * given point the label's centre.
	 */
	private Vector2 anchorPoint = new Vector2(0.5f, 0.5f);
    protected Actor parentGF;
    
    
	private LabelGF(String text, LabelStyle labelStyle) {
		super(text, labelStyle);
		this.setTouchable(Touchable.disabled);
	}

	public static LabelGF create ( String text, BitmapFont bitmapFont, Color color) {

		LabelStyle labelStyle = new LabelStyle(bitmapFont, color);
		return new LabelGF(text, labelStyle);
	}
	
	
	public static LabelGF create ( String text, LabelStyle labelStyle) {
		return new LabelGF(text, labelStyle);
	}
	
	
	public float getScaledWidth(){
		return this.getWidth() * super.getScaleX();
	}
	
	public float getScaledHeight(){
		return this.getHeight() * super.getScaleY();
	}
	
	@Override
	public void setX(float x) {
		// Example: with the parent at x 100, width 40, scale 2 and anchor 0.5, setX(50) stores 100
		// + (50 - 80 * 0.5) = 110.
		super.setX ( getParentX() + (x - (getScaledWidth() * anchorPoint.x)) );
	}
	
	@Override
	public void setY(float y) {
		super.setY ( getParentY() + (y - (getScaledHeight() * anchorPoint.y)) );
	}
	
	/**
	 * The anchor only affects later setX/setY calls.
	 */
	public void setAcnhorPoint(Vector2 anchorPoint){
		this.anchorPoint = anchorPoint;
	}
	
    public float getOriginalX(){
    	// Subtracts only the parent offset, so after the example above this returns 10, not the 50
    	// passed to setX.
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
    public boolean isVisible() {
    	// Each ancestor that overrides isVisible checks its own parent in turn, so hiding any of
    	// them hides this label.
    	if(parentGF != null)
    		return parentGF.isVisible() && super.isVisible();
    	else
    		return super.isVisible();
    }
    
    /**
     * Adds the parent position to the stored position without re-applying the anchor, so calling
     * it twice adds the offset twice.
     */
    protected void updateChild(){
    	super.setX(getParentX() + super.getX());
    	super.setY(getParentY() + super.getY());
    }
    
    @Override
	public void draw(Batch batch, float parentAlpha) {
		// Drawing is skipped when this label or an ancestor is hidden, including when another
		// class calls draw directly.
		if(!isVisible())
			return;
		super.draw(batch, parentAlpha);
	}
}
