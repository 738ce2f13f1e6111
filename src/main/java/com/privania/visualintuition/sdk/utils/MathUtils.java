package com.privania.visualintuition.sdk.utils;

import android.graphics.PointF;

/**
 * Класс для обработки всяческой математики
 */

public class MathUtils {

    /**
     * Inside means all three cross products share a sign, so the vertices may be in either winding
     * order. Zero counts as non-negative, so a point on an edge depends on the other two signs.
     */
    public static boolean pointInTriangle(PointF mypt, PointF p1, PointF p2, PointF p3) {
        float  d1 = crossProduct(mypt, p1, p2);
        boolean b1  = d1 < 0.0f;

        float d2 =crossProduct(mypt, p2, p3);

        boolean b2 = d2 < 0.0f;

        float d3 = crossProduct(mypt, p3, p1);
        boolean b3 = d3 < 0.0f;

        return b1 == b2 && b2 == b3;
    }

    // Sign tells on which side of the line through points 1 and 2 the query point (x3, y3) lies
    private static float crossProduct(PointF p, PointF p1, PointF p2) {
        return crossProduct(p.x, p.y, p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * E.g. (0,0), (1,0), (0,1): (0-0)*(0-1) - (1-0)*(0-1) = 1.
     */
    private static float crossProduct(float x1, float y1, float x2, float y2, float x3, float y3) {
        return (x1 - x3) * (y2 - y3) - (x2 - x3) * (y1 - y3);
    }
}
