/*
 * Renders the action buttons under a person card and carries out what each one does: inviting
 * through a social share, opening settings, renaming, opening a shared house or starting a new
 * one. The constructor inflates the layout and wires every click handler at once. The handlers
 * read the activity, user and share helper that only init supplies, so init must run before any
 * button is tapped. init also registers the share helper for activity results and picks the share
 * image from the stored avatar, while the host chooses the visible button group through
 * showLayout.
 */
package com.norvilia.withme.module.common.kit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.norvilia.dblib.android.User;
import com.norvilia.social.ShareHelper;
import com.norvilia.social.share.SHARE_MEDIA;
import com.norvilia.withme.R;
import com.norvilia.withme.app.analytics.EventAgent;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.base.BaseActivity;
import com.norvilia.withme.module.common.PersonCardActivity;
import com.norvilia.withme.module.setting.ModifyNickNameActivity;
import com.norvilia.withme.module.setting.PersonSettingActivity;
import com.norvilia.withme.module.share.callback.ShareResultListener;
import com.norvilia.withme.module.timeline.house.HouseActivity;
import com.norvilia.withme.module.timeline.house.NewBuildHouseActivity;
import com.norvilia.withme.ui.anim.AnimationHelper;
import com.norvilia.withme.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CardButtonView extends FrameLayout {

    /**
     * Set by init and null until then; every click handler except the invite animation
     * dereferences one of these three fields.
     */
    private PersonCardActivity personCardActivity;
    private ShareHelper shareManager;
    private User user;

    public CardButtonView(Context context) {
        this(context, null);
    }

    public CardButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated content directly to this layout, so the bind methods called next
        // can find the buttons with findViewById.
        LayoutInflater.from(context).inflate(R.layout.item_card_button_content, this, true);
        bindInviteButton();
        bindShareButtons();
        bindSelfStatusButton();
        bindNameAndZoneButtons();
        bindAddFriendButton();
    }

    public void init(PersonCardActivity activity, User user) {
        this.user = user;
        this.personCardActivity = activity;
        // A new helper is made on each init call, and the listener registered below forwards the
        // host activity's results to it.
        shareManager = new ShareHelper(activity);
        shareManager.initPlatforms();
        activity.addActivityResultListener(new BaseActivity.ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                shareManager.onActivityResult(requestCode, resultCode, data);
            }
        });
        // The avatar comes from the signed-in user's store, not from the card's user, so the share
        // image is the sharer's own avatar or the launcher icon.
        loadAvatar(UserStore.getAvatar());
    }

    private void loadAvatar(String avatarUrl) {
        if (avatarUrl == null) {
            shareManager.setImageResId(R.drawable.ic_launcher);
        } else if (avatarUrl.startsWith("http")) {
            shareManager.setImageUrl(avatarUrl);
        } else if (avatarUrl.startsWith("file://")) {
            ImageLoader.getInstance().loadImage(avatarUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    shareManager.setImageResId(R.drawable.ic_launcher);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        shareManager.setImageBitmap(bitmap);
                    } else {
                        shareManager.setImageResId(R.drawable.ic_launcher);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    shareManager.setImageResId(R.drawable.ic_launcher);
                }
            });
        } else {
            shareManager.setImageResId(R.drawable.ic_launcher);
        }
    }

    /**
     * Fades the invite button out, then fades the share group in. The invite button is disabled
     * during its fade, so a second tap cannot start the sequence again midway.
     */
    private void bindInviteButton() {
        setClickListener(R.id.button_invite, new OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationHelper.showWithAnimation(findViewById(R.id.button_invite)
                        , R.anim.fast_fade_out, new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                findViewById(R.id.button_invite).setEnabled(false);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The button is set to GONE before it is re-enabled, so it stays
                                // out of the layout once the share group appears.
                                setVisibility(R.id.button_invite, false);
                                findViewById(R.id.button_invite).setEnabled(true);
                                AnimationHelper.showWithAnimation(findViewById(R.id.layout_share)
                                        , R.anim.fast_fade_in, new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                                findViewById(R.id.layout_share).setEnabled(false);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                findViewById(R.id.layout_share).setEnabled(true);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
            }
        });
    }

    private void bindShareButtons() {
        setClickListener(R.id.share_qq, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard(R.id.share_qq);
            }
        });
        setClickListener(R.id.share_weixin, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard(R.id.share_weixin);
            }
        });
        setClickListener(R.id.share_weixin_circle, new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCard(R.id.share_weixin_circle);
            }
        });
    }

    /**
     * Builds an invite link from the current user's id and the card user's id, a localized title,
     * and a text that names the sharer, then passes them to the helper for the chosen platform.
     * This needs init to have set user and shareManager. The WEIXIN and WEIXIN_CIRCLE cases log
     * the same event name, and any id other than the three share buttons only shows the
     * cannot_support message.
     */
    public void shareCard(int shareTo) {
        String shareUrl = "http://share.example/p/join-letter?invite_uid="
                + UserStore.getUserId() + "&friend_uid=" + user.getUid();
        String title = getContext().getString(R.string.slogan_invite_you);
        String content = UserStore.getNickName() + " " + getContext().getString(R.string.inviting_you);
        ShareResultListener listener = new ShareResultListener();
        switch (shareTo) {
            // Unlike the other two cases, this one makes no setTitle call.
            case R.id.share_weixin_circle:
                shareManager.setTargetUrl(title);
                shareManager.setText(shareUrl);
                shareManager.shareWithoutMedia(SHARE_MEDIA.WEIXIN_CIRCLE, listener);
                EventAgent.logEvent("PERSON_CARD_WEIXIN_CLICK");
                break;
            case R.id.share_weixin:
                shareManager.setTargetUrl(content);
                shareManager.setTitle(title);
                shareManager.setText(shareUrl);
                shareManager.shareWithoutMedia(SHARE_MEDIA.WEIXIN, listener);
                EventAgent.logEvent("PERSON_CARD_WEIXIN_CLICK");
                break;
            case R.id.share_qq:
                shareManager.setTargetUrl(content);
                shareManager.setTitle(title);
                shareManager.setText(shareUrl);
                shareManager.shareWithoutMedia(SHARE_MEDIA.QQ, listener);
                EventAgent.logEvent("PERSON_CARD_QQ_CLICK");
                break;
            default:
                ToastUtil.showRes(R.string.cannot_support);
                break;
        }
    }

    /**
     * Starts the settings screen, then calls onBackPressed on the card activity; each navigation
     * button here uses this same start-then-back order.
     */
    private void bindSelfStatusButton() {
        setClickListener(R.id.button_self_status, new OnClickListener() {
            @Override
            public void onClick(View v) {
                personCardActivity.startActivity(new Intent(personCardActivity, PersonSettingActivity.class));
                personCardActivity.onBackPressed();
            }
        });
    }

    private void bindNameAndZoneButtons() {
        setClickListener(R.id.button_change_name, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the remark editor for the card user's uid, which needs user to have been
                // set by init.
                ModifyNickNameActivity.launchForRemark(personCardActivity, user.getUid());
                personCardActivity.onBackPressed();
            }
        });
        setClickListener(R.id.button_together_zone, new OnClickListener() {
            @Override
            public void onClick(View v) {
                HouseActivity.openHouse(personCardActivity, user.getUid());
                personCardActivity.onBackPressed();
            }
        });
    }

    private void bindAddFriendButton() {
        setClickListener(R.id.button_add_friend, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value 32 is passed as it stands; ContactsFragment passes the same value when
                // it starts this screen.
                NewBuildHouseActivity.start(personCardActivity
                        , user, 32);
                personCardActivity.onBackPressed();
            }
        });
    }

    // Shows exactly one button group: 0 invite, 1 share, 2 self, 3 contacts, 4 add friend.
    public void showLayout(int layoutCode) {
        setVisibility(R.id.layout_invite, false);
        setVisibility(R.id.layout_share, false);
        setVisibility(R.id.layout_self, false);
        setVisibility(R.id.layout_contacts, false);
        setVisibility(R.id.layout_add_friend, false);
        switch (layoutCode) {
            case 0:
                setVisibility(R.id.layout_invite, true);
                break;
            case 1:
                setVisibility(R.id.layout_share, true);
                break;
            case 2:
                setVisibility(R.id.layout_self, true);
                break;
            case 3:
                setVisibility(R.id.layout_contacts, true);
                break;
            case 4:
                setVisibility(R.id.layout_add_friend, true);
                break;
            // Codes outside 0 to 4 leave all five groups hidden.
            default:
                break;
        }
    }

    /**
     * Looks up a child by id and switches it between VISIBLE and GONE. A missing id is skipped
     * silently and null is returned. The cast of the result is unchecked, so asking for the wrong
     * type fails only where the caller uses it.
     */
    private <T extends View> T setVisibility(int resId, boolean visible) {
        View view = findViewById(resId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return (T) view;
    }

    /**
     * Handles a missing id the same way as setVisibility: the view is not found, so no listener is
     * set and null is returned.
     */
    private <T extends View> T setClickListener(int resId, View.OnClickListener onClickListener) {
        View view = findViewById(resId);
        if (view != null) {
            view.setOnClickListener(onClickListener);
        }
        return (T) view;
    }
}
