package com.talritia.framework.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;

import java.util.HashMap;

/**
 * Builds bitmap fonts from TrueType files, one per file and pixel size, and keeps them until
 * dispose.
 */
public class FontFactorUtil {
	/**
	 * Created on the first call and kept for the life of the process; dispose() empties the cache
	 * but keeps this instance.
	 */
	private static FontFactorUtil instance;
	private HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	public static FontFactorUtil getInstance()
	{
		if(instance != null)
		{
			return instance;
		}
		instance = new FontFactorUtil();
		return instance;
	}

	public BitmapFont getFont(String path, int size) {
		// Path and size together make the key, so one file at two sizes gives two separate fonts.
		String key = path + ":" + size;
		BitmapFont font = fonts.get(key);
		if(font == null)
		{
			FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(path));
			FreeTypeFontParameter parameter = new FreeTypeFontParameter();
			parameter.size = size;
			font = generator.generateFont(parameter);
			// The generator is only needed to make the font, so it is freed at once; only the font
			// is kept.
			generator.dispose();
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * Frees every font made so far; a later getFont builds its font again.
	 */
	public void dispose() {
		for(BitmapFont font : fonts.values())
		{
			font.dispose();
		}
		fonts.clear();
	}
}
