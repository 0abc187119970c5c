/*
 * Turns touches into a pattern and draws it. onTouchEvent adds hit dots to the pattern list and
 * the drawn grid, and onDraw paints rings, filled centres, connecting lines and a line to the
 * finger from those fields. ACTION_UP hands the listener a copy of the list. clearRunnable, posted
 * on the view, resets the same state later so a shown result can stay up for a while; a new touch
 * cancels it.
 */
package com.dalriria.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 gesture pad. A stroke through the dots makes a pattern (a dot skipped over on a straight
 * line between two dots is taken too); onPatternStart comes when a stroke begins and
 * onPatternDetected with the cells when it ends. setPattern(DisplayMode) colours the pattern shown
 * (ERROR red), clearPattern(delay) clears it after a delay.
 */
public class LockPatternView extends View {

    public enum DisplayMode {
        DEFAULT,
        ERROR
    }

    private static final int COLOR_NORMAL = Color.rgb(0xCC, 0xCC, 0xCC);
    private static final int COLOR_DEFAULT = Color.rgb(0x39, 0x89, 0xD3);
    private static final int COLOR_ERROR = Color.rgb(0xEC, 0x59, 0x5C);

    /**
     * pattern keeps the drawing order, and drawn answers "already taken?" in one lookup; add and
     * clearPattern always change both together, and new code must too.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.DEFAULT;
    private OnPatternListener listener;
    private boolean inProgress;
    private float touchX, touchY;

    /**
     * A single shared instance, so removeCallbacks can find the pending clear and drop it.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setPattern(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern(long delay) {
        // An earlier pending clear is dropped first, so only the latest request counts:
        // clearPattern(1000) after an error leaves the red pattern up for one second, and a delay
        // of 0 or less clears at once.
        removeCallbacks(clearRunnable);
        if (delay <= 0) {
            clearPattern();
        } else {
            postDelayed(clearRunnable, delay);
        }
    }

    public void removeClearPatternCallback() {
        removeCallbacks(clearRunnable);
    }

    /**
     * Also puts displayMode back to DEFAULT, so the next stroke isn't drawn in the error colour.
     */
    private void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.DEFAULT;
        invalidate();
    }

    private float cellSize() {
        // Uses the smaller inner side: a 300 x 360 view with 30 padding on each side gives
        // min(240, 300) / 3 = 80, and then centerX(1) is 30 + 80 * 1.5 = 150.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellSize() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellSize() * (row + 0.5f);
    }

    private Cell hit(float x, float y) {
        float size = cellSize();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // A dot counts when the touch lies within 0.35 of a cell from its centre (28 px
                // for 80 px cells), so a touch in the gaps returns null and adds nothing.
                if (Math.hypot(x - centerX(column), y - centerY(row)) < size * 0.35f) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void add(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A dot passed over on the way (two steps in a straight line) joins first
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                // E.g. a step from (0,0) to (2,2) gives steps of (2,2) and a middle of (1,1); a
                // step from (0,0) to (1,2) fails the test above and adds no middle dot.
                int midRow = last.row + dRow / 2;
                int midColumn = last.column + dColumn / 2;
                if (!drawn[midRow][midColumn]) {
                    drawn[midRow][midColumn] = true;
                    pattern.add(Cell.of(midRow, midColumn));
                }
            }
        }
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a clear still pending from the last attempt, which would otherwise wipe
                // the new stroke part-way.
                removeCallbacks(clearRunnable);
                clearPattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                // fall through: the touched dot joins at once
            case MotionEvent.ACTION_MOVE:
                Cell cell = hit(touchX, touchY);
                // The drawn check keeps a dot from joining twice when the finger passes back over
                // it.
                if (cell != null && !drawn[cell.row][cell.column]) {
                    add(cell);
                }
                // Redraws on every move, not only when a dot joins, so the line to the finger
                // follows it.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                invalidate();
                if (!pattern.isEmpty() && listener != null) {
                    // A copy is passed, so a later clear doesn't empty the listener's list; a
                    // stroke that hit no dot gets onPatternStart but no onPatternDetected.
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the later events of the
        // stroke coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = cellSize();
        int color = displayMode == DisplayMode.ERROR ? COLOR_ERROR : COLOR_DEFAULT;
        paint.setStrokeWidth(size * 0.04f);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(drawn[row][column] ? color : COLOR_NORMAL);
                // Rings have a radius of 0.3 of a cell, filled centres 0.1 and strokes 0.04, i.e.
                // 24, 8 and 3.2 px for 80 px cells.
                canvas.drawCircle(centerX(column), centerY(row), size * 0.3f, paint);
                if (drawn[row][column]) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(column), centerY(row), size * 0.1f, paint);
                }
            }
        }
        paint.setColor(color);
        // The loop starts at 1 so each line joins a dot to the one before it; a single dot draws
        // no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
        }
        // While the stroke lasts, a line also runs from the last dot to the finger's last
        // position.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
        }
    }

    /**
     * One dot of the pad; there is one instance per dot, so cells compare by identity.
     */
    public static final class Cell {
        /**
         * Built once when the class loads; of() with a row or column outside 0..2 throws
         * ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternDetected(List<Cell> pattern);
    }
}
