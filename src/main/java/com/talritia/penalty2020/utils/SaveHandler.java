/*
 * Persists the tournament save and player settings in the libGDX preferences store named myprefs,
 * reopening it in each method. Setters flush at once so values survive a restart; getters fall
 * back to a default when a key is missing.
 */
package com.talritia.penalty2020.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.talritia.framework.utils.Save;

public class SaveHandler {

	private static SaveHandler instance;

	public static SaveHandler getInstance(){

		if(instance != null) {
			return instance;
		}
		instance = new SaveHandler();

		return instance;
	}

	public void saveGame(Save s) {

		Preferences data = Gdx.app.getPreferences("myprefs");

		// Writes seven rounds_ keys, so s.data needs at least seven entries; loadGame reads and
		// resetTournament removes the same keys.
		data.putString("team", s.id);
		for(int i=0; i<7; i++){
			data.putString("rounds_" + i, s.data[i]);
		}
		data.putInteger("playerstage", s.currentStage);
		data.flush();
	}

	public Save loadGame() {

		Preferences data = Gdx.app.getPreferences("myprefs");
		// No team key means no saved tournament, matching checkNewGame.
		if(!data.contains("team")){
			return null;
		}

		Save r = new Save();

		r.id = data.getString("team");
		r.data = new String[7];
		for(int i=0; i<7; i++){
			r.data[i] = data.getString("rounds_" + i);
		}
		r.currentStage = data.getInteger("playerstage");

		return r;
	}

	public boolean isFirstPlay(){

		// Returns true on the first call and stores 0, so every later call returns false; the
		// check itself consumes the first-play state.
		boolean result = true;

		Preferences data = Gdx.app.getPreferences("myprefs");

		if(data.contains("isFirstPlay")){
			result = data.getInteger("isFirstPlay", 1) == 1;
		}
		if(result){
			data.putInteger("isFirstPlay", 0);
			data.flush();
		}

		return result;
	}

	public boolean hasWonCup(){

		Preferences data = Gdx.app.getPreferences("myprefs");

		if(data.contains("hasWonCup")){
			return data.getInteger("hasWonCup") == 1;
		}

		return false;
	}

	public void setWonCup(){

		Preferences data = Gdx.app.getPreferences("myprefs");

		data.putInteger("hasWonCup", 1);
		data.flush();
	}

	public boolean isLocked(String id){

		Preferences data = Gdx.app.getPreferences("myprefs");

		// A team counts as locked until setUnLocked stores 1 for that id.
		if(!data.contains("team_locked_" + id)){
			return true;
		}

		return data.getInteger("team_locked_" + id) == 0;
	}

	public boolean hasSound(){

		Preferences data = Gdx.app.getPreferences("myprefs");

		// Sound and music default to on when never set.
		if(!data.contains("Sound")){
			return true;
		}

		return data.getInteger("Sound") == 1;
	}

	public boolean hasMusic(){

		Preferences data = Gdx.app.getPreferences("myprefs");

		if(!data.contains("Music")){
			return true;
		}

		return data.getInteger("Music") == 1;
	}

	public boolean hasSeenPrivacy(){

		Preferences data = Gdx.app.getPreferences("myprefs");

		if(data.contains("Privacy")){
			return data.getInteger("Privacy") == 1;
		}

		return false;
	}

	public void setSeenPrivacy(boolean b){

		Preferences data = Gdx.app.getPreferences("myprefs");
		data.putInteger("Privacy", b ? 1 : 0);
		data.flush();
	}

	public void setSound(boolean b){

		Preferences data = Gdx.app.getPreferences("myprefs");
		data.putInteger("Sound", b ? 1 : 0);
		data.flush();
	}

	public void setMusic(boolean b){

		Preferences data = Gdx.app.getPreferences("myprefs");
		data.putInteger("Music", b ? 1 : 0);
		data.flush();
	}

	public void setUnLocked(String id){

		Preferences data = Gdx.app.getPreferences("myprefs");
		data.putInteger("team_locked_" + id, 1);
		data.flush();
	}

	public void resetTournament(){

		Preferences data = Gdx.app.getPreferences("myprefs");
		// Removes only the tournament keys; settings, unlocks and the cup flag stay.
		data.remove("team");
		for(int i=0; i<7; i++){
			data.remove("rounds_" + i);
		}
		data.remove("playerstage");
		data.flush();
	}

	public boolean checkNewGame() {

		Preferences data = Gdx.app.getPreferences("myprefs");
		// True when no team is stored, e.g. right after resetTournament.
		return !data.contains("team");
	}
}
