/*
 * Builds the text styling panel: a text colour picker, a shadow colour picker, a shadow offset
 * slider, a text size slider and a button that gives each character a random colour. Each control
 * writes straight to the static MyTextActivity.previewText and reports the new value to the
 * hosting context, which must implement ColorListener. shadowOffset and shadowColor are kept here
 * so that either shadow control can report both values together. The static resetText flag links
 * the multi-colour button to the text colour picker, so the next single colour choice first
 * restores plain previewString text.
 */
package com.ralrodor.face.projector;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrodor.face.projector.activities.MyTextActivity;
import com.ralrodor.face.projector.seek_bar.ColorPickerSeekBar;
import com.ralrodor.face.projector.seek_bar.DiscreteSeekBar;

import java.util.Random;

public class ColorsFragment extends Fragment {
    private int textSize;

    /**
     * Returns a fully opaque colour with each channel drawn uniformly from 0 to 255, since
     * nextInt(0x100) excludes 256; a new Random is created on each call.
     */
    private int randomColor() {
        Random random = new Random();
        return Color.argb(0xFF, random.nextInt(0x100), random.nextInt(0x100), random.nextInt(0x100));
    }

    /**
     * The hosting context gets text colour, text size, shadow offset and shadow colour changes
     * through this interface.
     */
    public interface ColorListener {
        public void onShadowChanged(int offset, int color);

        void onTextSizeChanged(int textSize);

        void onTextColorChanged(int color);
    }

    private ColorListener callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException during attach if the host does not implement ColorListener, so
        // every later callback can assume a listener.
        this.callback = (ColorListener) context;
    }

    private int shadowOffset = 0;
    private int shadowColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.color_tab_2, container, false);
        ColorPickerSeekBar colorPickerSeekbar = view.findViewById(R.id.text_color_seekbar);
        colorPickerSeekbar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                // After the multi-colour button, the text carries one ForegroundColorSpan per
                // character, and spans take precedence over setTextColor; re-setting the plain
                // string drops them so the picked colour shows.
                if (resetText) {
                    MyTextActivity.previewText.setText(MyTextActivity.previewString);
                    resetText = false;
                }
                MyTextActivity.previewText.setTextColor(color);
                MyTextActivity.previewText.invalidate();
                callback.onTextColorChanged(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        colorPickerSeekbar = view.findViewById(R.id.shadow_color_seekbar);
        colorPickerSeekbar.setOnColorSeekbarChangeListener(new ColorPickerSeekBar.OnColorSeekbarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                ColorsFragment.this.shadowColor = color;
                // Blur radius is fixed at 1.5, and the same offset is used for dx and dy, so the
                // shadow moves diagonally down and right.
                MyTextActivity.previewText.setShadowLayer(1.5f, shadowOffset, shadowOffset, shadowColor);
                callback.onShadowChanged(shadowOffset, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        DiscreteSeekBar shadowSeekbar = view.findViewById(R.id.shadow_Seekbar);
        shadowSeekbar.setMax(100);
        shadowSeekbar.setProgress(0);

        shadowSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..100 to an offset of 0..20 by truncation, e.g. progress 47 gives
                // 94 / 10 = 9.4, so 9. This path only reports the offset to the host and leaves
                // previewText's shadow layer as it is.
                shadowOffset = (int) ((progress * 2) / 10f);
                callback.onShadowChanged(shadowOffset, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        DiscreteSeekBar sizeSeekbar = view.findViewById(R.id.text_size);
        sizeSeekbar.setMax(100);
        sizeSeekbar.setProgress(45);
        sizeSeekbar.setMin(0);
        // Set by hand to match the initial progress of 45, because the listener is attached
        // afterwards: 25 + (int)(0.5 * 45) = 25 + 22 = 47.
        textSize = 47;

        sizeSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..100 to sizes 25..75, e.g. progress 31 gives 25 + (int) 15.5 =
                // 40.
                textSize = 25 + (int) (0.5f * progress);
                callback.onTextSizeChanged(textSize);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        ImageButton multiColor = view.findViewById(R.id.multi_color);
        multiColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first so the next text colour change knows to strip these spans.
                resetText = true;
                Spannable spannable = new SpannableString(MyTextActivity.previewText.getText());
                int length = MyTextActivity.previewText.length();
                // Colours one character per span over [i, i + 1), so every character gets its own
                // random colour; empty text adds no spans.
                for (int i = 0; i < length; i++) {
                    ForegroundColorSpan color = new ForegroundColorSpan(randomColor());
                    spannable.setSpan(color, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                MyTextActivity.previewText.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        });
        return view;
    }

    /**
     * Static, so it is shared by every instance and stays true until the text colour picker next
     * fires.
     */
    public static boolean resetText;
}
