/*
 * Plays one audio clip behind a play or stop icon and shows its progress on a linear ProgressBar
 * fed from VoicePlayer's percent. Polling starts only once playback is under way: from onPrepared,
 * from a click when the clip already plays, or from setUrl and setPath. Each poll stops itself and
 * resets the view as soon as VoicePlayer no longer reports the clip playing. The attached flag and
 * the path match guard onPrepared against detached views and replaced clips.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.module.app.download.AudioDownloader;
import com.norvilia.withme.module.app.download.DownloadRequest;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

public class AudioHorButton extends LinearLayout {
	private boolean attached = true;
	private int stopIconRes = R.drawable.ic_tel_palyer_stop;
	private int playIconRes = R.drawable.ic_tel_player;

	private ProgressBar progressBar;
	private ImageView playIcon;
	private DownloadRequest audioItem;

	private CancellableHandler progressHandler = new CancellableHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (audioItem == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					int p = VoicePlayer.getProgress(audioItem.getPlayPath());
					// Same forward-only rule: a lower nonzero reading never pulls the bar back,
					// while a reading of 0 always applies.
					if (progressBar.getProgress() == 0 || p == 0 || p > progressBar.getProgress()) {
						progressBar.setProgress(p);
					}
					// Polling ends by itself here, so a finished or stopped clip leaves the bar at
					// 0 with the play icon shown.
					if (VoicePlayer.isPlayingPath(audioItem.getPlayPath())) {
						progressHandler.sendEmptyMessageDelayed(1, 20);
					} else {
						reset();
					}
					break;
			}
		}
	};

	public AudioHorButton(Context context) {
		this(context, null);
	}

	public AudioHorButton(Context context,
	                      AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.define_audio_hor_button_view, this, true);

		progressBar = (ProgressBar) findViewById(R.id.audio_play_progress);
		progressBar.setMax(100);
		progressBar.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
		progressBar.setProgress(0);

		playIcon = (ImageView) findViewById(R.id.angel_play_icon);
		playIcon.setImageResource(playIconRes);
		playIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no clip set, a click does nothing.
				if (audioItem == null) {
					return;
				}

				if (VoicePlayer.isPlayingPath(audioItem.getPlayPath())) {
					reset();
					VoicePlayer.stopPlaying(audioItem.getPlayPath());
				} else {
					playIcon.setImageResource(stopIconRes);

					AudioDownloader.getInstance().download(audioItem, new VoicePlayer.PlayerCallback() {
						@Override
						public void onStopped() {
							reset();
						}

						@Override
						public void onPrepared(String playPath) {
							if (attached && !StringUtil.isBlank(playPath) && audioItem != null && playPath.equals(audioItem.getPlayPath())) {
								// The clip is played without a callback, so the end of playback is
								// noticed only by the poll in handleMessage.
								VoicePlayer.play(playPath);
								progressHandler.cancelAll();
								progressHandler.sendEmptyMessage(1);
							}
						}

						@Override
						public void onError(int extra, String msg) {
							reset();
							ToastUtil.showText(msg);
						}
					});

					// Only one polling loop runs at a time. A clip already on the device plays at
					// once, without onPrepared.
					progressHandler.cancelAll();
					if (VoicePlayer.isPlayingPath(audioItem.getPlayPath())) {
						progressHandler.sendEmptyMessage(1);
					}
				}
			}
		});

	}

	@Override
	public void onDetachedFromWindow() {
		attached = false;
		reset();
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
	}

	public void setIcons(int stop, int play) {
		playIconRes = play;
		stopIconRes = stop;

		if (audioItem != null && VoicePlayer.isPlayingPath(audioItem.getPlayPath())) {
			playIcon.setImageResource(stop);
		} else {
			playIcon.setImageResource(play);
		}
	}

	public void setUrl(String url) {
		audioItem = DownloadRequest.ofUrl(url);

		progressHandler.cancelAll();
		// One poll syncs the bar with a clip that is already playing, for example when the view is
		// bound to it again; if it is not playing, the first poll resets the view and stops.
		progressHandler.sendEmptyMessage(1);
	}

	public void setPath(String path) {
		audioItem = DownloadRequest.ofSource(path);

		// Same one-shot sync as setUrl, for a clip given by source path.
		progressHandler.cancelAll();
		progressHandler.sendEmptyMessage(1);
	}

	/**
	 * Cancels polling and returns to the idle icon and an empty bar; the clip itself keeps playing
	 * unless stopPlaying is also called.
	 */
	public void reset() {
		progressHandler.cancelAll();
		if (progressBar != null)
			progressBar.setProgress(0);
		if (playIcon != null) {
			playIcon.setImageResource(playIconRes);
		}
	}
}
