/*
 * When run, issues a request with code 33 for the single permission and activity held by the given
 * click listener.
 */
package com.ralrodor.face.projector.permission;

import androidx.core.app.ActivityCompat;

class PermissionRequestRunnable implements Runnable {
    final RetryPermissionClickListener listener;

    PermissionRequestRunnable(RetryPermissionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ActivityCompat.requestPermissions(listener.activity, new String[]{listener.permission}, 33);
    }
}
