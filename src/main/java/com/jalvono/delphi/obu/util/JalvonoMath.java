package com.jalvono.delphi.obu.util;

/**
 * Number comparisons that allow for floating-point error.
 */
public final class JalvonoMath {

    private JalvonoMath() {
    }

    /**
     * True when a and b differ by less than epsilon.
     */
    public static boolean equals(double a, double b, double epsilon) {
        return Math.abs(a - b) < epsilon;
    }
}
