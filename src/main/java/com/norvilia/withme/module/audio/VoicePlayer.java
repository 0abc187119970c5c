/*
 * Plays one audio file at a time through a static MediaPlayer shared by all callers. play stops
 * any current playback, raises the music stream volume, prepares a new player for the path
 * synchronously and starts it. Stopping, whether by stop, by natural completion or by a new play,
 * restores the saved volume, calls the callback's onStopped and releases the player. isPlayingPath
 * and getProgress report only on the path now playing.
 */
package com.norvilia.withme.module.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.utils.StringUtil;

import java.io.IOException;

public class VoicePlayer {

	private static MediaPlayer player;
	private static PlayerCallback callback;
	private static String playingPath;
	private static int savedVolume;

	public static void play(String filePath){
        play(filePath,null);
	}

	public static void play(String filePath,PlayerCallback cb) {
        stop();
        if(StringUtil.isBlank(filePath)) {
            if(cb != null) {
                // Error code 0 means a blank path; -4 means the player could not be prepared.
                cb.onError(0,"地址为空");
            }
        }else {
            preparePlayer(filePath, cb);
            // The player is null here when setDataSource or prepare threw an IOException.
            if(player == null) {
                if(cb != null) {
                    cb.onError(-4,"初始化录音机失败");
                }
            }else {
                // playingPath is updated only once a player exists.
                playingPath = filePath;
                if(!player.isPlaying())
                    player.start();
            }
       }
	}

    private static void boostVolume() {
        AudioManager am = (AudioManager) AppInitializer.appContext.getSystemService(Context.AUDIO_SERVICE);
        // The volume is raised halfway toward the maximum: a saved 6 with a maximum of 15 gives (6
        // + 15) / 2 = 10.
        savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC,
                (savedVolume + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) / 2, AudioManager.FLAG_PLAY_SOUND);
    }

    private static void restoreVolume() {
        AudioManager am = (AudioManager) AppInitializer.appContext.getSystemService(Context.AUDIO_SERVICE);
        // The saved volume is restored only when it is above zero.
        if (am!=null && savedVolume>0)
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
    }

	private static MediaPlayer preparePlayer(String filePath,PlayerCallback cb) {
		//对除了相同路径的两次切换操作更新player对象
		if(player == null || StringUtil.isBlank(filePath) || !filePath.equals(playingPath)) {
			stop();
            boostVolume();
			MediaPlayer tempPlayer = new MediaPlayer();
			tempPlayer.setLooping(false);
			try {
				tempPlayer.setDataSource(filePath);
                tempPlayer.prepare();

                // player and callback are assigned only after prepare succeeds.
                player = tempPlayer;
				callback = cb;

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Completion runs the full stop, so the volume is restored and onStopped
						// fires.
						stop();
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return player;
	}

	/**
	 * Uses a throwaway player to read the duration in milliseconds; any exception returns 0.
	 */
	public static int getFileDuration(String filePath) {
		MediaPlayer tempPlayer = new MediaPlayer();
		tempPlayer.setLooping(false);
		try {
			tempPlayer.setDataSource(filePath);
			tempPlayer.prepare();

			int duration = tempPlayer.getDuration();
			tempPlayer.stop();
			tempPlayer.release();
			return duration;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static int getProgress(String audioPath) {
		if(isPlayingPath(audioPath) && player.getDuration() > 0) {
			// Percent played: 3000 of 12000 ms gives 25.
			return player.getCurrentPosition() * 100 / player.getDuration();
		}
		return 0;
	}

	public static void stop() {
        if (player != null) {
            restoreVolume();
            if (callback != null) {
                callback.onStopped();
            }
            // The completion listener is cleared first so it cannot run on a player that is being
            // released.
            player.setOnCompletionListener(null);
            player.stop();
            player.release();
            player = null;
            callback = null;
        }
	}

    public static void stopPlaying(String filePath) {
        if(isPlayingPath(filePath)) {
            stop();
        }
    }

	public static boolean isPlayingPath(String filePath) {
		// True only for the current path while the player reports that it is playing.
		return player != null && player.isPlaying() && !StringUtil.isBlank(filePath) && filePath.equals(playingPath);
	}

	public interface PlayerCallback {

        void onStopped();

        void onPrepared(String path);

		void onError(int status,String message);
	}
}
