/*
 * Draws a vertical strip of section labels near the list's right edge, maps a touch on it to a
 * section and jumps the list to that section through the adapter's SectionIndexer. Visibility
 * follows states 0 hidden, 1 fading in, 2 fully shown and 3 waiting then fading out. FadeHandler
 * advances alpha in 10 ms ticks and invalidates the list after each one. onSizeChanged is the only
 * place bounds is set, so it must run before draw, isInside or handleTouch. Once pinned, no fade
 * tick is ever queued.
 */
package com.norvilia.withme.ui.listview.feature.indexbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.norvilia.withme.module.app.base.WeakHandler;

public class QuickIndexBar {

    private int viewWidth;
    private int viewHeight;
    private RectF bounds;

    static class FadeHandler extends WeakHandler<QuickIndexBar> {

        public FadeHandler(QuickIndexBar thisArg) {
            super(thisArg);
        }

        @Override
        public void handleWeakMessage(QuickIndexBar thisArg, Message msg) {
            switch (thisArg.state) {
                case 1:
                    thisArg.alpha = (float) (thisArg.alpha + (1 - thisArg.alpha) * 0.2);
                    if (thisArg.alpha > 0.9) {
                        thisArg.alpha = 1;
                        // setState(2) clears the queue, but the tick posted below still fires, and
                        // in state 2 it moves on to the 3-second wait.
                        thisArg.setState(2);
                    }
                    thisArg.listView.invalidate();
                    thisArg.scheduleFade(10L);
                    break;
                case 2:
                    thisArg.setState(3);
                    break;
                case 3:
                    thisArg.alpha = (float) (thisArg.alpha - thisArg.alpha * 0.2);
                    if (thisArg.alpha < 0.1) {
                        thisArg.alpha = 0;
                        // The tick posted below after reaching 0 matches no case and posts nothing
                        // more, so the loop stops there.
                        thisArg.setState(0);
                    }
                    thisArg.listView.invalidate();
                    thisArg.scheduleFade(10L);
                    break;
            }
        }
    }

    private int state = 0;

    /**
     * Section under the finger, or -1 when there is none; a value of 0 or more also makes draw
     * show the large preview letter.
     */
    private int touchedSection = -1;
    private boolean touching = false;

    private ListView listView = null;

    private SectionIndexer sectionIndexer = null;

    private float alpha;

    /**
     * Set by pin and never cleared; while it is true, scheduleFade posts nothing.
     */
    private boolean locked = false;


    FadeHandler handler = new FadeHandler(this);

    private float density;

    private float scaledDensity;

    private float sectionWidth;

    private float sectionPadding;

    private float textPadding;

