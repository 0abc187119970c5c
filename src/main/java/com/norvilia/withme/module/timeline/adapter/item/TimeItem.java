/*
 * Renders one timeline entry as a LinearLayout. It inflates a base layout holding an avatar, a
 * read marker, a content area and a comment block, and callers then fill those parts through
 * setters. Photos need setImageStyle before setPhotos, because the style picks a grid layout from
 * imageStyleLayouts, sizes it from contentWidth and also caps how many photos get bound. Images go
 * through the shared ImageLoadManager. Each comment row is built from the comment itself, the
 * local comment store (for the comment it answers) and the contacts store (for sender names).
 */
package com.norvilia.withme.module.timeline.adapter.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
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
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.DateUtils;
import com.norvilia.withme.utils.ScreenUtils;
import com.norvilia.withme.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeItem extends LinearLayout {

  /**
   * Indexed by image style. Slot 0 holds no layout, so style 0 means no photo grid, and styles 1
   * to 9 each pick a grid layout. The style number also caps how many photos bindPhotos binds, so
   * style 4 binds at most four.
   */
  public static int[] imageStyleLayouts = {0, R.layout.item2_image_style1, R.layout.item2_image_style2, R.layout.item2_image_style3
      , R.layout.item2_image_style4, R.layout.item2_image_style5, R.layout.item2_image_style6, R.layout.item2_image_style7, R.layout.item2_image_style8
      , R.layout.item2_image_style9
  };

  /**
   * Slot ids looked up inside the inflated style layout, in bind order; bindPhotos uses only the
   * first min(style, photo count) of them.
   */
  public static int[] photoIds = {R.id.photo0, R.id.photo1, R.id.photo2, R.id.photo3, R.id.photo4, R.id.photo5, R.id.photo6, R.id.photo7, R.id.photo8};

  private boolean isUnread;

  private CircleTextImageView avatarView;
  private LinearLayout commentContainer;
  /**
   * Width available to content, which is the screen width minus 55dp; adjustPhotoHeight derives
   * every grid height from it.
   */
  private int contentWidth;
  /**
   * 0 means no style has been chosen yet; once setImageStyle stores a non-zero value it cannot be
   * changed.
   */
  private int imageStyle = 0;
  private View imageStyleView;
  private LinearLayout contentContainer;

  public TimeItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.item_time_line_base, this, true);
    initViews();
  }

  protected void initViews() {
    View readStatus = findViewById(R.id.read_status);
    isUnread = readStatus.getVisibility()!= View.VISIBLE;
    avatarView = (CircleTextImageView) findViewById(R.id.node_icon);
    contentContainer = (LinearLayout) findViewById(R.id.content_container);
    commentContainer = (LinearLayout) findViewById(R.id.comment_container);
    contentWidth = ScreenUtils.screenWidth - ScreenUtils.dpToPx(55.0F);
  }

  public void setAvatarIcon(int resId) {
    avatarView.setImageResource(resId);
  }

  /**
   * Prefers the photo, passing the same value as both URL and local path, with the default icon as
   * fallback. Without a photo it shows the display name as text, and only when neither is present
   * does it set the default icon directly.
   */
  public void setAvatar(User user) {
    if (!StringUtil.isBlank(user.getPhoto())) {
      ImageOptions options = ImageOptions.getDefaultOption();
      options.ofImageSize(ImageSize.SIZE_SSS);
      options.ofUrl(user.getPhoto());
      options.ofPath(user.getPhoto());
      options.ofDefaultImage(R.drawable.ic_default_icon);
      options.ofResetView(true);
      ImageLoadManager.getInstance().display(avatarView, options);
    } else if (!StringUtil.isBlank(user.getShowName())) {
      avatarView.setText(user.getShowName());
    } else {
      avatarView.setImageResource(R.drawable.ic_default_icon);
    }
  }

  public CircleTextImageView getAvatarImg() {
    return avatarView;
  }

  /**
   * The read state is the visibility of the read_status marker: read hides it with GONE and unread
   * shows it. Nothing happens if the layout lacks the marker.
   */
  public void setRead(boolean read) {
    View readView = findViewById(R.id.read_status);
    if (readView != null) {
      readView.setVisibility(read ? View.GONE : View.VISIBLE);
    }
  }

  public LinearLayout getCommentContainer() {
    return commentContainer;
  }


  /**
   * Content goes into content_container at full width with wrapped height, and these replace any
   * layout params the view already carried.
   */
  protected void addContentView(View view) {
    contentContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  /**
   * Must be called at most once with a non-zero style; any second call after that throws, even
   * with the same value. Out-of-range styles return quietly. Style 0 is stored without inflating
   * anything, so a later call may still set a real style.
   */
  public void setImageStyle(int style) {
    if (this.imageStyle != 0) {
      throw new IllegalArgumentException("ImageStyle 重复添加");
    }
    if (style < 0 || style >= imageStyleLayouts.length) {
      return;
    }
    this.imageStyle = style;
    if (this.imageStyle != 0) {
      // Inflated with this as parent but not attached, so the XML layout attributes resolve; the
      // view is then added to the content container.
      imageStyleView = LayoutInflater.from(getContext()).inflate(imageStyleLayouts[this.imageStyle], this, false);
      addContentView(imageStyleView);
      // Runs after addContentView because adding with explicit width and height replaces the
      // layout params, which would reset any height set earlier back to wrap content.
      adjustPhotoHeight(this.imageStyle, imageStyleView);
    }
  }

  /**
   * Sets a fixed height as a fraction of contentWidth, multiplying before dividing to keep integer
   * precision. For example, with contentWidth 915, style 1 gives 457, style 4 gives 915*5/6 = 762
   * and style 7 gives 1067. Styles 8 and 9 are square.
   */
  private void adjustPhotoHeight(int style, View imageStyleView) {
    switch (style) {
      case 1:
        imageStyleView.getLayoutParams().height = contentWidth / 2;
        imageStyleView.requestLayout();
        break;
      case 2:
        imageStyleView.getLayoutParams().height = contentWidth / 3;
        imageStyleView.requestLayout();
        break;
      case 3:
        imageStyleView.getLayoutParams().height = contentWidth / 3;
        imageStyleView.requestLayout();
        break;
      case 4:
        imageStyleView.getLayoutParams().height = contentWidth * 5 / 6;
        imageStyleView.requestLayout();
        break;
      case 5:
        imageStyleView.getLayoutParams().height = contentWidth * 2 / 3;
        imageStyleView.requestLayout();
        break;
      case 6:
        imageStyleView.getLayoutParams().height = contentWidth * 2 / 3;
        imageStyleView.requestLayout();
        break;
      case 7:
        imageStyleView.getLayoutParams().height = contentWidth * 7 / 6;
        imageStyleView.requestLayout();
        break;
      case 8:
        imageStyleView.getLayoutParams().height = contentWidth;
        imageStyleView.requestLayout();
        break;
      case 9:
        imageStyleView.getLayoutParams().height = contentWidth;
        imageStyleView.requestLayout();
        break;
    }
  }

  /**
   * Does nothing until setImageStyle has inflated a grid, so the style must be set first; the full
   * list size is passed along as total.
   */
  public void setPhotos(List<WMPhoto> photos) {
    if (photos != null && imageStyleView != null) {
      bindPhotos(photos, photos.size());
    }
  }

  private void bindPhotos(List<WMPhoto> photos, int total) {
    if (photos != null && imageStyleView != null) {
      // Style 3 with five photos binds three. Style 9 with two photos binds two and leaves the
      // other slots as the layout has them.
      int count = Math.min(imageStyle, photos.size());
      for (int index = 0; index < count; index++) {
        View view = imageStyleView.findViewById(photoIds[index]);
        // A missing slot ends binding for all later slots, not just this one.
        if (view == null) {
          return;
        }
        bindPhoto(view, index, photos.get(index), total);
      }
    }
  }

  public void bindPhoto(View view, int position, WMPhoto photo, int total) {
    WMImageView photoView = (WMImageView) view.findViewById(R.id.photo);
    ImageOptions options = ImageOptions.getDefaultOption();
    options.ofPath(photo.sourceAddr);
    options.ofUrl(photo.photoAddr);
    options.ofImageSize(ImageSize.SIZE_S);
    options.ofResetView(true);
    options.ofEmptyColor(ResourceUtils.getColor(R.color.img_background));
    // When the options report empty after path and URL are set, the native photo id is used
    // instead. The resolved path, URL and type are written back into the passed WMPhoto, so the
    // photo object keeps them.
    if (options.isEmpty()) {
      options.ofNativePhotoId(photo.native_photo_id);
      photo.sourceAddr = options.getPath();
      photo.photoAddr = options.getUrl();
      photo.type = options.getType();
    }
    // The video marker icon follows the photo type, which may have just been resolved above.
    photoView.setDrawIcon(photo.type == Media.TYPE_VIDEO);
    ImageLoadManager.getInstance().display(photoView, options);
  }

  /**
   * Null or empty input hides the whole block. Otherwise comment_1 shows the first comment, and
   * slots comment_2 to comment_4 show up to three of the last ones. All three slots are hidden
   * first so that slots left from an earlier call don't stay visible.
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
    // fill the remaining slots from the last one backwards with the newest comments
    int index = comments.size() - 1;
    int showCount = otherView.size() - 1;
    // The index > 0 check keeps the first comment, which comment_1 already shows, from appearing
    // twice. With three comments, comment 2 goes to comment_4 and comment 1 to comment_3, leaving
    // comment_2 hidden. With six, comments 3, 4 and 5 fill comment_2 to comment_4 in list order,
    // and comments 1 and 2 are skipped.
    while (index > 0 && showCount >= 0) {
      bindComment(moreClickListener, otherView.get(showCount), comments.get(index));
      showCount--;
      index--;
    }
    // More than four comments don't all fit, so the more row shows the total count and reuses the
    // rows' click listener.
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

  /**
   * Builds one row as spans. It starts with the sender name in the title color. If the answered
   * comment is in the local comment store, the reply label and that comment's sender follow. Then
   * come a colon and the text, with newlines turned into spaces. Clearing the text first matters
   * because every later piece is appended. The post date is shown as month.day hour:minute.
   */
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
    commentContent.append(StringUtil.highlightSpan(StringUtil.trimOrEmpty(comment.getContent()).replace("\n", " "), contentColor, 0, -1));

    commentView.setOnClickListener(moreClickListener);
  }

  /**
   * The current user, or sender id "-1", shows as the fixed label 我. Other senders use their
   * display name from the contacts store, and an unknown sender gets a single space.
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
