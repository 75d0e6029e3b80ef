/*
 * Stand-in written for this project from its callers: the desugar runtime's ThrowableExtension
 * (not served by a registry). Only the member the project calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
