/*
 * Handles the rationale dialog's Continue tap. It closes the dialog and, even if dismissing
 * throws, posts a PermissionRequestRunnable 100 ms later on the current thread's looper to ask for
 * the stored permission again.
 */
package com.ralrodor.face.projector.permission;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;

final class RetryPermissionClickListener implements View.OnClickListener {
    final Dialog dialog;
    final Activity activity;
    final String permission;

    RetryPermissionClickListener(Dialog dialog, Activity activity, String permission) {
        this.dialog = dialog;
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();
        } finally {
            new Handler().postDelayed(new PermissionRequestRunnable(this), 100);
        }
    }
}
