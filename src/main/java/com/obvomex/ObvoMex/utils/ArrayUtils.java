package com.obvomex.ObvoMex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Array to list conversions.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    public static List<String> from(String[] values) {
        return values == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(values));
    }
}
