/*
 * Loads, caches and plays libGDX sound effects and music tracks through one shared instance.
 * Sounds and tracks are created from internal files on first use and kept in maps keyed by path,
 * so each path is loaded once. Only one music track is current at a time, and pause, resume, stop
 * and volume act on it. dispose frees everything loaded, and the maps are rebuilt on the next
 * call.
 */
package com.talritia.framework.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import java.util.HashMap;

public class SoundManager {
	private static SoundManager instance;
	private HashMap<String, Sound> sfx;
	private HashMap<String, Music> music;
	/**
	 * Set by playMusic; stop and dispose reset it to null, so resume does nothing until playMusic
	 * runs again.
	 */
	private Music currentMusic;
	
	public static SoundManager getInstance()
	{
		if(instance != null)
		{
			return instance;
		}
		instance = new SoundManager();
		return instance;
		
	}
	public void addSound(String soundpath)
	{
		if(sfx == null)
			sfx = new HashMap<>();
		if(sfx.containsKey(soundpath))
			return;
		Sound s = Gdx.audio.newSound(Gdx.files.internal(soundpath));
		sfx.put(soundpath, s);
	}
	public void addMusic(String path)
	{
		if(music == null)
			music = new HashMap<>();
		if(music.containsKey(path))
			return;
		Music m = Gdx.audio.newMusic(Gdx.files.internal(path));
		music.put(path, m);
	}
	/**
	 * Any current track is stopped first. A loop value of -1 makes the new track repeat, and any
	 * other value, such as 0 or 3, plays it once.
	 */
	public void playMusic(String path, int loop)
	{
		if(music == null)
			music = new HashMap<>();

		if(!music.containsKey(path)) {
			addMusic(path);
		}


		if(currentMusic != null) {
			currentMusic.stop();
		}
		currentMusic = music.get(path);
		currentMusic.play();
		if(loop == -1) {
			currentMusic.setLooping(true);
		} else {
			currentMusic.setLooping(false);
		}
	}

	public void setMusicVolume(float value) {
		if(currentMusic != null)
			currentMusic.setVolume(value);
	}
	
	public void playSfx(String sound)
	{
		if(sfx == null)
			sfx = new HashMap<>();
		if(!sfx.containsKey(sound)) {
			addSound(sound);
		}
		Sound s = sfx.get(sound);
		s.play();
	}
	
	
	public void stop() {
		if(currentMusic != null)
			currentMusic.stop();
		currentMusic = null;
	}
	public void pause() {
		if(currentMusic != null)
			currentMusic.pause();
	}
	public void resume() {
		if(currentMusic != null)
			currentMusic.play();
	}
	
	/**
	 * Frees every loaded sound and track, and forgets the current one.
	 */
	public void dispose()
	{
		if(sfx != null) {
			for(Sound s : sfx.values())
				s.dispose();
		}
		if(music != null) {
			for(Music m : music.values())
				m.dispose();
		}

		sfx = null;
		music = null;
		currentMusic = null;
	}
}
