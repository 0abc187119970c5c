/*
 * Plays call-progress tones from raw resources through a single MediaPlayer held by one
 * process-wide instance. play maps a RingerTypeEnum to a resource and a loop flag, stops any
 * current tone, starts the new one and switches the audio mode to in-call; stop releases the
 * player and sets the mode back to normal. Looping is done by the completion listener calling play
 * again rather than by MediaPlayer looping.
 */
package com.dalriria.netease.nim.neteaselib.avchat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.norvilia.withme.R;

/**
 * 音频通知播放（来电/去电铃声、通话回复提示）
 */
public class AVChatSoundPlayer {
    // data
    private int soundId;
    private Context context;
    private MediaPlayer mp;
    /**
     * Set by each play call and read by the default completion listener to choose between
     * replaying and stopping.
     */
    private boolean loop;
    /**
     * Starts at Integer.MAX_VALUE and changes only through setRingMode; getRingMode returns it as
     * stored.
     */
    private int mMode = Integer.MAX_VALUE; // AudioManager MODE类型
    private int streamId;
    private int curVolume;
    private SoundPool soundPool;

    /**
     * 来电等提示音类型
     */
    public enum RingerTypeEnum {
        CONNECTING, // 等待接听
        NO_RESPONSE, // 对方无响应
        PEER_BUSY, // 占线
        PEER_REJECT, // 拒绝接听
        RING // 来电铃声
    }

    // static method
    public static AVChatSoundPlayer instance(Context context) {
        if (instance == null) {
            synchronized (AVChatSoundPlayer.class) {
                if (instance == null) {
                    instance = new AVChatSoundPlayer(context);
                }
            }
        }
        return instance;
    }

    private static AVChatSoundPlayer instance = null;

    private AVChatSoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * 播放来电等提示音
     */
    public synchronized void play(final RingerTypeEnum rte) {
        play(rte, null);
    }

    /**
     * A non-null listener replaces the default looping listener, so a RING or CONNECTING tone
     * played with one ends after a single pass unless that listener restarts it.
     */
    public synchronized void play(final RingerTypeEnum rte, MediaPlayer.OnCompletionListener listener) {
        // Releasing the previous player first keeps at most one tone playing and resets the audio
        // mode before it is set again.
        stop(); // 每次播放前先停止上一个

        int resId = 0;
        switch (rte) {
            case NO_RESPONSE:
                resId = R.raw.avchat_no_response;
                loop = false;
                break;
            case PEER_BUSY:
                resId = R.raw.avchat_peer_busy;
                loop = false;
                break;
            case PEER_REJECT:
                resId = R.raw.avchat_peer_reject;
                loop = false;
                break;
            case RING:
                resId = R.raw.avchat_ring;
                loop = true;
                break;
            case CONNECTING:
                resId = R.raw.avchat_connecting;
                loop = true;
                break;
        }

        if (resId != 0) {
            try {
                mp = MediaPlayer.create(context, resId);
                mp.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // use in call mode
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }

            mp.setOnCompletionListener(listener == null ? new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (loop) {
                        // play(rte) stops and recreates the player with the default listener, so
                        // RING and CONNECTING repeat until stop or another play call.
                        play(rte);
                    } else {
                        stop();
                    }
                }
            } : listener);
        }
    }

    public void stop() {

        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public void setRingMode(int mode) {
        this.mMode = mode;
    }

    public int getRingMode() {
        return this.mMode;
    }
}
