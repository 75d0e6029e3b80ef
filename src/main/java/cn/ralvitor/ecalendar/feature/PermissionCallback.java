/*
 * Base callback with empty defaults, so callers override onResult for a combined answer or
 * onResults for per-permission answers.
 */
package cn.ralvitor.ecalendar.feature;

public abstract class PermissionCallback {
    public void onResult(boolean isGranted) {
    }
    
    public void onResults(PermissionResult... results) {
    }
}
