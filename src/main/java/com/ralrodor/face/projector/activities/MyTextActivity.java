/*
 * Lets the user type text into a full-screen screen, style it and return it as an image. A
 * TextWatcher copies each edit into the preview TextView, and the colors and fonts tabs restyle
 * that same view through the listener callbacks. Pressing done draws the preview into a bitmap,
 * trims it to its visible pixels, stores it in the static screenshot field and finishes with
 * RESULT_OK. Because previewText, previewString and screenshot are static, they outlive this
 * activity instance, so the result is read from screenshot rather than from an Intent.
 */
package com.ralrodor.face.projector.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralrodor.face.projector.ColorsFragment;
import com.ralrodor.face.projector.FontsFragment;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.SectionsPagerAdapter;

import java.util.Random;

public class MyTextActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, FontsFragment.FontListener, ColorsFragment.ColorListener {

    public static TextView previewText;
    public static String previewString;
    public static Bitmap screenshot;

    private EditText textInput;
    private ViewPager pager;
    private String[] tabTitles = {"COLORS", "FONTS"};
    private ScrollView scrollView;

    /**
     * A fresh Random is built on each call. Alpha is fixed at 255 so every character stays opaque,
     * and nextInt(256) keeps each channel in 0..255.
     */
    private int randomColor() {
        Random rand = new Random();
        return Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, so
        // this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Remove ActionBar
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // Set layout
        setContentView(R.layout.text_lay);

        textInput = findViewById(R.id.text_enter);
        previewText = findViewById(R.id.preview_text);
        ImageButton done = findViewById(R.id.done);
        scrollView = findViewById(R.id.scroll);

        previewText.setText(getResources().getString(R.string.visu_entertainment));
        // The default shadow uses the same 1.5 radius as onShadowChanged, with a red shadow offset
        // 4 pixels right and down.
        previewText.setShadowLayer(1.5f, 4, 4, Color.RED);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text is padded with one space on each side, so "hi" becomes " hi " of
                // length 4.
                previewString = " " + textInput.getText().toString() + " ";

                // When the colors fragment's resetText flag is set, each character gets its own
                // random colour span covering [i, i+1), padding spaces included, so " hi " gets
                // four spans. Otherwise plain text is set and any earlier spans are dropped.
                if (ColorsFragment.resetText) {
                    Spannable wordtoSpan = new SpannableString(previewString);
                    int length = previewString.length();

                    for (int i = 0; i < length; i++) {
                        wordtoSpan.setSpan(new ForegroundColorSpan(randomColor()), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    previewText.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
                } else {
                    previewText.setText(previewString);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                previewText.invalidate();
                previewText.requestLayout();
                // Scrolling to the view's own height moves the scroll view to its bottom, which
                // keeps newly wrapped lines visible.
                scrollView.scrollTo(0, scrollView.getHeight());
            }
        });

        TabLayout tabs = findViewById(R.id.tabLayout);
        pager = findViewById(R.id.pager);

        ColorsFragment colorsFragment = new ColorsFragment();
        FontsFragment fontsFragment = new FontsFragment();

        // The fragments are added in the same order as tabTitles, so page 0 is colors and page 1
        // is fonts.
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager(), 2, tabTitles);

        adapter.addFragment(colorsFragment);
        adapter.addFragment(fontsFragment);

        pager.setAdapter(adapter);
        // The page listener moves the tab when the user swipes, and onTabSelected moves the pager
        // when a tab is tapped, which keeps the two in step.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.setupWithViewPager(pager);
        tabs.addOnTabSelectedListener(this);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of whitespace is rejected with a toast.
                if (textInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                } else {

                    // The cropped result is null when the preview draws no non-transparent pixel.
                    // It is stored before finish so the caller finds it once the result arrives.
                    screenshot = cropToContent(captureView(previewText));

                    setResult(Activity.RESULT_OK);

                    finish();
                }
            }
        });


    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. This returns null
     * when view is null or when creating the bitmap throws, for example for a zero width or
     * height, and the exception is only logged.
     */
    public Bitmap captureView(View view) {
        Bitmap screenshot = null;
        try {
            if (view != null) {
                screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }


        System.gc();

        return screenshot;
    }


    @Override
    public void onTextSizeChanged(int size) {
        // TextView.setTextSize(float) treats the value as scaled sp units.
        previewText.setTextSize(size);
        previewText.invalidate();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTextColorChanged(int color) {
        if (previewText != null) {
            previewText.setTextColor(color);
            previewText.invalidate();
        }
    }

    // Crops the bitmap to the bounding box of its non-transparent pixels; null if there are none
    Bitmap cropToContent(Bitmap image) {
        // left and top start past the last index and right and bottom start at -1, so the first
        // opaque pixel sets all four bounds. If no opaque pixel is found, right stays below left
        // and null is returned. For a 10x5 image opaque only at (2,1) and (6,3), the bounds are
        // left 2, right 6, top 1 and bottom 3, giving a 5x3 crop.
        int left = image.getWidth();
        int top = image.getHeight();
        int right = -1;
        int bottom = -1;
        int alpha;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int. The mask is needed because >>
                // sign-extends negative values.
                alpha = 0xff & (image.getPixel(x, y) >> 24);
                if (alpha > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        Bitmap croppedBitmap;
        if (right >= left && bottom >= top) {
            croppedBitmap = Bitmap.createBitmap(image, left, top, right - left + 1, bottom - top + 1);
        } else {
            croppedBitmap = null;
        }
        return croppedBitmap;
    }


    @Override
    public void onFontSelected(Typeface typeface) {
        if (previewText != null) {
            previewText.setTypeface(typeface);
            previewText.invalidate();
        }
    }

    @Override
    public void onShadowChanged(int offset, int color) {
        if (previewText != null) {
            // The shadow offset is applied equally to dx and dy, so a positive offset shifts the
            // shadow diagonally down and right. The blur radius stays at 1.5.
            previewText.setShadowLayer(1.5f, offset, offset, color);
            previewText.invalidate();
        }
    }
}
