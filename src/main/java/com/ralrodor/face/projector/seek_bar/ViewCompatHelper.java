/*
 * Chooses by Android SDK level between the ViewApi21Helper wrappers and older fallbacks for
 * outlines, ripples, backgrounds, text direction, press delay and hardware acceleration. On
 * releases too old for a call, the outline and text-direction setters do nothing and the two
 * queries return false.
 */
package com.ralrodor.face.projector.seek_bar;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.ralrodor.face.projector.OutlineShapeProvider;
import com.ralrodor.face.projector.RippleCompatDrawable;

public class ViewCompatHelper {

    public static void applyOutlineProvider(View v, OutlineShapeProvider provider) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewApi21Helper.applyOutlineClip(v, provider);
        }
    }

    /**
     * Before API 21, the project's RippleCompatDrawable takes the place of the platform
     * RippleDrawable.
     */
    public static Drawable createRippleDrawable(ColorStateList rippleColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ViewApi21Helper.newRippleDrawable(rippleColor);
        }
        return new RippleCompatDrawable(rippleColor);
    }

    public static void setDrawableInsetBounds(Drawable d, int l, int t, int r, int b) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // shrink the hotspot on every side by an eighth of the width
            int reduceFactor = (r - l) / 8;
            // For bounds 0,0,80,40 the factor is 80 / 8 = 10, giving a hotspot of 10,10,70,30. The
            // vertical inset also uses the width, and integer division drops any remainder. Older
            // releases get plain drawable bounds instead.
            DrawableCompat.setHotspotBounds(d, l + reduceFactor, t + reduceFactor, r - reduceFactor, b - reduceFactor);
        } else {
            d.setBounds(l, t, r, b);
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewApi21Helper.setBackgroundDrawable(view, drawable);
        } else {
            // Before API 16, the older setBackgroundDrawable call does the same job.
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setTextDirection(TextView view, int textDirection) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ViewApi21Helper.setTextDirectionApi17(view, textDirection);
        }
    }

    public static boolean shouldDelayPressedState(ViewParent parent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The ancestor walk needs ViewGroup.shouldDelayChildPressedState, which exists from
            // API 14 on.
            return ViewApi21Helper.hasPressDelayingParent(parent);
        }
        return false;
    }

    public static boolean isHardwareAccelerated(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // View.isHardwareAccelerated exists from API 11 on, so older releases report false.
            return ViewApi21Helper.isViewHardwareAccelerated(v);
        }
        return false;
    }
}
