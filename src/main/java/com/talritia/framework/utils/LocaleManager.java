/*
 * Holds the loaded translation bundle and looks up strings in it for the rest of the game.
 */
package com.talritia.framework.utils;

import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class LocaleManager {
	private static LocaleManager instance;
	private I18NBundle bundle;
	
	public static LocaleManager getInstance()
	{
		if(instance != null)
		{
			return instance;
		}
		instance = new LocaleManager();
		return instance;
		
	}
	public void setBundle(I18NBundle bundle) {
		this.bundle = bundle;
	}
	public String getLocale(String id) {
		// Before a bundle is set, the key itself is returned, so text shows raw ids instead of
		// failing.
		if(bundle == null) return id;
		return bundle.get(id);
	}
	
	public Locale getLang() {
		if(bundle==null)  return null;
		return bundle.getLocale();
	}
	
}