    public QuickIndexBar(Context context, ListView listView) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.listView = listView;
        // Picks up the list's current adapter. The sizes below are dp scaled to pixels, so 18 dp
        // is 36 px at density 2.
        setAdapter(this.listView.getAdapter());
        this.sectionWidth = 18 * this.density;
        this.sectionPadding = 10 * this.density;
        this.textPadding = 5 * this.density;
    }

    public void draw(Canvas canvas) {
        if (state == 0) {
            return;
        }
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAlpha((int) (0 * alpha));
        backgroundPaint.setAntiAlias(true);
        canvas.drawRoundRect(bounds, 5 * density, 5 * density, backgroundPaint);

        String[] sections = getSections();
        if (sections == null || sections.length == 0) {
            return;
        }

        // The preview is a square centred in the view. Its side is the large text's height plus
        // textPadding on each side, and the letter's baseline sits textPadding below the square's
        // top.
        if (touchedSection >= 0) {
            Paint previewPaint = new Paint();
            previewPaint.setColor(Color.BLACK);
            previewPaint.setAlpha(96);
            previewPaint.setAntiAlias(true);
            previewPaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

            Paint previewTextPaint = new Paint();
            previewTextPaint.setColor(Color.WHITE);
            previewTextPaint.setAntiAlias(true);
            previewTextPaint.setTextSize(50 * scaledDensity);

            float previewTextWidth = previewTextPaint.measureText(sections[touchedSection]);
            float previewSize = 2 * textPadding + previewTextPaint.descent() - previewTextPaint.ascent();
            RectF previewRect = new RectF(
                    (viewWidth - previewSize) / 2
                    , (viewHeight - previewSize) / 2
                    , (viewWidth - previewSize) / 2 + previewSize
                    , (viewHeight - previewSize) / 2 + previewSize
            );

            canvas.drawRoundRect(previewRect, 5 * density, 5 * density, previewPaint);
            canvas.drawText(sections[touchedSection]
                    , previewRect.left + (previewSize - previewTextWidth) / 2 - 1
                    , previewRect.top + textPadding - previewTextPaint.ascent() + 1
                    , previewTextPaint
            );
        }

        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setAlpha((int) (255 * alpha));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(12 * scaledDensity);
        // Each label gets an equal slice of the bar after sectionPadding is taken off both ends,
        // and is centred in that slice and across sectionWidth. A 500 px bar with 20 px padding
        // and 23 sections gives 20 px slices.
        float sectionHeight = (bounds.height() - 2 * sectionPadding) / sections.length;
        float paddingTop = (sectionHeight - (textPaint.descent() - textPaint.ascent())) / 2;
        for (int i = 0; i < sections.length; i++) {
            float paddingLeft = (sectionWidth - textPaint.measureText(sections[i])) / 2;
            canvas.drawText(sections[i]
                    , bounds.left + paddingLeft
                    , bounds.top + sectionPadding + i * sectionHeight + paddingTop - textPaint.ascent()
                    , textPaint
            );
        }
    }

    public boolean handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moves count only after a down has landed on the bar. While dragging, every move
                // is consumed even outside the bar, but the selection follows the finger only
                // inside it.
                if (!touching) {
                    break;
                }
                if (isInside(ev.getX(), ev.getY())) {
                    touchedSection = getSectionAt(ev.getY());
                    if (listView != null && sectionIndexer != null) {
                        listView.setSelection(sectionIndexer.getPositionForSection(touchedSection));
                    }
                }
                return true;
            case MotionEvent.ACTION_DOWN:
                if (state == 0) {
                    break;
                }
                if (isInside(ev.getX(), ev.getY())) {
                    // A down on a visible bar cancels any pending fade, so the bar stays shown
                    // while it is dragged.
                    setState(2);
                } else {
                    break;
                }
                touching = true;
                touchedSection = getSectionAt(ev.getY());
                if (sectionIndexer != null && listView != null) {
                    listView.setSelection(sectionIndexer.getPositionForSection(touchedSection));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Release ends the drag and, if the bar was fully shown, starts the 3-second wait
                // before the fade-out. The event itself is not consumed.
                if (touching) {
                    touching = false;
                    touchedSection = -1;
                }
                if (state == 2) {
                    setState(3);
                }
                break;
        }
        return false;
    }

    /**
     * The bar is sectionWidth wide, 2 dp in from the right edge, and inset by sectionPadding plus
     * 70 dp at the top and bottom. At density 2 in an 800 px tall view it spans y 160 to 640.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.bounds = new RectF(
                w - 2 * density - sectionWidth
                , sectionPadding + 70 * density
                , w - 2 * density
                , h - sectionPadding - 70 * density
        );
    }

    public void show() {
        // From hidden, this starts the fade-in. While waiting or fading out, it restores full
        // opacity and restarts the 3-second wait.
        if (state == 0) {
            setState(1);
        } else if (state == 3) {
            setState(3);
        }
    }

    public void hide() {
        if (state == 2) {
            setState(3);
        }
    }

    public void setAdapter(Adapter adapter) {
        // An adapter without SectionIndexer leaves the previous indexer in place.
        if (adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
        }
    }

    public String[] getSections() {
        // The indexer must return a String[], because the array is cast, not converted.
        return sectionIndexer != null ? (String[]) sectionIndexer.getSections() : null;
    }

    private void setState(int state) {
        if (state < 0 || state > 3) {
            return;
        }
        this.state = state;
        switch (this.state) {
            case 1:
                alpha = 0f;
                scheduleFade(0);
                break;
            case 2:
                handler.removeMessages(0);
                break;
            case 3:
                alpha = 1f;
                scheduleFade(3000L);
                break;
            case 0:
                handler.removeMessages(0);
                break;
        }
    }

    public boolean isInside(float x, float y) {
        // Accepts any x at or to the right of the bar's left edge, and any y within its vertical
        // span.
        return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
    }

    private int getSectionAt(float y) {
        String[] sections = getSections();
        if (sections == null || sections.length == 0) {
            return 0;
        }
        // Touches in the top padding map to the first section and those in the bottom padding to
        // the last. With 20 px slices, a y 105 px below the top padding gives section 5.
        if (y < bounds.top + sectionPadding) {
            return 0;
        }
        if (y >= bounds.top + bounds.height() - sectionPadding) {
            return sections.length - 1;
        }
        float sectionHeight = (bounds.height() - 2 * sectionPadding) / sections.length;
        return (int) ((y - bounds.top - sectionPadding) / sectionHeight);
    }


    public void pin() {
        // Shows the bar at full opacity at once, skipping the fade-in.
        this.locked = true;
        this.alpha = 1;
        this.state = 2;
        setState(2);
    }

    private void scheduleFade(long mills) {
        if (!locked) {
            // Clearing the queue first keeps a single pending tick, so repeated calls restart the
            // delay instead of stacking ticks.
            handler.removeMessages(0);
            handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + mills);
        }
    }


}
