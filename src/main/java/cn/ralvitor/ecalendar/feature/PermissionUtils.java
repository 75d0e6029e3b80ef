/*
 * Static helpers over RxPermissions and PermissionChecker. Three methods ask about permissions and
 * report through a PermissionCallback that may be null. Two methods check whether a permission is
 * already granted, and openAppSettings opens this app's settings page, falling back to the general
 * settings screen. Each request builds a new RxPermissions bound to the given activity and answers
 * through its observable rather than a return value.
 */
package cn.ralvitor.ecalendar.feature;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class PermissionUtils {
    public static void requestPermissions(Activity activity, final PermissionCallback callback, String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // RxPermissions emits one Boolean that is true only when every listed permission is
        // granted, and that value goes to onResult. The error handler is empty, so on failure the
        // callback is never called.
        rxPermissions.request(permissions)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if(callback != null) {
                            callback.onResult(granted);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    public static void requestPermissionsEach(Activity activity, final PermissionCallback callback, String... permissions) {
        // Sized to the number of requested names. requestEach emits one Permission per name, and
        // index advances one slot per emission, so the array is filled in arrival order by the
        // time onCompleted hands it over.
        final PermissionResult[] results = new PermissionResult[permissions.length];
        RxPermissions rxPermissions = new RxPermissions(activity);
        // A raw Subscriber is used, so onNext casts each item to Permission.
        rxPermissions.requestEach(permissions).subscribe(new Subscriber() {
            int index = 0;
            @Override
            public void onNext(Object o) {
                addResult((Permission) o);
            }

            @Override
            public void onCompleted() {
                // onResults runs only on completion. onError is empty, so a failed request never
                // reaches the callback.
                if(callback != null) {
                    callback.onResults(results);
                }
            }

            public void addResult(Permission permission) {
                PermissionResult result = new PermissionResult();
                result.granted = permission.granted;
                result.name = permission.name;
                result.shouldShowRationale = permission.shouldShowRequestPermissionRationale;
                results[index] = result;
                index ++;
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    public static void requestPermissionsWithRationale(Activity activity, final PermissionCallback callback, String... permissions) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // This shows no system dialog. It emits whether a rationale should be shown for the
        // permissions, and onResult receives that answer rather than a grant state.
        rxPermissions.shouldShowRequestPermissionRationale(activity, permissions)
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if(callback != null) {
                            callback.onResult(granted);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ThrowableExtension.printStackTrace(throwable);
                    }
                });
    }

    public static boolean hasPermission(Context context, String permission) {
        // PermissionChecker also accounts for app-op denials, not only the runtime grant.
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission(Context context) {
        // Same check as hasPermission with WRITE_EXTERNAL_STORAGE fixed.
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED;
    }

    public static void openAppSettings(Context context) {
        String packageName = context.getPackageName();
        // If the app details page cannot be started, the general settings screen is tried next. A
        // second failure is only logged, so the method never throws.
        try {
            context.startActivity(createAppSettingsIntent(packageName));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_SETTINGS);
                // NEW_TASK lets a Context that is not an Activity start the settings screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    private static Intent createAppSettingsIntent(String packageName) {
        // The package: URI selects which app's details page opens, and NEW_TASK allows starting it
        // from a non-activity Context.
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
