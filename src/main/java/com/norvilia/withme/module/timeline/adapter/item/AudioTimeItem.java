package com.norvilia.withme.module.timeline.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.Photo;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.AppInitializer;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.CommentDbHelper;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.db.PhotoDbHelper;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.ui.view.AudioHorButton;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AudioTimeItem extends LinearLayout {

    private int contentWidth;
    private AudioHorButton audioButton;
    private TextView durationText;
    private LinearLayout commentContainer;

    public AudioTimeItem(Context context) {
        this(context, null);
    }

    public AudioTimeItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioTimeItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.item_time_line_audio, this, true);
        contentWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(55.0F);
        commentContainer = (LinearLayout) view.findViewById(R.id.comment_container);
        audioButton = (AudioHorButton) findViewById(R.id.audio_button);
        audioButton.setIcons(R.drawable.ic_audio_stop, R.drawable.ic_audio_start);
        durationText = (TextView) findViewById(R.id.duration);
    }

    public Photo findPhoto(String native_photo_id) {
        return PhotoDbHelper.getInstance(AppInitializer.appContext).findByNativeId(native_photo_id);
    }

    public void bindAudio(WMPhoto wmPhoto) {
        if (StringUtil.isBlank(wmPhoto.videoUrl)) {
            Photo photo = findPhoto(wmPhoto.native_photo_id);
            if (photo != null) {
                audioButton.setUrl(photo.getVideoUrl());
                durationText.setText(photo.getAttach_size() + "″");
            }
        } else {
            audioButton.setUrl(wmPhoto.videoUrl);
            durationText.setText(wmPhoto.attach_size + "″");
        }
    }

    public void bindComments(View.OnClickListener listener, List<Comment> comments) {
        if (comments == null || comments.size() == 0) {
            commentContainer.setVisibility(GONE);
            return;
        }
        commentContainer.setVisibility(VISIBLE);
        bindComment(listener, commentContainer.findViewById(R.id.comment_1), comments.get(0));

        List<View> views = new ArrayList<>();
        views.add(commentContainer.findViewById(R.id.comment_2));
        views.add(commentContainer.findViewById(R.id.comment_3));
        views.add(commentContainer.findViewById(R.id.comment_4));
        for (View view : views) {
            view.setVisibility(GONE);
        }
        // the remaining slots show the latest comments, newest first
        for (int i = 0, j = comments.size() - 1; j > 0 && i < views.size(); i++, j--) {
            bindComment(listener, views.get(i), comments.get(j));
        }
        if (comments.size() > views.size() + 1) {
            commentContainer.findViewById(R.id.comment_more).setVisibility(VISIBLE);
            TextView more = (TextView) commentContainer.findViewById(R.id.comment_more).findViewById(R.id.more_text);
            more.setText(String.format(getContext().getString(R.string.group_comment_more), comments.size()));
            commentContainer.findViewById(R.id.comment_more).setOnClickListener(listener);
        } else {
            commentContainer.findViewById(R.id.comment_more).setVisibility(GONE);
        }

    }

    private void bindComment(final View.OnClickListener listener, View view, Comment comment) {
        view.setVisibility(VISIBLE);
        TextView commentText = (TextView) view.findViewById(R.id.comment_content);
        TextView timeText = (TextView) view.findViewById(R.id.comment_time);
        timeText.setText(DateUtils.formatDate(comment.getPost_date().longValue(), "MM.dd HH:mm"));
        int mainColor = getContext().getResources().getColor(R.color.app_blue);
        int subColor = getContext().getResources().getColor(R.color.font_black);
        commentText.setText("");
        commentText.append(StringUtil.highlightSpan(getSenderName(comment), mainColor, 0, -1));
        Comment originalReplyComment = CommentDbHelper.getInstance(getContext()).findByCommentId(comment.getTo_commented_id());
        if (originalReplyComment != null) {
            commentText.append(StringUtil.highlightSpan(getContext().getString(R.string.reply), subColor, 0, -1));
            commentText.append(StringUtil.highlightSpan(getSenderName(originalReplyComment), subColor, 0, -1));
        }
        commentText.append(StringUtil.highlightSpan(":", mainColor, 0, -1));
        commentText.append(StringUtil.highlightSpan(comment.getContent().trim(), subColor, 0, -1));
        view.setOnClickListener(listener);
    }

    private String getSenderName(Comment comment) {
        String name;
        if (!UserStore.getUserId().equals(comment.getSender_id()) && !"-1".equals(comment.getSender_id())) {
            User from = ContactsDbHelper.getInstance(getContext()).toUser(comment.getSender_id());
            name = from == null ? " " : from.getShowName();
        } else {
            name = "我";
        }
        return name;
    }
}
