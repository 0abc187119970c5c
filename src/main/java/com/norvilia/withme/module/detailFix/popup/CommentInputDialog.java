/*
 * A full-width dialog at the bottom of the screen for typing a comment. When a listener is set, OK
 * trims the text; blank input shows a toast and keeps the dialog open, and anything else goes to
 * onSubmit before the dialog dismisses. Without a listener, OK only dismisses. showReplyUser fills
 * the reply header with the user's avatar or name. The keyboard is requested after show and hidden
 * before every dismiss.
 */
package com.norvilia.withme.module.detailFix.popup;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvilia.dblib.android.User;
import com.norvilia.withme.R;
import com.norvilia.withme.module.app.imageloader.ImageLoadManager;
import com.norvilia.withme.module.app.imageloader.ImageSize;
import com.norvilia.withme.ui.dialog.BaseDialog;
import com.norvilia.withme.ui.imageview.CircleTextImageView;
import com.norvilia.withme.utils.KeyboardUtils;
import com.norvilia.withme.utils.StringUtil;
import com.norvilia.withme.utils.ToastUtil;

public class CommentInputDialog extends BaseDialog {

    private EditText commentEdit;

    private OnCommentSubmitListener commentListener;

    public CommentInputDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.comment_input_layout);
        commentEdit = (EditText) findViewById(R.id.comment_edit);

        findViewById(R.id.comment_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    if (StringUtil.isBlank(StringUtil.trimOrEmpty(commentEdit.getText().toString()))) {
                        ToastUtil.showText("评论不能为空");
                        return;
                    }
                    commentListener.onSubmit(StringUtil.trimOrEmpty(commentEdit.getText().toString()));
                }
                dismiss();
            }
        });

        setGravityFullWidth(Gravity.BOTTOM);
    }

    /**
     * A null user leaves the header as the layout defines it.
     */
    public void showReplyUser(User user) {
        if(user != null) {
            TextView textView = (TextView) findViewById(R.id.comment_title);
            // Appends a full-width colon to the reply label.
            textView.setText(getContext().getString(R.string.reply) + "：");

            CircleTextImageView view = (CircleTextImageView) findViewById(R.id.comment_avatar);
            // Uses the user's photo when present; otherwise the circle view shows the display name
            // as text.
            if (!StringUtil.isBlank(user.getPhoto())) {
                ImageLoadManager.getInstance().display(view, ImageSize.SIZE_SSS, user.getPhoto(), R.drawable.ic_default_icon);
            } else {
                view.setText(user.getShowName());
            }

            TextView who = (TextView) findViewById(R.id.comment_who);
            who.setText(user.getShowName());
        }
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideKeyboard(commentEdit);
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Posted to the calling thread's looper, so the keyboard request runs after show has
        // returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(commentEdit);
            }
        });
    }

    public void setCommentListener(OnCommentSubmitListener commentListener) {
        this.commentListener = commentListener;
    }

    public interface OnCommentSubmitListener {
        public void onSubmit(String content);
    }

}
