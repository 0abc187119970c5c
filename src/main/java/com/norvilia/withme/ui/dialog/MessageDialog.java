/*
 * Message dialog with a title, content, and either a cancel/sure pair inside
 * message_dialog_button_layout or a single iknown button. Most string, resource and colored setter
 * variants funnel into setCancelButton, setSureButton or setIknownButton. Those relabel the
 * button, can install a caller listener in place of the default dismiss, and toggle the pair
 * container against the iknown button.
 */
package com.norvilia.withme.ui.dialog;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.widget.TextView;

import com.dalriria.util.ResourceUtils;
import com.norvilia.withme.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener {

    public MessageDialog(Context context) {
        super(context);
        setContentView(R.layout.ios_dialog_message_view);
        setCancelable(true);

        // Until a setter's non-null listener replaces it, every button dismisses through onClick.
        findViewById(R.id.message_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.message_dialog_sure).setOnClickListener(this);
        findViewById(R.id.message_dialog_iknown).setOnClickListener(this);
    }


    public MessageDialog setContent(String content) {
        ((TextView) findViewById(R.id.message_dialog_content)).setText(content);
        return this;
    }

    public MessageDialog setContentRes(int contentRes) {
        setContent(getContext().getString(contentRes));
        return this;
    }

    public MessageDialog setContentSpanned(Spannable span) {
        ((TextView) findViewById(R.id.message_dialog_content)).setText(span);
        return this;
    }

    public MessageDialog setContentGravity(int gravity) {
        ((TextView) findViewById(R.id.message_dialog_content)).setGravity(gravity);
        return this;
    }

    public MessageDialog setTitleColor(int resColor) {
        ((TextView) findViewById(R.id.message_dialog_title)).setTextColor(ResourceUtils.getColor(resColor));
        return this;
    }

    public MessageDialog setTitle(String title) {
        // Made visible here; without a call to setTitle or setTitleRes the title keeps its layout
        // visibility.
        findViewById(R.id.message_dialog_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.message_dialog_title)).setText(title);
        return this;
    }

    public MessageDialog setTitleRes(int titleRes) {
        setTitle(getContext().getString(titleRes));
        return this;
    }

    public MessageDialog setCancelButtonRes(int contentRes, View.OnClickListener clickListener) {
        return setCancelButton(getContext().getString(contentRes), clickListener);
    }

    public MessageDialog setCancelButton(String content, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_cancel)).setText(content);
        // A non-null listener replaces the dismissing default, so the dialog then stays open
        // unless that listener dismisses it.
        if (clickListener != null) findViewById(R.id.message_dialog_cancel).setOnClickListener(clickListener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        // Shows the whole button container, so the sure button appears too, with its layout text,
        // even if only cancel was configured.
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
        return this;
    }


    public MessageDialog setCancelButtonColor(String content, int color, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_cancel)).setTextColor(color);
        return setCancelButton(content, clickListener);
    }

    public MessageDialog setCancelButtonResColor(int contentRes, int color, View.OnClickListener clickListener) {
        // The label is resolved by ResourceUtils.getString, and color is forwarded unchanged to
        // setCancelButtonColor.
        return setCancelButtonColor(ResourceUtils.getString(contentRes), color, clickListener);
    }

    public MessageDialog setSureButtonRes(int contentRes, View.OnClickListener clickListener) {
        return setSureButton(getContext().getString(contentRes), clickListener);
    }

    public MessageDialog setSureButtonResColor(int contentRes, int color, View.OnClickListener clickListener) {
        return setSureButtonColor(ResourceUtils.getString(contentRes), color, clickListener);
    }

    public MessageDialog setSureButtonColor(String content, int color, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_sure)).setTextColor(color);
        return setSureButton(content, clickListener);
    }

    public MessageDialog setIknownButtonRes(int contentRes, View.OnClickListener clickListener) {
        return setIknownButton(ResourceUtils.getString(contentRes), clickListener);
    }

    public MessageDialog setIknownButtonResColor(int contentRes, int color, View.OnClickListener clickListener) {
        // Here both the label and the color are resources, each resolved through ResourceUtils
        // before setIknownButtonColor applies them.
        return setIknownButtonColor(ResourceUtils.getString(contentRes), ResourceUtils.getColor(color), clickListener);
    }

    public MessageDialog setSureButton(String content, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_sure)).setText(content);
        if (clickListener != null) findViewById(R.id.message_dialog_sure).setOnClickListener(clickListener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setIknownButton(String content, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_iknown)).setText(content);
        if (clickListener != null) findViewById(R.id.message_dialog_iknown).setOnClickListener(clickListener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.VISIBLE);
        // Single-button mode hides the whole cancel/sure container.
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);
        return this;
    }


    /**
     * Repeats setIknownButton's steps itself rather than delegating, so a change to one must be
     * mirrored in the other.
     */
    public MessageDialog setIknownButtonColor(String content, int color, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_iknown)).setText(content);
        ((TextView) findViewById(R.id.message_dialog_iknown)).setTextColor(color);
        if (clickListener != null) findViewById(R.id.message_dialog_iknown).setOnClickListener(clickListener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_button_layout).setVisibility(View.GONE);
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only reached by buttons still using the default listener; each of the three closes the
        // dialog.
        switch (v.getId()) {
            case R.id.message_dialog_iknown:
            case R.id.message_dialog_cancel:
            case R.id.message_dialog_sure:
                dismiss();
                break;
            default:
                break;
        }
    }

}
