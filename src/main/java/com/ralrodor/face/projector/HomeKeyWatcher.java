/*
 * Watches the system CLOSE_SYSTEM_DIALOGS broadcast and turns its "reason" extra into callbacks:
 * "homekey" calls onHomeKey and "recentapps" calls onRecentApps. setListener creates the receiver
 * and register only registers an existing one, so setListener must be called before register.
 * Broadcasts with no reason, or with any other reason, are logged or dropped without a callback.
 */
package com.ralrodor.face.projector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyWatcher {
    private Context context;
    private IntentFilter filter;
    private HomeKeyListener listener;
    private SystemDialogReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
    }

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
        receiver = new SystemDialogReceiver();
    }

    /**
     * Both default methods throw a NullPointerException through throw null, so a subclass must
     * override every method that a received reason can trigger.
     */
    public static class HomeKeyListener {
        public void onHomeKey() {
            throw null;
        }

        public void onRecentApps() {
            throw null;
        }
    }

    /**
     * Does nothing until setListener has created the receiver.
     */
    public void register() {
        if (this.receiver != null) {
            this.context.registerReceiver(this.receiver, this.filter);
        }
    }


    class SystemDialogReceiver extends BroadcastReceiver {
        SystemDialogReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                // A null reason is ignored before logging; a set reason is logged under the "hg"
                // tag even when no listener is set.
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    if (HomeKeyWatcher.this.listener != null) {
                        if (reason.equals("homekey")) {
                            HomeKeyWatcher.this.listener.onHomeKey();
                        } else if (reason.equals("recentapps")) {
                            HomeKeyWatcher.this.listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }
}
