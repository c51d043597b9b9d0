/*
 * Builds new ARGB_8888 bitmaps from a source without changing it: one with transparent rounded
 * corners, and one framed by a rounded, coloured border.
 */
package com.ralrodor.face.projector;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapUtils {

    // the bitmap clipped to a rectangle with corners of the given radius
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's own pixels wherever the shape is filled, so only the
        // rounded rectangle is copied and the cut corners stay transparent.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    // the bitmap inside a border of borderSize pixels whose corners have the given radius
    public static Bitmap addBorder(Bitmap bitmap, int borderSize, int radius, int color) {
        // The output grows by borderSize on every side, so a 100x80 bitmap with a border of 5
        // becomes 110x90.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth() + 2 * borderSize, bitmap.getHeight() + 2 * borderSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, out.getWidth(), out.getHeight()), radius, radius, paint);
        // The rounded fill is drawn first, so the source placed at (borderSize, borderSize) covers
        // its middle and leaves only the frame showing.
        canvas.drawBitmap(bitmap, borderSize, borderSize, null);
        return out;
    }
}
