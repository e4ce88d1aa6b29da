// Stand-in for PatternLockView 1.0's utils.PatternLockUtils: a drawn pattern as a string.
package com.andrognito.patternlockview.utils;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternLockUtils {

    private PatternLockUtils() {
    }

    /**
     * The ids of the dots in drawing order, e.g. "0124" for a 3x3 grid.
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        if (pattern != null) {
            for (PatternLockView.Dot dot : pattern) {
                // Unlike the library, which derives each digit from patternLockView's dot count,
                // this leaves patternLockView unused.
                builder.append(dot.getId());
            }
        }
        return builder.toString();
    }
}
