package com.ralrodor.face.projector.ads;

import android.app.Activity;

/**
 * Shows an interstitial before an action and then runs the action. The ad SDK in this build
 * loads no interstitial, so the action runs at once, exactly once per call.
 */
public class InterstitialAdManager {

    public interface AdCallback {
        void onComplete();
    }

    public static void showInterstitial(Activity activity, AdCallback callback, int placement) {
        callback.onComplete();
    }

    public static void reset() {
    }
}
