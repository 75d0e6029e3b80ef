/*
 * Per-permission outcome that requestPermissionsEach fills from the Permission values
 * RxPermissions emits.
 */
package cn.ralvitor.ecalendar.feature;

public class PermissionResult {
    public String name;
    public boolean granted;
    public boolean shouldShowRationale;
}
