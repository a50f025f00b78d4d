/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.welmeno.vsluh;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.welmeno.vsluh.permission.C2D_MESSAGE";
    }
}
