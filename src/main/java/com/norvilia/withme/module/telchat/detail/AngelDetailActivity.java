/*
 * Shows the profile of one VoiceAngel that is passed as a serializable extra, and lets the user
 * call that angel. The static start methods put the angel into the intent; when they are given a
 * view, they also run a scene transition whose shared name "angel_image" must match the transition
 * name of the photo view in the layout. onCreate reads the angel back and fills every field once.
 * It hands the audition address to the AudioButton, which onDestroy resets so playback does not
 * outlive the screen. The call button logs an event and passes the angel to VoiceCallManager.
 */
package com.norvilia.withme.module.telchat.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.TextView;

import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.base.BaseBarActivity;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.module.telchat.call.VoiceCallManager;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceAngelLabel;
import com.norvilia.withme.ui.view.AudioButton;
import com.norvilia.withme.utils.ConstellationUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.List;

/**
 * An angel's profile (the VoiceAngel in "KEY_DATA"): photo, name, facts, labels, signature,
 * audition and price, with a call button (VoiceCallManager.callAngel). Opened from the card stack
 * (with the card image as shared element), the rankings and the call records.
 */
public class AngelDetailActivity extends BaseBarActivity {

    /**
     * Set once in onCreate and read later by the call click handler; it is never null past the
     * early finish check.
     */
    private VoiceAngel angel;
    /**
     * Plays the audition address set in onCreate; it stays null when onCreate finished early
     * because no angel was passed.
     */
    private AudioButton audioButton;

    public static void start(Activity activity, VoiceAngel angel) {
        start(activity, angel, null);
    }

    public static void start(Activity activity, VoiceAngel angel, View sharedView) {
        Intent intent = new Intent(activity, AngelDetailActivity.class);
        intent.putExtra("KEY_DATA", angel);
        // Without a shared view a plain start is used, so no transition options are built.
        if (sharedView != null) {
            ActivityCompat.startActivity(activity, intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "angel_image").toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_angel_detail_view);
        setIconsVisible(R.id.action_back);
        angel = (VoiceAngel) getIntent().getSerializableExtra("KEY_DATA");
        // A missing extra ends the screen before any field is read, so the rest of onCreate can
        // assume angel is set.
        if (angel == null) {
            finish();
            return;
        }
        setTitle(angel.getNickName());

        WMImageView imageView = findViewTyped(R.id.angel_image);
        ImageOptions photoOptions = ImageOptions.getDefaultOption();
        // Loads the large size with no fade-in, and uses the angel default background as the
        // default image.
        photoOptions.ofImageSize(ImageSize.SIZE_L).ofFadeDur(0).ofUrl(angel.getPhoto()).ofDefaultImage(R.drawable.angel_photo_default_bg);
        ImageLoadManager.getInstance().display(imageView, photoOptions);

        ((TextView) findViewTyped(R.id.angel_name)).setText(angel.getNickName());
        ((TextView) findViewTyped(R.id.angel_level)).setText(String.valueOf(angel.getAngelLevel()));
        ((TextView) findViewTyped(R.id.angel_info)).setText(buildInfo());
        ((TextView) findViewTyped(R.id.angel_labels)).setText(buildLabels());
        ((TextView) findViewTyped(R.id.angel_signature)).setText(StringUtil.nullToEmpty(angel.getSignature()));
        ((TextView) findViewTyped(R.id.angel_price)).setText(String.format(getString(R.string.chat_price),
                String.valueOf(angel.getPrice())));

        audioButton = findViewTyped(R.id.audio_button);
        audioButton.setUrl(angel.getAudition());

        bindClick(R.id.angel_call, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgent.logEvent("TEL_CHAT_DETAIL_CALL_ANGEL");
                VoiceCallManager.getInstance().callAngel(getBaseActivity(), angel);
            }
        });
    }

    /**
     * Age, constellation (1-based, 0 unset), marriage (1 single, 2 married, 0 unset) and home, one
     * a line, as the call screen shows them.
     */
    private String buildInfo() {
        // Each part carries its own line break, and an unset part is an empty string, so no blank
        // lines appear. For age 25, constellation 3, marry type 2 and a blank address, the lines
        // are 25岁, ConstellationUtils.getName(2) and 已婚.
        String age = angel.getAge() > 0 ? angel.getAge() + "岁\n" : "";
        // The stored value is shifted down by one because it is 1-based while getName takes an
        // index from 0.
        String constellation = angel.getConstellation() > 0 ? ConstellationUtils.getName(angel.getConstellation() - 1) + "\n" : "";
        // Any nonzero value other than 2 is shown as single.
        String marry = angel.getMarryType() != 0 ? (angel.getMarryType() == 2 ? "已婚\n" : "单身\n") : "";
        // The address is the last part and gets no trailing line break.
        String live = !StringUtil.isBlank(angel.getLiveAddress()) ? angel.getLiveAddress() : "";
        return age + constellation + marry + live;
    }

    /**
     * Joins the label names with two spaces, adding the separator only before the second and later
     * names; a null or empty list gives an empty string. For labels A, B and C the text is "A  B
     * C".
     */
    private String buildLabels() {
        StringBuilder builder = new StringBuilder();
        List<VoiceAngelLabel> labels = angel.getVoiceAngelLabels();
        if (labels != null) {
            for (VoiceAngelLabel label : labels) {
                if (builder.length() > 0) builder.append("  ");
                builder.append(label.getLabelName());
            }
        }
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate finished early for a missing angel.
        if (audioButton != null) {
            audioButton.reset();
        }
        super.onDestroy();
    }
}
