/*
 * Provides a shared font lookup, parses bracket position data from position.txt into Round
 * objects, and computes a UI scale factor from the screen aspect ratio.
 */
package com.talritia.penalty2020.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.talritia.framework.utils.FontFactorUtil;
import com.talritia.penalty2020.items.Round;

import java.util.ArrayList;

public class Utils {
	private static Utils instance;

	public static Utils getInstance(){

		if(instance != null) {
			return instance;
		}
		instance = new Utils();

		return instance;
	}

	public BitmapFont getFont(int size){

		return FontFactorUtil.getInstance().getFont("font/Oswald-Demi-BoldItalic.ttf", size);
	}
	
	public ArrayList<Round> loadListPos(){

		FileHandle f = Gdx.files.internal("position.txt");
		ArrayList<Round> rounds = new ArrayList<Round>();

		if(f == null){
			return rounds;
		}

		String[] str = f.readString().split("\n");
		for(int i=0; i<str.length; i++){

			// Each line is id, x, y, count, then count x/y pairs; e.g. 3,10,20,2,1,2,5,6 gives
			// Round(3, (10,20), [(1,2),(5,6)]). Count is made absolute, zero leaves the array
			// null, and a non-numeric field throws NumberFormatException.
			String[] strs = str[i].trim().split(",");
			Vector2 v1 = new Vector2(Integer.parseInt(strs[1]),Integer.parseInt(strs[2]));
			int c = Math.abs(Integer.parseInt(strs[3]));
			Vector2[] allr = null;

			if(c > 0){
				allr = new Vector2[c];
				for(int j=0; j<c*2; j+=2){
					allr[j/2] = new Vector2(Integer.parseInt(strs[4 + j]),Integer.parseInt(strs[5 + j]));
				}
			}

			rounds.add(new Round(Integer.parseInt(strs[0]), v1, allr));
		}
		
		return rounds;
	}

	public float getScaler(){

		System.out.println("CAZZO " + Const.PORTRAIT_WIDTH/Const.PORTRAIT_HEIGHT + " " + (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight());

		float f1,f2;
		if(Gdx.graphics.getWidth() > Gdx.graphics.getHeight()){
			//landscape
			f1 = Const.LANDSCAPE_WIDTH/Const.LANDSCAPE_HEIGHT;

			f2 = (float)Gdx.graphics.getWidth()/(float)Gdx.graphics.getHeight();
		}
		else{
			f1 = (float)Gdx.graphics.getWidth()/(float)Gdx.graphics.getHeight();
			f2 = Const.PORTRAIT_WIDTH/Const.PORTRAIT_HEIGHT;
		}

		// The constant ratios use int division, so landscape f1 = 1680/1050 = 1 and portrait f2 =
		// 1080/1920 = 0; a 1920x1080 screen gives 0.5 + (1 - 1.778)/10 ≈ 0.42, a 1080x1920 one ≈
		// 0.56.
		return 0.5f+(f1-f2)/10f;
	}
}
