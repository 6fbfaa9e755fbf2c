/*
 * Holds the push-message permission name as a constant string.
 */
package com.fennoro.mashangwan;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.fennoro.mashangwan.permission.JPUSH_MESSAGE";
}
}
