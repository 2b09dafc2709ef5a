/*
 * Exposes a custom permission name as a constant string for code to reference.
 */
package com.raltelio.hjdj.mi;

public final class Manifest {

    public static final class permission {
        public static final String TT_PANGOLIN = "com.raltelio.hjdj.mi.openadsdk.permission.TT_PANGOLIN";
    }
}
