/*
 * Plain stand-in written for this project from its callers: the device-identifier SDK's loader.
 * It loads nothing.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    private JLibrary() {
    }

    public static void InitEntry(Context context) {
    }
}
