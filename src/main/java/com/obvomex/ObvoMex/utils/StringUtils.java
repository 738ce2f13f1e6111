package com.obvomex.ObvoMex.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Small string helpers: blank checks, first-letter capitals and the short "1.5K" / "2.25M" number
 * form used for counts, coins and prices.
 */
public class StringUtils {

    private static final String[] RELATIVE_SUFFIXES = {"", "K", "M", "B", "T"};

    private StringUtils() {
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * "john" gives "John". Null and blank text come back unchanged.
     */
    public static String capitalizeFirstLetter(String text) {
        if (isBlank(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * Counts of 1000 and more are shortened with one decimal: 999 gives "999", 1500 gives "1.5K",
     * 2000000 gives "2M".
     */
    public static String formatRelativeNumber(double value) {
        return formatRelativeNumber(value, 1000L, 1);
    }

    /**
     * Values below {@code shortenFrom} are written in full with grouping ("12,345"). From there on
     * the value is divided by the largest power of 1000 it reaches and written with at most
     * {@code decimals} decimals, trailing zeros dropped: (1234567, 1000000, 2) gives "1.23M",
     * (12345, 1000, 1) gives "12.3K".
     */
    public static String formatRelativeNumber(double value, long shortenFrom, int decimals) {
        double abs = Math.abs(value);
        if (abs < shortenFrom || abs < 1000) {
            return new DecimalFormat("#,##0").format(value);
        }
        int index = 0;
        double scaled = abs;
        while (scaled >= 1000 && index < RELATIVE_SUFFIXES.length - 1) {
            scaled /= 1000;
            index++;
        }
        BigDecimal rounded = BigDecimal.valueOf(scaled).setScale(Math.max(decimals, 0), RoundingMode.DOWN).stripTrailingZeros();
        return (value < 0 ? "-" : "") + rounded.toPlainString() + RELATIVE_SUFFIXES[index];
    }
}
