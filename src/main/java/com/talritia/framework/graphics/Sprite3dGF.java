/*
 * Extends a plain Sprite, kept outside the scene2d stage, with its own parent link, child list and
 * visibility flag. Stored coordinates are stage positions: setX and setY add the summed positions
 * of all ancestors and subtract the anchored share of the scaled size, while getX and getY return
 * the position relative to the parent. addChild attaches a sprite or label and shifts it by its
 * parent offset. paint draws this sprite and then its children recursively, skipping hidden
 * subtrees. Factories return null when the texture or atlas sprite is missing.
 */
package com.talritia.framework.graphics;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.talritia.framework.core.Scene;

import java.util.ArrayList;

public class Sprite3dGF extends Sprite {
	/**
	 * Null for a root sprite; only addChild sets it.
	 */
	private Sprite3dGF parent;
	private boolean visibility = true;
	private ArrayList<Object> children = new ArrayList<>();
	private Vector2 anchorPoint = new Vector2(0.5f, 0.5f);
	
	private Sprite3dGF(Texture texture) {
		super(texture);
	}
	
	private Sprite3dGF(Sprite sprite) {
		super(sprite);
	}
	
	public static Sprite3dGF create ( Scene scene, String textureFileName) {

		Texture texture = scene.loadTexture(textureFileName);

		if (texture != null) {
			return new Sprite3dGF(texture);
		} else {
			return null;
		}
	}
	
	
	public static Sprite3dGF create ( TextureAtlas atlas, String regionName) {
		Sprite3dGF result = null;
		// createSprite returns null for an unknown region name, and so does this method then.
		Sprite sprite = atlas.createSprite(regionName);
		if (sprite != null)
			result = new Sprite3dGF(sprite);
		return result;
	}
	
	public float getScaledWidth(){
		return super.getWidth() * super.getScaleX();
	}
	
	public float getScaledHeight(){
		return super.getHeight() * super.getScaleY();
	}
	
	public boolean isInside(Vector2 position){
		// Axis-aligned test against the stored stage coordinates and the scaled size. Unlike the
		// float overload, it ignores visibility.
		return position.x >= super.getX() &&
		position.x <= super.getX() + getScaledWidth() &&
		position.y >= super.getY() &&
		position.y <= super.getY() + getScaledHeight();
	}
	
	public boolean isInside(float touchX, float touchY){
		// A hidden sprite never reports a hit.
		if(!isVisible())
			return false;
		return touchX >= super.getX() &&
		touchX <= super.getX() + getScaledWidth() &&
		touchY >= super.getY() &&
		touchY <= super.getY() + getScaledHeight();
	}
	
	public float getHeightKeepRatio(float targetWidth){
		// Width over height, as in the 2D sprite: 200x100 with a targetWidth of 50 gives 25.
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
	
	public void setVisible(boolean visibility){
		this.visibility = visibility;
	}
	
	public boolean isVisible(){
		return visibility;
	}
	
	public void addChild(Sprite3dGF gf){
		if(children == null)
			children = new ArrayList<>();
		children.add(gf);
		// The parent must be set before updateChild, which reads it through getParentX and
		// getParentY. A child stored at x 5 under a parent at 100 ends at 105.
		gf.parent = this;
		gf.updateChild();
	}
	
	public void addChild(LabelGF gf){
		if(children == null)
			children = new ArrayList<>();
		children.add(gf);
		// updateChild here offsets by the label's own parentGF, which this method does not assign.
		gf.updateChild();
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
	public void setPosition(float x, float y) {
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

	@Override
	public float getX() {
		// Converts back to a parent-relative value: a stored 105 with the parent at 100 gives 5.
		return super.getX() - getParentX();
	}
	
	@Override
	public float getY() {
		return super.getY() - getParentY();
	}
	
	/**
	 * Adds the parent offset and recurses into children, turning positions set before addChild
	 * into stage positions; repeated calls accumulate offsets through the whole subtree.
	 */
	private void updateChild() {
		// Uses super.getX, the stored stage value, because the overridden getX would already have
		// subtracted the parent offset.
		super.setX(getParentX() + super.getX());
		super.setY(getParentY() + super.getY());
		if(children != null){
			for (Object child : children) {
				if(child instanceof Sprite3dGF)
					((Sprite3dGF)child).updateChild();
				if(child instanceof LabelGF)
					((LabelGF)child).updateChild();
			}
		}
	}

	
	protected float getParentX(){
		// The parent's relative x plus that parent's own offset, which recursively sums to the
		// parent's stored stage x.
		return parent != null ? parent.getX() + parent.getParentX() : 0;
	}
	
	protected float getParentY(){
		return parent != null ? parent.getY() + parent.getParentY() : 0;
	}
	
	public void paint(SpriteBatch spriteBatch){
		if(!isVisible())
			return;
		// Children are drawn after this sprite so they appear over it. Labels are drawn with a
		// parent alpha of 1.
		super.draw(spriteBatch);
		if(children != null){
			for (Object object : children) {
				if(object instanceof Sprite3dGF)
					((Sprite3dGF)object).paint(spriteBatch);
				if(object instanceof LabelGF)
					((LabelGF)object).draw(spriteBatch, 1.0f);
			}
		}
	}
}
