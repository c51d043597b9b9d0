// Stand-in for Google Mobile Ads (not served by the registry): it serves no ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    static void reportNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
