/*
 * Holds a mutable app-wide page size, defaulting to ten items.
 */
package com.fenrono.app.android.unit;

public class PageSize {
    public static int PAGE_SIZE = 10;
}
