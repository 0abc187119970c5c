/*
 * Makes a range of text clickable. A tap starts the intent held by the span from the context held
 * by the span, and drawing keeps ClickableSpan's default look with only the text color replaced.
 */
package com.norvilia.withme.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text in the given color that starts the intent.
 */
public class IntentClickSpan extends ClickableSpan {

    /**
     * The context is held for as long as the span lives.
     */
    private Context context;
    private int color;
    private Intent intent;

    public IntentClickSpan(Context context, int color, Intent intent) {
        this.context = context;
        this.color = color;
        this.intent = intent;
    }

    @Override
    public void onClick(View widget) {
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the default link styling first. setColor afterwards overrides only the
        // color, so the underline stays.
        super.updateDrawState(ds);
        ds.setColor(color);
    }
}
