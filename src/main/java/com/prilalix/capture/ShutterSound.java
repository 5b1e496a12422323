/*
 * Lazily created singleton that prepares a MediaPlayer for a shutter click on the music stream. It
 * tries the system sound file first and falls back to a bundled asset if that fails. Setting up
 * also sets the device's music stream volume, so creating it changes system volume, and play()
 * just starts the prepared player.
 */
package com.prilalix.capture;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;

public class ShutterSound {
	/**
	 * Built on the first getInstance call; later calls ignore their activity argument.
	 */
	private static ShutterSound instance;
	private MediaPlayer player;
	private final String soundUri = "file:///system/media/audio/ui/camera_click.ogg";
	private final String soundAssetName = "camera_click.ogg";

	private AudioManager audioManager;

	private int volume = 10;

	int maxVolume;

	private ShutterSound(Activity activity) {
		Uri uri = Uri.parse(soundUri);
		initPlayer(activity, uri);
	}

	public static ShutterSound getInstance(Activity activity) {
		if (instance == null) {
			instance = new ShutterSound(activity);
		}
		return instance;

	}

	/**
	 * Any exception from the system file path, including a failed prepare, switches to the asset
	 * fallback.
	 */
	private void initPlayer(Activity activity, Uri uri) {
		AssetManager assetManager = activity.getAssets();

		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		// 当前音量最大值
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		try {
			player = new MediaPlayer();
			setVolume(volume);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(activity, uri);
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			initPlayerFromAsset(activity, soundAssetName);
		}
	}

	/**
	 * Only IOException is caught here, so the IllegalArgumentException thrown for a missing
	 * descriptor or an invalid fd propagates.
	 */
	private void initPlayerFromAsset(Activity activity, String assetName) {
		// Create a new MediaPlayer
		AssetManager assetManager = activity.getAssets();

		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		// 当前音量最大值
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		try {
			AssetFileDescriptor openFd = assetManager.openFd(assetName);
			if (openFd == null)
				throw new IllegalArgumentException();

			FileDescriptor fd = openFd.getFileDescriptor();
			player = new MediaPlayer();
			setVolume(volume);
			if (!fd.valid())
				throw new IllegalArgumentException();

			// Set the source of the player
			player.setDataSource(fd, openFd.getStartOffset(), openFd.getLength());
			openFd.close();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放声音
	 */
	public void play() {
		// Starts the player prepared during construction.
		player.start();
	}

	/**
	 * 设置音量
	 * 
	 * @param volume
	 */
	public void setVolume(int volume) {
		// Sets the system music stream, not just this player, then reads the level back, so a
		// request above the stream's maximum is stored as the level actually applied.
		this.volume = volume;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume,
				AudioManager.FLAG_PLAY_SOUND);
		this.volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

}
