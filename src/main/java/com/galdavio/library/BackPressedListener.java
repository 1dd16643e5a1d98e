/*
 * Declares a single callback for back-press handling, with no arguments and no result.
 */
package com.galdavio.library;

public interface BackPressedListener {
    void onBackPressed();
}
