// Stand-in for the maker's engine sound system (com.welronix.system.Sound). There is no audio device here, so it plays
// nothing, but it keeps the real state: named sounds, a sound counts as playing briefly after play(), the music track
// and whether it plays, and the sound and vibrate switches (kept in the shared Preferences).
package com.welronix.system;

import java.util.HashMap;
import java.util.Vector;

public class Sound {
	private static final long PLAY_NANOS = 250_000_000L;
	private static final HashMap<String, Sound> sounds = new HashMap<>();
	private static String music;
	private static boolean musicPlaying;

	private final String name;
	private long playingUntil;

	private Sound(String name) {
		this.name = name;
	}

	public static synchronized Sound getSoundNamed(String fileName) {
		Sound s = sounds.get(fileName);
		if (s == null) {
			s = new Sound(fileName);
			sounds.put(fileName, s);
		}
		return s;
	}

	public void play() {
		if (getSoundsEnabled()) {
			synchronized (Sound.class) {
				playingUntil = System.nanoTime() + PLAY_NANOS;
			}
		}
	}

	public void load() {
		// nothing to decode
	}

	@Override
	public String toString() {
		return name;
	}

	public static synchronized Vector<Sound> getPlayingSounds() {
		Vector<Sound> playing = new Vector<>();
		boolean enabled = getSoundsEnabled();
		if (music != null && musicPlaying && enabled) {
			playing.add(getSoundNamed(music));
		}
		long now = System.nanoTime();
		for (Sound s : sounds.values()) {
			if (s.playingUntil - now > 0 && !playing.contains(s)) {
				playing.add(s);
			}
		}
		return playing;
	}

	// Selects the looping background track; playMusic/pauseMusic start and stop it.
	public static synchronized void setMusic(String fileName) {
		music = fileName;
	}

	// Internal hooks for JellyflopApplication.playBackgroundMusic / pauseBackgroundMusic.
	public static synchronized void playMusic() {
		musicPlaying = true;
	}

	public static synchronized void pauseMusic() {
		musicPlaying = false;
	}

	public static boolean getSoundsEnabled() {
		return Preferences.getSharedPreferences().getBoolean("soundsEnabled", true);
	}

	public static void setSoundsEnabled(boolean on) {
		Preferences.getSharedPreferences().set("soundsEnabled", on);
	}

	public static void setVibrateEnabled(boolean on) {
		Preferences.getSharedPreferences().set("vibrateEnabled", on);
	}
}
