/*
 * Shows a play or stop icon over a circular progress ring for one audio clip, given by URL or by
 * source path. A click stops the clip if VoicePlayer reports it playing. Otherwise it swaps to the
 * stop icon, hands the request to AudioDownloader and starts a 20 ms polling loop on
 * progressHandler that copies VoicePlayer's percent into the ring. The download callback starts
 * playback only while the view is attached and the prepared path still matches the current clip.
 * reset runs on stop, error and detach, cancels the loop and restores the ring and the play icon.
 */
package com.norvilia.withme.ui.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.module.app.download.AudioDownloader;
import com.norvilia.withme.module.app.download.DownloadRequest;
import com.norvilia.withme.module.app.base.CancellableHandler;
import com.norvilia.withme.module.audio.VoicePlayer;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;
import com.norvilia.withme.utils.ViewUtil;
import com.norvilia.withme.utils.ScreenUtils;

public class AudioButton extends FrameLayout {
	/**
	 * Cleared on detach so that a download finishing after the view leaves the window does not
	 * start playback.
	 */
	private boolean attached = true;
	private int stopIconRes = R.drawable.ic_tel_palyer_stop;
	private int playIconRes = R.drawable.ic_tel_player;
	/**
	 * A value of 1 makes each click log an analytics event; any other value logs nothing.
	 */
	private int eventTag = 0;

	private CircularProgressBar progressBar;
	private ImageView playIcon;
	private DownloadRequest audioItem;

	/**
	 * Message 1 is the only one handled, and each run reschedules itself, so a single send keeps
	 * polling until cancelAll is called.
	 */
	private CancellableHandler progressHandler = new CancellableHandler() {
		@Override
		public void handleMessage(Message msg) {
			if (audioItem == null || progressBar == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					int p = VoicePlayer.getProgress(audioItem.getPlayPath());
					// Progress only moves forward or restarts at zero: with the ring at 40, a
					// reading of 35 is ignored, while a reading of 0 or 60 is applied.
					if (progressBar.getProgress() == 0 || p == 0 || p > progressBar.getProgress()) {
						progressBar.setProgress(p);
					}
					// At 100 the ring and icon return to idle, but the loop keeps rescheduling
					// itself.
					if (p == 100) {
						progressBar.setProgress(0);
						playIcon.setImageResource(playIconRes);
					}
					progressHandler.sendEmptyMessageDelayed(1, 20);
					break;
			}
		}
	};

	public AudioButton(Context context) {
		this(context, null);
	}

	public AudioButton(Context context,
	                   AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.define_audio_button_view, this, true);

		progressBar = (CircularProgressBar) findViewById(R.id.audio_play_progress);
		progressBar.setMax(100);
		progressBar.setCircleWidth(ScreenUtils.dpToPx(1.2f));
		progressBar.setBackgroundColor(ResourceUtils.getColor(R.color.gray));
		progressBar.setPrimaryColor(ResourceUtils.getColor(R.color.app_angel_green));
		progressBar.setProgress(0);

		playIcon = (ImageView) findViewById(R.id.angel_play_icon);
		playIcon.setImageResource(playIconRes);
		playIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (audioItem == null) {

					ToastUtil.showText("播放地址为空");
					return;
				}

				if( eventTag == 1){
                    EventAgent.logEvent("TEL_CHAT_HOME_VOICE_PLAY");
                }


				// The player's state, not this view's icon, decides whether a click stops or
				// starts the clip.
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
							// The path check drops a late result for a clip that setUrl or setPath
							// has replaced in the meantime.
							if (attached && !StringUtil.isBlank(playPath) && audioItem != null && playPath.equals(audioItem.getPlayPath())) {
								// Passing this same callback on lets the player's stop and error
								// events also reset the button.
								VoicePlayer.play(playPath, this);
							}
						}

						@Override
						public void onError(int extra, String msg) {
							reset();
							ToastUtil.showText(msg);
						}
					});
					// Cancelling first keeps only one polling loop alive across repeated clicks.
					progressHandler.cancelAll();
					progressHandler.sendEmptyMessage(1);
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


    public void setEventTag(int eventTag) {
        this.eventTag = eventTag;
    }

    public void setProgressBarMargin(int margin) {
		ViewUtil.setViewMargins(progressBar, margin, margin, margin, margin);
	}

	/**
	 * Applies the new icons at once, picking stop or play from the player's current state.
	 */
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

		// Stops polling for the previous clip; polling for the new clip starts only on the next
		// click.
		progressHandler.cancelAll();
		progressHandler.removeMessages(1);
	}

	public void setPath(String path) {
		audioItem = DownloadRequest.ofSource(path);
	}

	public void reset() {
		progressHandler.cancelAll();
		if (progressBar != null)
			progressBar.setProgress(0);
		if (playIcon != null) {
			playIcon.setImageResource(playIconRes);
		}
	}
}
