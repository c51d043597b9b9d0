/*
 * Requests native ads through the Google Mobile Ads AdLoader and keeps each loaded ad in one of
 * two static lists chosen by kind. showAd inflates an ad layout, binds an ad into it and swaps it
 * into a container in place of a loading label. refreshAd chains a request straight into showAd
 * when the ad arrives. The single instance is created lazily by getInstance or ensureInstance.
 */
package com.ralrodor.face.projector.nativead;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralrodor.face.projector.R;

import java.util.ArrayList;

/**
 * Preloads native ads for the frames grid (kind 1) and the share screens (kind 2) and binds them
 * into their views.
 */
public class NativeAdManager {

    /**
     * These lists only grow here: ads are appended as they load and nothing in this class removes
     * them.
     */
    public static ArrayList<UnifiedNativeAd> framesAds = new ArrayList<>();
    public static ArrayList<UnifiedNativeAd> shareAds = new ArrayList<>();
    private static NativeAdManager instance;

    public static void ensureInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
    }

    public static NativeAdManager getInstance() {
        ensureInstance();
        return instance;
    }

    public void loadAd(Context context, int kind) {
        // Kind 1 selects the frames list, and every other value selects the share list.
        final ArrayList<UnifiedNativeAd> ads = kind == 1 ? framesAds : shareAds;
        load(context, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // This runs when the load completes, after loadAd has returned.
                ads.add(unifiedNativeAd);
            }
        });
    }

    private void load(Context context, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.frames_native_id))
                .forUnifiedNativeAd(listener)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void bindAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setNativeAd(nativeAd);
    }

    public void showAd(Context context, FrameLayout container, TextView loading, UnifiedNativeAd nativeAd) {
        // Inflated without a parent; the container receives it after its old children are removed.
        View adLayout = LayoutInflater.from(context).inflate(R.layout.unified_native_recylerview_layout, null);
        bindAd(nativeAd, (UnifiedNativeAdView) adLayout.findViewById(R.id.ad));
        container.removeAllViews();
        container.addView(adLayout);
        loading.setVisibility(View.GONE);
    }

    // loads a fresh share ad into the container; returns the ad held until it arrives
    public UnifiedNativeAd refreshAd(final Context context, final FrameLayout container, final TextView loading) {
        load(context, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                shareAds.add(unifiedNativeAd);
                showAd(context, container, loading, unifiedNativeAd);
            }
        });
        // The load completes later, so this reads the list before the new ad is added and returns
        // the newest share ad already held, or null if there is none.
        return shareAds.isEmpty() ? null : shareAds.get(shareAds.size() - 1);
    }
}
