/*
 * Exposes the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.obvomex.ObvoMex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obvomex.ObvoMex.DenverBroncos.permission.C2D_MESSAGE";
    }
}
