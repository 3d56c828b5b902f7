/*
 * Names the app's custom C2D message and maps receive permissions as string constants under its
 * package.
 */
package com.nordeto;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.nordeto.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.nordeto.permission.MAPS_RECEIVE";
    }
}
