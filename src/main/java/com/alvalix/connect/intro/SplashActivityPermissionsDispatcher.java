/*
 * Requests the location, storage and camera permissions for SplashActivity and turns the outcome
 * into one of its callbacks. MessageWithCheck calls Message at once when all five are already
 * held, and otherwise asks Android for them under REQUEST_MESSAGE. The answer must be passed to
 * onRequestPermissionsResult with that code, which calls Message on a full grant and a denial
 * callback otherwise.
 */
package com.alvalix.connect.intro;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {

    private static final int REQUEST_MESSAGE = 0;

    private static final String[] PERMISSION_MESSAGE = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private SplashActivityPermissionsDispatcher() {
    }

    static void MessageWithCheck(@NonNull SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MESSAGE)) {
            target.Message();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_MESSAGE, REQUEST_MESSAGE);
        }
    }

    static void onRequestPermissionsResult(@NonNull SplashActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MESSAGE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.Message();
                } else {
                    // When no rationale is to be shown, Android will not prompt again, so the
                    // never-ask-again callback is used; otherwise the plain denial callback runs.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_MESSAGE)) {
                        target.MessageNeverAskAgain();
                    } else {
                        target.MessageDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
