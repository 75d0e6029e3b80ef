/*
 * Stand-in written for this project from its callers: runtime permission requests as RxJava 1
 * observables. Permissions not yet granted are asked for through a headless fragment added to the
 * activity; each answer comes back as a Permission, in the order asked.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once if every permission is granted, else false. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(new Func1<List<Permission>, Boolean>() {
            @Override
            public Boolean call(List<Permission> results) {
                for (Permission permission : results) {
                    if (!permission.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Emits one Permission for each name, in the given order, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Permission>() {
            @Override
            public void call(final Subscriber<? super Permission> subscriber) {
                final Map<String, Permission> answers = new LinkedHashMap<>();
                final List<String> asked = new ArrayList<>();
                for (String name : permissions) {
                    if (isGranted(name)) {
                        answers.put(name, new Permission(name, true, false));
                    } else {
                        answers.put(name, null);
                        asked.add(name);
                    }
                }
                // With no names at all this emits nothing and completes at once, so request gives
                // true; the library's RxPermissions instead throws IllegalArgumentException when
                // asked for no permission.
                if (asked.isEmpty()) {
                    emit(subscriber, answers);
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        requestFragment().request(asked.toArray(new String[0]), new ResultCallback() {
                            @Override
                            public void onResult(String[] names, int[] grantResults) {
                                for (int i = 0; i < names.length; i++) {
                                    boolean granted = i < grantResults.length
                                            && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                                    answers.put(names[i], new Permission(names[i], granted,
                                            !granted && activity.shouldShowRequestPermissionRationale(names[i])));
                                }
                                emit(subscriber, answers);
                            }
                        });
                    }
                });
            }
        });
    }

    private static void emit(Subscriber<? super Permission> subscriber, Map<String, Permission> answers) {
        for (Map.Entry<String, Permission> entry : answers.entrySet()) {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            Permission permission = entry.getValue();
            subscriber.onNext(permission != null ? permission : new Permission(entry.getKey(), false, false));
        }
        if (!subscriber.isUnsubscribed()) {
            subscriber.onCompleted();
        }
    }

    /**
     * Emits true if any of the permissions is not granted and the system asks for a rationale to
     * be shown before requesting it again.
     */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return Observable.just(false);
        }
        // This gives true as soon as one ungranted permission wants a rationale, and false when
        // all are granted; the library gives true only when every ungranted permission wants one,
        // which includes the case where all are granted.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && activity.shouldShowRequestPermissionRationale(permission)) {
                return Observable.just(true);
            }
        }
        return Observable.just(false);
    }

    private PermissionsFragment requestFragment() {
        FragmentManager manager = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    interface ResultCallback {
        void onResult(String[] permissions, int[] grantResults);
    }

    /** Headless fragment that asks the system and hands each answer to the waiting callback. */
    public static class PermissionsFragment extends Fragment {

        private static final int REQUEST_CODE = 42;
        private final List<ResultCallback> pending = new ArrayList<>();

        void request(String[] permissions, ResultCallback callback) {
            pending.add(callback);
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || pending.isEmpty()) {
                return;
            }
            pending.remove(0).onResult(permissions, grantResults);
        }
    }
}
