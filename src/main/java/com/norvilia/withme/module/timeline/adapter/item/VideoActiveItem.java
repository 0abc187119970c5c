/*
 * Renders a timeline entry for a video. The constructor inflates a layout with a square thumbnail
 * sized to the screen width less 55dp, a stored-date label and a comment block. bindThumb loads
 * the thumbnail through ImageLoadManager. setComments fills up to four comment rows, pulling reply
 * targets and sender names from the local comment and contact stores.
 */
package com.norvilia.withme.module.timeline.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvilia.dblib.android.Comment;
import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.db.CommentDbHelper;
import com.norvilia.withme.db.ContactsDbHelper;
import com.norvilia.withme.common.WMImageView;
import com.norvilia.withme.model.Media;
import com.norvilia.withme.model.WMPhoto;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageOptions;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoActiveItem extends LinearLayout {

  private TextView storeDateView;
  /**
   * Side length of the square thumbnail, which is the screen width minus 55dp; the constructor
   * applies it to both width and height.
   */
  private int thumbSize;
  private LinearLayout commentContainer;

  public VideoActiveItem(Context context) {
    this(context, null);
  }

  public VideoActiveItem(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    LayoutInflater.from(context).inflate(R.layout.item_time_line_active_video, this, true);
    storeDateView = (TextView) findViewById(R.id.storeVideoTime);
    thumbSize = ScreenUtils.screenWidth - ScreenUtils.dpToPx(55.0F);
    commentContainer = (LinearLayout) findViewById(R.id.comment_container);
    View video = findViewById(R.id.video_thumb);
    video.getLayoutParams().height = thumbSize;
    video.getLayoutParams().width = thumbSize;
    video.requestLayout();
  }

  /**
   * A null date is ignored, leaving whatever text the label already had.
   */
  public void setStoreDate(String date) {
    if (date != null) {
      storeDateView.setText(date);
    }
  }

  /**
   * Works like the photo binding in the timeline item, but at the large size and without the reset
   * or empty-color options. If the options report empty, the native photo id supplies path, URL
   * and type, and these are written back into the passed WMPhoto.
   */
  public void bindThumb(WMPhoto photo) {
    WMImageView thumbView = (WMImageView) findViewById(R.id.video_thumb);
    ImageOptions options = ImageOptions.getDefaultOption();
    options.ofPath(photo.sourceAddr);
    options.ofUrl(photo.photoAddr);
    options.ofImageSize(ImageSize.SIZE_L);
    if (options.isEmpty()) {
      options.ofNativePhotoId(photo.native_photo_id);
      photo.sourceAddr = options.getPath();
      photo.photoAddr = options.getUrl();
      photo.type = options.getType();
    }
    thumbView.setDrawIcon(photo.type == Media.TYPE_VIDEO);
    ImageLoadManager.getInstance().display(thumbView, options);
  }

  /**
   * Uses the same slots and more row as the timeline item, but the last comments fill comment_2
   * onward, newest first. With six comments, comment_2 gets comment 5, comment_3 gets 4 and
   * comment_4 gets 3. With three, comment_2 gets 2, comment_3 gets 1 and comment_4 stays hidden.
   */
  public void setComments(OnClickListener moreClickListener, List<Comment> comments) {
    if (comments == null || comments.size() == 0) {
      commentContainer.setVisibility(View.GONE);
      return;
    }
    commentContainer.setVisibility(View.VISIBLE);

    View comment1View = commentContainer.findViewById(R.id.comment_1);
    bindComment(moreClickListener, comment1View, comments.get(0));

    List<View> otherView = new ArrayList<>();
    otherView.add(commentContainer.findViewById(R.id.comment_2));
    otherView.add(commentContainer.findViewById(R.id.comment_3));
    otherView.add(commentContainer.findViewById(R.id.comment_4));

    for (View view : otherView) {
      view.setVisibility(View.GONE);
    }
    // fill the remaining slots from the first one onwards with the newest comments
    int index = comments.size() - 1;
    int showCount = 0;
    // The index > 0 check stops before the first comment, which comment_1 already shows.
    while (index > 0 && showCount < otherView.size()) {
      bindComment(moreClickListener, otherView.get(showCount), comments.get(index));
      showCount++;
      index--;
    }
    // Shown only when more than four comments exist; the label carries the total count.
    if (comments.size() > otherView.size() + 1) {
      commentContainer.findViewById(R.id.comment_more).setVisibility(View.VISIBLE);
      ((TextView) commentContainer.findViewById(R.id.comment_more).findViewById(R.id.more_text)).setText(String.format
          (getContext().getString(R.string.group_comment_more), comments.size()));
      commentContainer.findViewById(R.id.comment_more).setOnClickListener(moreClickListener);
    } else {
      View view = commentContainer.findViewById(R.id.comment_more);
      view.setVisibility(View.GONE);
    }
  }

  private void bindComment(OnClickListener moreClickListener, View commentView, Comment comment) {
    commentView.setVisibility(View.VISIBLE);

    TextView commentContent = (TextView) commentView.findViewById(R.id.comment_content);
    TextView commentTime = (TextView) commentView.findViewById(R.id.comment_time);
    commentTime.setText(DateUtils.formatDate(comment.getPost_date().longValue(), "MM.dd HH:mm"));
    int titleColor = getContext().getResources().getColor(R.color.app_blue);
    int contentColor = getContext().getResources().getColor(R.color.font_black);
    commentContent.setText("");
    commentContent.append(StringUtil.highlightSpan(getSenderName(comment), titleColor, 0, -1));
    Comment originalReplyComment = CommentDbHelper.getInstance(getContext()).findByCommentId(comment.getTo_commented_id());
    if (originalReplyComment != null) {
      commentContent.append(StringUtil.highlightSpan(getContext().getString(R.string.reply), contentColor, 0, -1));
      commentContent.append(StringUtil.highlightSpan(getSenderName(originalReplyComment), contentColor, 0, -1));
    }
    commentContent.append(StringUtil.highlightSpan(":", titleColor, 0, -1));
    // The comment text is only trimmed and appended as plain text, so it keeps the text view's own
    // color and any inner newlines.
    commentContent.append(comment.getContent().trim());

    commentView.setOnClickListener(moreClickListener);
  }

  /**
   * Same rule as the timeline item: the current user or "-1" gives 我, a known contact gives the
   * display name, and anyone else gets a single space.
   */
  private String getSenderName(Comment comment) {
    if (UserStore.getUserId().equals(comment.getSender_id())
        || "-1".equals(comment.getSender_id())) {
      return "我";
    } else {
      User user = ContactsDbHelper.getInstance(getContext()).toUser(comment.getSender_id());
      if (user != null) {
        return user.getShowName();
      }
    }
    return " ";
  }


}
