/*
 * Turns a list of pad cells into a digit string and compares it with a stored one, so a saved
 * gesture is kept and checked as text.
 */
package com.dalriria.gesturelock.util;

import com.dalriria.gesturelock.widget.LockPatternView;

import java.util.List;

/**
 * A gesture pattern as a string: the index (row * 3 + column) of each cell in drawing order, e.g.
 * "0124".
 */
public class LockPatternUtil {

    public static String patternToString(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            // Each cell gives one digit from 0 to 8, e.g. row 1, column 2 gives 5, and the path
            // (0,0), (1,1), (2,2) becomes "048".
            builder.append(cell.getRow() * 3 + cell.getColumn());
        }
        return builder.toString();
    }

    /**
     * Whether the pattern is the saved one; nothing matches an empty saved pattern.
     */
    public static boolean checkPattern(List<LockPatternView.Cell> pattern, String saved) {
        return saved != null && saved.length() > 0 && saved.equals(patternToString(pattern));
    }
}
