/*
 * Loads nine short sounds from raw resources into one SoundPool when the single shared instance is
 * first built, and plays them on demand through one public method per sound. Each of those methods
 * hands its stored pool id to play, which first asks PreferencesController whether sound is
 * enabled and then scales the volume to the music stream's current level. Later getInstance calls
 * only replace the stored application Context, which play uses to reach the preferences.
 */
package com.braroria.convertr.controller;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.braroria.convertr.R;

public class AudioController {

	// the Singleton instance.
	private static AudioController instance = null;
	/**
	 * Replaced on every getInstance call; play passes it to PreferencesController.getInstance.
	 */
	private Context ctx;

	// the AudioManager, for getting the device's sound values.
	private AudioManager audioManager;
	/**
	 * Created once in the constructor; every sound id field below refers to a sound inside this
	 * pool.
	 */
	private SoundPool soundPool;

	// the sound ids, loaded from raw resources
	private int btn_all_fave;
	private int btn_clr;
	private int btn_del;
	private int btn_keypad;
	private int favorite;
	private int input_area;
	private int selector;
	private int whoosh_close;
	private int whoosh_open;

	/**
	 * This class should only be obtained through calling getInstance(Context). It holds the given Context's
	 * application Context, so no Activity is kept alive by it.
	 * 
	 * @param ctx
	 *            The Context of the Activity that is calling this method.
	 * @return The Singleton instance of this class.
	 */
	public static AudioController getInstance(final Context ctx) {
		if (instance == null) {
			// The constructor, and so the loading of every sound, runs only on this first call.
			instance = new AudioController(ctx.getApplicationContext());
		} else {
			// keep the most recent Context's application Context.
			instance.ctx = ctx.getApplicationContext();
		}
		return instance;
	}

	/**
	 * The Constructor. Loads the sound resources.
	 * 
	 * @param ctx
	 *            The Context that the sounds will be rendered in.
	 */
	private AudioController(Context ctx) {
		this.ctx = ctx;

		// At most 4 sounds play at once. They use the music stream, the same stream whose volume
		// play reads.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

		// load the sounds
		btn_all_fave = soundPool.load(ctx, R.raw.btn_all_fave, 1);
		btn_clr = soundPool.load(ctx, R.raw.btn_clr, 1);
		btn_del = soundPool.load(ctx, R.raw.btn_del, 1);
		btn_keypad = soundPool.load(ctx, R.raw.btn_keypad, 1);
		favorite = soundPool.load(ctx, R.raw.favorite, 1);
		input_area = soundPool.load(ctx, R.raw.input_area, 1);
		selector = soundPool.load(ctx, R.raw.selector, 1);
		whoosh_close = soundPool.load(ctx, R.raw.whoosh_close, 1);
		whoosh_open = soundPool.load(ctx, R.raw.whoosh_open, 1);
	}

	/**
	 * Upon checking the PreferencesController, plays the given sound if enabled.
	 * 
	 * @param sound
	 *            The SoundPool id of the sound.
	 */
	private void play(int sound) {
		if (PreferencesController.getInstance(ctx).isSoundEnabled()) {
			float streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Both operands are floats, so a current volume of 5 out of a maximum of 15 gives
			// about 0.33 rather than an integer 0.
			float volume = streamVolumeCurrent / streamVolumeMax;
			// Both channels get the same volume. Priority is 1, loop count 0 plays the sound once,
			// and rate 1F plays it at normal speed.
			soundPool.play(sound, volume, volume, 1, 0, 1F);
		}
	}

	/**
	 * Plays the btn_all_fave sound.
	 */
	public void play_btn_all_fave() {
		play(btn_all_fave);
	}

	/**
	 * Plays the btn_clr sound.
	 */
	public void play_btn_clr() {
		play(btn_clr);
	}

	/**
	 * Plays the btn_del sound.
	 */
	public void play_btn_del() {
		play(btn_del);
	}

	/**
	 * Plays the btn_keypad sound.
	 */
	public void play_btn_keypad() {
		play(btn_keypad);
	}

	/**
	 * Plays the favorite sound.
	 */
	public void play_favorite() {
		play(favorite);
	}

	/**
	 * Plays the input_area sound.
	 */
	public void play_input_area() {
		play(input_area);
	}

	/**
	 * Plays the selector sound.
	 */
	public void play_selector() {
		play(selector);
	}

	/**
	 * Plays the whoosh_close sound.
	 */
	public void play_whoosh_close() {
		play(whoosh_close);
	}

	/**
	 * Plays the whoosh_open sound.
	 */
	public void play_whoosh_open() {
		play(whoosh_open);
	}
}
