/*
 * Declares an empty class that has no fields, methods or behavior.
 */
package com.fennoro.mashangwan.utils;

public class LionScrollView
{
}
