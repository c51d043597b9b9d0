/*
 * A SeekBar whose track is a left-to-right gradient through eight stops, from black through the
 * hues to white. Its own change listener converts progress into the colour at that point with
 * colorAt. It passes that colour, along with the start and stop of tracking, to the single
 * OnColorSeekbarChangeListener set on it.
 */
package com.ralrodor.face.projector.seek_bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a colour spectrum: the thumb's position picks the colour under it.
 */
public class ColorPickerSeekBar extends SeekBar {

    public interface OnColorSeekbarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private static final int[] SPECTRUM = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private OnColorSeekbarChangeListener colorListener;

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable spectrum = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, SPECTRUM);
        spectrum.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        setProgressDrawable(spectrum);
        // The SeekBar's own listener is taken here, so callers register through
        // setOnColorSeekbarChangeListener; a later setOnSeekBarChangeListener call would replace
        // this bridge.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (colorListener != null) {
                    colorListener.onColorChanged(seekBar, colorAt(progress, getMax()), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (colorListener != null) {
                    colorListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (colorListener != null) {
                    colorListener.onStopTrackingTouch(seekBar);
                }
            }
        });
    }

    public void setOnColorSeekbarChangeListener(OnColorSeekbarChangeListener listener) {
        this.colorListener = listener;
    }

    /**
     * The spectrum colour at progress out of max, blended linearly between neighbouring stops.
     */
    static int colorAt(int progress, int max) {
        // Progress is spread over the seven gaps between stops: with max 100, progress 50 gives
        // position 3.5, halfway between green and cyan, which is rgb(0, 255, 128).
        float position = progress * (SPECTRUM.length - 1) / (float) max;
        // Clamping keeps i + 1 in range at full progress: position 7 becomes i = 6 with t = 1,
        // which gives white.
        int i = Math.min((int) position, SPECTRUM.length - 2);
        float t = position - i;
        int from = SPECTRUM[i];
        int to = SPECTRUM[i + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
