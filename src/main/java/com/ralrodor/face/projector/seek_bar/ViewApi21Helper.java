/*
 * Wraps View, drawable and outline calls from newer Android releases. ViewCompatHelper calls each
 * wrapper only after checking the SDK level that the call needs, which for several of them is
 * below API 21.
 */
package com.ralrodor.face.projector.seek_bar;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.TextView;

import com.ralrodor.face.projector.OutlineShapeProvider;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ViewApi21Helper {

    /**
     * The outline is rebuilt from provider.getPath() whenever the system asks, so it follows the
     * provider's current shape. setConvexPath requires that path to be convex.
     */
    static void applyOutlineClip(View view, final OutlineShapeProvider provider) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setConvexPath(provider.getPath());
            }
        });
    }

    /**
     * With no content and no mask layer, the ripple is drawn unbounded.
     */
    static Drawable newRippleDrawable(ColorStateList rippleColor) {
        return new RippleDrawable(rippleColor, null, null);
    }
    static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    static void setTextDirectionApi17(TextView view, int textDirection) {
        view.setTextDirection(textDirection);
    }

    /**
     * Walks up from parent while each ancestor is a ViewGroup. Returns true at the first one that
     * delays its children's pressed state, and false once a non-ViewGroup or null ends the chain.
     */
    static boolean hasPressDelayingParent(ViewParent parent) {
        while (parent instanceof ViewGroup) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    static boolean isViewHardwareAccelerated(View v) {
        return v.isHardwareAccelerated();
    }
}
