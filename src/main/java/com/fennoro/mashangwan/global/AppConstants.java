/*
 * Holds one shared string key, first_open, as a compile-time constant.
 */
package com.fennoro.mashangwan.global;

public class AppConstants {
    public static final String FIRST_OPEN = "first_open";
}
