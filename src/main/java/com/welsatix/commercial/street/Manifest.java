/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.welsatix.commercial.street;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.welsatix.commercial.street.permission.JPUSH_MESSAGE";
    }
}
