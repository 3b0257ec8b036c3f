/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.landavo.base.v5;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "au.com.zero200.permission.C2D_MESSAGE";
    }
}
