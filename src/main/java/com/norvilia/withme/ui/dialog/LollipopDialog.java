/*
 * Message dialog with a title, content, and either a cancel/sure pair or a single iknown button.
 * Each button is first wired to this dialog's onClick, which dismisses. The setters relabel a
 * button, can swap in a caller listener, and toggle visibility. Each setter leaves either the pair
 * or the single button visible, so the last one called decides which set shows.
 */
package com.norvilia.withme.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvilia.withme.R;

public class LollipopDialog extends BaseDialog implements View.OnClickListener {

    public LollipopDialog(Context context) {
        super(context);
        setContentView(R.layout.lollipop_dialog_view);
        setCancelable(true);

        // Default listeners: any of the three buttons dismisses the dialog until a setter replaces
        // its listener.
        findViewById(R.id.message_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.message_dialog_sure).setOnClickListener(this);
        findViewById(R.id.message_dialog_iknown).setOnClickListener(this);
    }

    public LollipopDialog setTitleIcon(int resId) {
        // The icon view is made visible here, so a dialog without this call keeps whatever
        // visibility the layout gives it.
        findViewById(R.id.message_dialog_title_icon).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.message_dialog_title_icon)).setImageResource(resId);
        return this;
    }

    public LollipopDialog setContent(String content) {
        ((TextView) findViewById(R.id.message_dialog_content)).setText(content);
        return this;
    }

    public LollipopDialog setTitle(String title) {
        findViewById(R.id.message_dialog_title).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.message_dialog_title)).setText(title);
        return this;
    }

    public LollipopDialog setCancelButton(String content, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_cancel)).setText(content);
        // A non-null listener replaces the dismissing default, so the dialog stays open after this
        // button unless the listener dismisses it; null keeps the default.
        if (clickListener != null) findViewById(R.id.message_dialog_cancel).setOnClickListener(clickListener);
        // Two-button mode: the single iknown button is hidden and both cancel and sure are shown,
        // even if only one of them was configured.
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_sure).setVisibility(View.VISIBLE);

        return this;
    }

    public LollipopDialog setCancelButtonColor(String content,int color, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_cancel)).setText(content);
        ((TextView) findViewById(R.id.message_dialog_cancel)).setTextColor(getContext().getResources().getColorStateList(color));
        if (clickListener != null) findViewById(R.id.message_dialog_cancel).setOnClickListener(clickListener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_sure).setVisibility(View.VISIBLE);

        return this;
    }

    public LollipopDialog setSureButton(String content, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_sure)).setText(content);
        if (clickListener != null) findViewById(R.id.message_dialog_sure).setOnClickListener(clickListener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_sure).setVisibility(View.VISIBLE);
        return this;
    }

    public LollipopDialog setSureButtonColor(String content,int color, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_sure)).setText(content);
        ((TextView) findViewById(R.id.message_dialog_sure)).setTextColor(getContext().getResources().getColorStateList(color));
        if (clickListener != null) findViewById(R.id.message_dialog_sure).setOnClickListener(clickListener);
        findViewById(R.id.message_dialog_iknown).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_sure).setVisibility(View.VISIBLE);
        return this;
    }


    public LollipopDialog setIknownButton(String content, View.OnClickListener clickListener) {
        ((TextView) findViewById(R.id.message_dialog_iknown)).setText(content);
        if (clickListener != null) findViewById(R.id.message_dialog_iknown).setOnClickListener(clickListener);
        // Single-button mode, the reverse of the pair setters: cancel and sure are hidden.
        findViewById(R.id.message_dialog_iknown).setVisibility(View.VISIBLE);
        findViewById(R.id.message_dialog_cancel).setVisibility(View.GONE);
        findViewById(R.id.message_dialog_sure).setVisibility(View.GONE);
        return this;
    }


    @Override
    public void onClick(View v) {
        // Only reached while a button still has this default listener.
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
