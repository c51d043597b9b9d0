/*
 * Runs a photo-frame editor screen: a cropped photo is placed and tilted inside one of thirty
 * frame artworks, and the full photo sits in a second view positioned per frame, with a saturation
 * slider, text stickers and a save-and-share action. onCreate reads the frame index and two image
 * paths from the launching intent, decodes the bitmaps and reads the screen size, then calls
 * selectFrame, which sets the first photo's margins and rotation, draws the frame and calls
 * setPhoto2Margins for the second photo. Picking a new photo follows one chain: gallery or content
 * URI result, then startCrop, saveTempAndCrop and openCropActivity, and finally the request-2
 * result reloads both views from tempFile and the picked path. Saving draws captureLayout into a
 * bitmap, writes it as a PNG, shows an interstitial and then opens the share screen. Handlers
 * share the activity's fields, the two reused LayoutParams objects and the static editingSticker.
 */
package com.ralrodor.face.projector.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrodor.face.projector.AppDirectories;
import com.ralrodor.face.projector.MatrixTouchListener;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.StickerView;
import com.ralrodor.face.projector.ads.InterstitialAdManager;
import com.ralrodor.face.projector.crop.CropImage;
import com.ralrodor.face.projector.custom_galry.GalleryActivity;
import com.ralrodor.face.projector.custom_galry.SelectedPaths;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The anonymous listeners created in onCreate read and write this activity's fields directly, so a
 * value one handler sets, such as frameIconPosition or savedSaturationProgress, is what later
 * handlers and onActivityResult see.
 */
public class My_FrameActivity extends AppCompatActivity {
    /**
     * Log tag used by captureView when drawing the view into a bitmap fails.
     */
    private static final String TAG = "ScreenShotActivity";
    LinearLayout bgLayout;
    LinearLayout saturationLayout;
    RelativeLayout saturationSelectionLayout;
    RelativeLayout userPhoto1Layout;
    public ImageView userPhoto2;
    LinearLayout textLayout;
    LinearLayout buttonsLayout;
    RelativeLayout captureLayout;
    private RelativeLayout photo2Layout;
    LinearLayout photoLayout;
    LinearLayout bgImageLayout;
    LinearLayout scrollviewLayout;
    ImageButton saveButton;
    SeekBar saturationSeekBar;
    ImageButton saturationOkButton;
    ImageButton saturationCancelButton;
    /**
     * croppedBitmap is the unsaturated image set on userPhoto1; rotatedBitmap is where
     * loadRotatedBitmap leaves its result, and each call overwrites it.
     */
    private Bitmap croppedBitmap, rotatedBitmap;
    /**
     * Source that the saturation slider filters for userPhoto1; saturate never alters it, so each
     * slider move starts from the same pixels. In onCreate it is the same object as croppedBitmap.
     */
    public Bitmap photoBitmap;
    /**
     * Whole picked photo, downsampled and turned upright from its EXIF tag by loadRotatedBitmap,
     * shown in userPhoto2 and used as the second saturation source.
     */
    Bitmap originalBitmap;
    /**
     * Scratch file set by startCrop, written by saveTempAndCrop, passed by path to the crop screen
     * and decoded again when request 2 returns; it must be set before openCropActivity runs.
     */
    private File tempFile;
    /**
     * onCreate sets this to 256.0f, but the slider listener replaces it with progress / 256 before
     * every use.
     */
    private float saturation;
    private ProgressDialog progressDialog;
    Animation rightScaleAnim;
    private Animation slideOutAnim, slideInAnim, buttonAnim;
    /**
     * originalImagePath comes from the intent extra "original_img"; finalImagePath starts as
     * "final_crop_img" and becomes tempFile's path after each new crop.
     */
    private String originalImagePath, finalImagePath;
    /**
     * frameIconPosition is the active frame index, 0 to 29, matching both frameIcons and the
     * branches of selectFrame; an icon click sets currentFrame to the same value.
     */
    int frameIconPosition, currentFrame;
    /**
     * saturationProgress follows the slider live; savedSaturationProgress keeps the value last
     * confirmed with OK, and cancel restores it. The starting 256 corresponds to a saturation
     * level of 1.0.
     */
    int saturationProgress, savedSaturationProgress = 256;
    /**
     * Thumbnail that currently has the highlight background; the next icon click resets it before
     * highlighting the new one.
     */
    ImageView selectedFrameView;
    public ImageView userPhoto1;
    public  ImageView framesView;
    /**
     * Thirty thumbnail drawables; entry i is the icon for selectFrame(i), which draws the artwork
     * frame_(i+1).
     */
    private int[] frameIcons;
    /**
     * frameCanvas and frameBitmap are created anew on every selectFrame call, so a new frame is
     * never drawn over the old one.
     */
    private Canvas frameCanvas;
    /**
     * One instance of each, created in onCreate and mutated on every frame change; each case sets
     * all four margins, so nothing from an earlier frame carries over.
     */
    private RelativeLayout.LayoutParams frameLayoutParams, photo2LayoutParams;
    private Bitmap frameBitmap, frameResource;
    private boolean seekChanged;
    /**
     * Display size in pixels, read in onCreate before the first selectFrame call; every margin in
     * selectFrame and setPhoto2Margins and the thumbnail size are derived from it.
     */
    int screenWidth, screenHeight;
    /**
     * Filesystem path of the most recently picked photo; after a crop it supplies the uncropped
     * image for userPhoto2.
     */
    private String selectedPath;
    /**
     * Set by loadRotatedBitmap from the EXIF orientation; reset to 0 at the start of each read.
     */
    private int rotationDegrees;
    /**
     * Static, so it is shared by every instance of this activity; it points at the sticker in edit
     * mode, or null.
     */
    public static StickerView editingSticker = null;

    /**
     * Switches the current sticker out of edit mode but keeps the reference; captureView calls it
     * so the saved picture shows the sticker in its non-edit state.
     */
    private void clearStickerEdit() {
        if (editingSticker != null) {
            editingSticker.setInEdit(false);
        }
    }

    /**
     * Dropping the static reference stops it from holding a sticker view, and through it this
     * activity's context, after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        editingSticker = null;
    }

    /**
     * Assigned in onCreate and attached to userPhoto2 as its touch handler.
     */
    private MatrixTouchListener matrixTouchListener;

    /**
     * Hands the crop screen tempFile's path, a scale flag and an aspect ratio of 20:32, which is
     * 5:8. Request code 2 routes the result to the branch of onActivityResult that decodes
     * tempFile again.
     */
    private  void openCropActivity() {
        Intent cropIntent = new Intent(My_FrameActivity.this, CropImage.class);
        cropIntent.putExtra("image-path", this.tempFile.getPath());
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", 20);
        cropIntent.putExtra("aspectY", 32);
        startActivityForResult(cropIntent, 2);
    }

    /**
     * Positions the container of the full photo, userPhoto2, for frame n by giving its
     * LayoutParams new margins. Left and right margins are derived from screenHeight, top and
     * bottom from screenWidth, and integer division truncates. For any n outside 0 to 29 no case
     * matches and the layout stays as it was.
     */
    public void setPhoto2Margins(int n) {
        switch (n) {
            case 0: {
                // With screenHeight 1920 and screenWidth 1080 this case gives left (int)(1920 /
                // 1.2) = 1600, top 1080 / 40 = 27, right 1920 / 15 = 128 and bottom 1080 / 14 =
                // 77.
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 40, screenHeight / 15, screenWidth / 14);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 1: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.4), screenWidth / 20, screenHeight / 5, screenWidth / 14);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 2: {
                // Cases 2, 12, 17, 18, 21, 27, 28 and 29 use these same four margins, so moving
                // the photo for one of these frames means editing only that frame's case.
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.3), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 3: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.1), screenWidth / 50, screenHeight / 7, screenWidth / 11);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 4: {
                // Dividing by 1.0 makes the right margin the full screen height; on a
                // 1920-pixel-high screen that is 1920 pixels.
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 18, (int)(screenHeight / 1.0), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 5: {
                photo2LayoutParams.setMargins(screenHeight / 10, screenWidth / 18, (int)(screenHeight / 1.5), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 6: {
                // In cases 6, 7 and 8 the top margin is a fixed 5 pixels rather than a fraction of
                // the screen.
                photo2LayoutParams.setMargins((int)(screenHeight / 1.5), 5, screenHeight / 15, screenWidth / 10);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 7: {
                photo2LayoutParams.setMargins(screenHeight / 15, 5, (int)(screenHeight / 1.5), screenWidth / 8);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 8: {
                photo2LayoutParams.setMargins(screenHeight / 11, 5, (int)(screenHeight / 1.0), screenWidth / 8);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 9: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 10, screenHeight / 15, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 10: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 10, screenHeight / 5, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 11: {
                // Cases 11, 13 and 15 share these margins.
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 15, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 12: {
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.3), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 13: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 15, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 14: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.6), screenWidth / 15, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 15: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 15, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 16: {
                // Cases 16, 20, 22, 23, 24 and 26 share these margins.
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 30, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 17: {
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.3), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 18: {
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.3), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 19: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.6), screenWidth / 25, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 20: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 30, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 21: {
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.3), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 22: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 30, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 23: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 30, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 24: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 30, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 25: {
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.6), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 26: {
                photo2LayoutParams.setMargins((int)(screenHeight / 1.2), screenWidth / 30, screenHeight / 10, screenWidth / 22);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 27: {
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.3), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 28: {
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.3), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
            case 29: {
                photo2LayoutParams.setMargins(screenHeight / 15, screenWidth / 40, (int)(screenHeight / 1.3), screenWidth / 15);
                photo2Layout.setLayoutParams(photo2LayoutParams);
                break;
            }
        }
    }


    /**
     * Applies frame n: each branch places and tilts the cropped-photo container, then renders that
     * frame's artwork and shows it in framesView. It finishes by calling setPhoto2Margins(n). A
     * value outside 0 to 29 matches no branch, so the margins, rotation and artwork all stay as
     * they were.
     */
    public void selectFrame(int n) {
        if (n == 0) {
            // Left and right margins come from screenWidth, top and bottom from screenHeight. With
            // 1080 by 1920: left (int)(1080 / 8.9) = 121, top (int)(1920 / 3.6) = 533, right
            // (int)(1080 / 1.58) = 683, bottom (int)(1920 / 4.7) = 408.
            frameLayoutParams.setMargins((int)(screenWidth / 8.9), (int)(screenHeight / 3.6), (int)(screenWidth / 1.58), (int)(screenHeight / 4.7));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            // Degrees clockwise about the view's pivot, which by default is its centre, so the
            // photo is tilted to match this frame's opening.
            userPhoto1Layout.setRotation(2.0f);
            // The destination Rect scales the decoded artwork to exactly 800 by 480 whatever its
            // own pixel size, so every frame reaches framesView at the same dimensions.
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_1);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 1) {
            frameLayoutParams.setMargins((int)(screenWidth / 9.8666), screenHeight / 36, (int)(screenWidth / 1.4095), (int)(screenHeight / 14.4));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(12.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_2);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 2) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.517), (int)(screenHeight / 8.0), (int)(screenWidth / 9.107), (int)(screenHeight / 10.285));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-8.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_3);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 3) {
            frameLayoutParams.setMargins((int)(screenWidth / 3.769), screenHeight / 10, (int)(screenWidth / 1.794), screenHeight / 10);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(50.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_4);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 4) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.491), (int)(screenHeight / 5.1428), (int)(screenWidth / 7.4), screenHeight / 40);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-12.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_5);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 5) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.397), (int)(screenHeight / 4.684), (int)(screenWidth / 8.166), (int)(screenHeight / 6.143));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-8.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_6);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 6) {
            frameLayoutParams.setMargins((int)(screenWidth / 6.232), (int)(screenHeight / 4.966), (int)(screenWidth / 1.519), (int)(screenHeight / 14.4));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-7.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_7);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 7) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.621), (int)(screenHeight / 4.235), (int)(screenWidth / 5.92), screenHeight / 72);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-12.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_8);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 8) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.879), (int)(screenHeight / 3.272), (int)(screenWidth / 6.577), screenHeight / 8);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-17.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_9);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 9) {
            frameLayoutParams.setMargins((int)(screenWidth / 6.964), (int)(screenHeight / 3.6), (int)(screenWidth / 1.48), (int)(screenHeight / 144.0));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(20.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_10);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 10) {
            frameLayoutParams.setMargins((int)(screenWidth / 7.4), (int)(screenHeight / 4.235), (int)(screenWidth / 1.436), (int)(screenHeight / 18.0));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(5.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_11);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 11) {
            frameLayoutParams.setMargins((int)(screenWidth / 8.457), (int)(screenHeight / 72.0), (int)(screenWidth / 1.37), (int)(screenHeight / 3.6));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(33.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_12);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 12) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.498), (int)(screenHeight / 2.88), (int)(screenWidth / 9.866), screenHeight / 6);
            this.userPhoto1Layout.setLayoutParams(this.frameLayoutParams);
            this.userPhoto1Layout.setRotation(-17.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_13);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 13) {
            frameLayoutParams.setMargins((int)(screenWidth / 8.457), (int)(screenHeight / 5.142), (int)(screenWidth / 1.461), screenHeight / 24);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(10.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_14);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 14) {
            frameLayoutParams.setMargins((int)(screenWidth / 6.231), (int)(screenHeight / 4.5), (int)(screenWidth / 1.537), screenHeight / 72);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(3.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_15);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 15) {
            frameLayoutParams.setMargins((int)(screenWidth / 5.92), (int)(screenHeight / 4.0), (int)(screenWidth / 1.578), screenHeight / 36);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(20.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_16);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 16) {
            frameLayoutParams.setMargins((int)(screenWidth / 6.577), (int)(screenHeight / 5.142), (int)(screenWidth / 1.519), (int)(screenHeight / 4.5));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(3.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_17);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 17) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.376), (int)(screenHeight / 6.545), (int)(screenWidth / 10.295), screenHeight / 4);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-8.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_18);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 18) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.443), (int)(screenHeight / 4.235), (int)(screenWidth / 7.893), (int)(screenHeight / 72.0));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-4.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_19);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 19) {
            frameLayoutParams.setMargins((int)(screenWidth / 6.577), (int)(screenHeight / 4.9), (int)(screenWidth / 1.509), (int)(screenHeight / 6.0));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(9.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_20);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 20) {
            frameLayoutParams.setMargins((int)(screenWidth / 9.866), (int)(screenHeight / 5.538), (int)(screenWidth / 1.38), (int)(screenHeight / 3.789));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(9.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_21);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 21) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.443), (int)(screenHeight / 4.8), (int)(screenWidth / 7.893), (int)(screenHeight / 14.4));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-20.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_22);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 22) {
            frameLayoutParams.setMargins((int)(screenWidth / 8.457), (int)(screenHeight / 4.0), (int)(screenWidth / 1.412), (int)(screenHeight / 18.0));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(3.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_23);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 23) {
            frameLayoutParams.setMargins((int)(screenWidth / 8.457), (int)(screenHeight / 4.8), (int)(screenWidth / 1.392), (int)(screenHeight / 10.285));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(15.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_24);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 24) {
            frameLayoutParams.setMargins((int)(screenWidth / 7.4), (int)(screenHeight / 9.0), (int)(screenWidth / 1.453), (int)(screenHeight / 5.538));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(5.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_25);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 25) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.37), (int)(screenHeight / 2.769), (int)(screenWidth / 9.866), (int)(screenHeight / 9.0));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-5.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_26);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 26) {
            frameLayoutParams.setMargins((int)(screenWidth / 11.84), (int)(screenHeight / 5.538), (int)(screenWidth / 1.36), (int)(screenHeight / 4.0));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(10.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_27);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 27) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.419), screenHeight / 12, (int)(screenWidth / 9.107), (int)(screenHeight / 9.0));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-5.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_28);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 28) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.446), (int)(screenHeight / 6.0), (int)(screenWidth / 7.4), screenHeight / 36);
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-20.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_29);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        } else if (n == 29) {
            frameLayoutParams.setMargins((int)(screenWidth / 1.426), (int)(screenHeight / 5.538), (int)(screenWidth / 9.472), (int)(screenHeight / 7.2));
            userPhoto1Layout.setLayoutParams(frameLayoutParams);
            userPhoto1Layout.setRotation(-15.0f);
            this.frameBitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
            this.frameCanvas = new Canvas(this.frameBitmap);
            this.frameResource = BitmapFactory.decodeResource(getResources(), R.drawable.frame_30);
            this.frameCanvas.drawBitmap(this.frameResource, null, new Rect(0, 0, 800, 480), null);
            this.framesView.setImageBitmap(this.frameBitmap);
        }
        // Runs after the branch so both photos follow the same frame index; for an out-of-range n
        // that call also changes nothing.
        this.setPhoto2Margins(n);
    }

    /**
     * Only RESULT_OK results are handled. Request 1 carries a content URI, 1000 a gallery pick, 2
     * a finished crop and 5 a text image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode != 1) {
                if (requestCode == 2) {
                    finalImagePath = tempFile.getAbsolutePath();
                    // This runs before photoBitmap is reassigned. If the slider was elsewhere, its
                    // listener saturates the old bitmaps, but the two setImageBitmap calls below
                    // replace those images.
                    saturationSeekBar.setProgress(256);
                    // Decoded twice from the same file: photoBitmap feeds saturate and
                    // croppedBitmap is shown, so the two are separate objects.
                    photoBitmap = BitmapFactory.decodeFile(finalImagePath);
                    croppedBitmap = BitmapFactory.decodeFile(finalImagePath);
                    // userPhoto2 gets the whole picked photo, not the crop, loaded from
                    // selectedPath.
                    originalBitmap = loadRotatedBitmap(selectedPath);
                    userPhoto2.setImageBitmap(originalBitmap);
                    userPhoto1.setImageBitmap(croppedBitmap);

                    // Applies the current frame again so the new images use its margins and
                    // rotation.
                    this.selectFrame(frameIconPosition);

                } else if (requestCode == 5) {
                    try {
                        // Value 0 means no drawable resource; the sticker shows only the bitmap
                        // left in MyTextActivity.screenshot. Any failure is printed and no sticker
                        // is added.
                        this.addStickerView(0, MyTextActivity.screenshot);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 1000) {
                    // Only the first selected path is used, even when the gallery returned more.
                    selectedPath = SelectedPaths.selectedPaths.get(0);
                    startCrop(selectedPath);
                }
            } else {
                // For a MediaStore URI the "_data" column holds the file's filesystem path, which
                // startCrop needs because it decodes by path.
                Uri uri = intent.getData();
                String[] projection = new String[]{"_data"};
                Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
                // With no cursor there is no path to crop, so this screen closes.
                if (cursor == null) {
                    this.finish();
                    return;
                }
                cursor.moveToFirst();
                // Reads the first row; startCrop then downsamples the file and starts the crop
                // chain.
                selectedPath = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();
                this.startCrop(selectedPath);
            }
        }
    }

    /**
     * Each press closes at most one open panel, the frame strip first and then the saturation
     * panel; only when both are hidden does the activity handle back normally.
     */
    @Override
    public void onBackPressed() {
        if (this.scrollviewLayout.getVisibility() == View.VISIBLE) {
            this.scrollviewLayout.startAnimation(this.slideOutAnim);
            this.scrollviewLayout.setVisibility(View.INVISIBLE);
        } else if (this.saturationSelectionLayout.getVisibility() == View.VISIBLE) {
            this.saturationSelectionLayout.startAnimation(this.slideOutAnim);
            this.saturationSelectionLayout.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_my__frame);
        // getExtras() has to be non-null here; if the key is missing getInt returns 0, which
        // selects the first frame.
        this.frameIconPosition = this.getIntent().getExtras().getInt("frame_icon_position");

        Intent getImageIntent = this.getIntent();
        this.finalImagePath = getImageIntent.getStringExtra("final_crop_img");
        this.originalImagePath = getImageIntent.getStringExtra("original_img");
        this.croppedBitmap = BitmapFactory.decodeFile(this.finalImagePath);
        // Both fields point at one bitmap. That is fine because saturate only reads its source and
        // always returns a new bitmap.
        this.photoBitmap = croppedBitmap;

        this.userPhoto1 = this.findViewById(R.id.userPhoto1);
        this.userPhoto2 = this.findViewById(R.id.userphoto2);
        this.photo2Layout = this.findViewById(R.id.userPhoto2_re_lay);
        this.framesView = this.findViewById(R.id.frames);
        this.photoLayout = this.findViewById(R.id.photo_layout);
        this.bgImageLayout = this.findViewById(R.id.bg_image_linear_layout);
        this.bgLayout = this.findViewById(R.id.bg_layout);
        this.saturationLayout = this.findViewById(R.id.saturation_layout);
        this.scrollviewLayout = this.findViewById(R.id.scrollview_linear_layout);
        this.buttonsLayout = this.findViewById(R.id.buttons_layout);
        this.saturationSeekBar = this.findViewById(R.id.saturation_seekbar);
        this.saturationSelectionLayout = this.findViewById(R.id.saturation_selection_layout);
        this.saturationOkButton = this.findViewById(R.id.saturation_ok_btn);
        this.saturationCancelButton = this.findViewById(R.id.saturation_cancel_btn);
        this.textLayout = this.findViewById(R.id.text_layout);
        this.captureLayout = this.findViewById(R.id.capturelayout);
        this.userPhoto1Layout = this.findViewById(R.id.userPhoto1_re_lay);
        this.saveButton = this.findViewById(R.id.save_btn);
        // These LayoutParams objects are reused by every selectFrame and setPhoto2Margins call, so
        // they must exist before the first selectFrame.
        this.frameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.photo2LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.progressDialog = new ProgressDialog(this, R.style.Custom);
        this.progressDialog.setMessage("Saving image...");
        this.progressDialog.setCancelable(false);
        this.rightScaleAnim = AnimationUtils.loadAnimation(this, R.anim.rightscale);
        this.buttonsLayout.startAnimation(this.rightScaleAnim);
        this.slideOutAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_right_out);
        this.slideInAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_left_in);
        this.buttonAnim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_anim);
        // loadRotatedBitmap may return null for a path it cannot decode; userPhoto2 then keeps the
        // image from its layout.
        this.originalBitmap = this.loadRotatedBitmap(this.originalImagePath);
        if (this.originalBitmap != null) {
            this.userPhoto2.setImageBitmap(this.originalBitmap);
        }
        // The screen size must be read before selectFrame, because every margin is computed from
        // screenWidth and screenHeight; before this they are 0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
        this.frameIcons = new int[]{R.drawable.frame_icon1, R.drawable.frame_icon2, R.drawable.frame_icon3, R.drawable.frame_icon4, R.drawable.frame_icon5, R.drawable.frame_icon6, R.drawable.frame_icon7, R.drawable.frame_icon8, R.drawable.frame_icon9, R.drawable.frame_icon10, R.drawable.frame_icon11, R.drawable.frame_icon12, R.drawable.frame_icon13, R.drawable.frame_icon14, R.drawable.frame_icon15, R.drawable.frame_icon16, R.drawable.frame_icon17, R.drawable.frame_icon18, R.drawable.frame_icon19, R.drawable.frame_icon20, R.drawable.frame_icon21, R.drawable.frame_icon22, R.drawable.frame_icon23, R.drawable.frame_icon24, R.drawable.frame_icon25, R.drawable.frame_icon26, R.drawable.frame_icon27, R.drawable.frame_icon28, R.drawable.frame_icon29, R.drawable.frame_icon30};
        // Places the photos and draws the frame that the intent asked for.
        this.selectFrame(this.frameIconPosition);
        this.userPhoto1.setImageBitmap(this.croppedBitmap);

        // Save flow: draw captureLayout, which holds the photos, the frame and any stickers, into
        // a bitmap, write it to storage, and only after that show the interstitial and open the
        // share screen.
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.startAnimation(buttonAnim);

                Bitmap bitmap = captureView(captureLayout);
                final String screenShotPath = saveBitmapToGallery(bitmap);
                // A null path means the capture or the write failed; the user gets a toast and no
                // ad or share screen follows.
                if (screenShotPath == null) {
                    Toast.makeText(My_FrameActivity.this, "The picture could not be saved", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The share screen opens from onComplete, so it starts after the ad manager
                // reports it is done; screenShotPath is final so the callback can read it.
                InterstitialAdManager.showInterstitial(My_FrameActivity.this, new InterstitialAdManager.AdCallback() {
                    @Override
                    public void onComplete() {
                        Intent intent2 = new Intent(My_FrameActivity.this, MyShareActivity1.class);
                        intent2.putExtra("wallpaper", true);
                        intent2.putExtra("share_path", screenShotPath);
                        intent2.putExtra("share_orientation", 15);
                        My_FrameActivity.this.startActivity(intent2);
                    }
                }, 1);
            }
        });

        // Opens the text screen with request code 5 and hides both panels; the image it returns
        // becomes a sticker in onActivityResult.
        this.textLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textLayout.startAnimation(buttonAnim);
                photoLayout.clearAnimation();
                bgLayout.clearAnimation();
                saturationLayout.clearAnimation();
                Intent intent2 = new Intent(My_FrameActivity.this, MyTextActivity.class);
                My_FrameActivity.this.startActivityForResult(intent2, 5);
                saturationSelectionLayout.setVisibility(View.INVISIBLE);
                scrollviewLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Confirms the current slider value as the one cancel will return to.
        this.saturationOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saturationSelectionLayout.startAnimation(slideOutAnim);
                savedSaturationProgress = saturationProgress;
                saturationCancelButton.clearAnimation();
                saturationSelectionLayout.setVisibility(View.INVISIBLE);
            }
        });
        // Putting the slider back to the saved value fires onProgressChanged, which redraws both
        // photos at that saturation; nothing happens if the value did not change.
        this.saturationCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saturationSelectionLayout.startAnimation(slideOutAnim);
                saturationOkButton.clearAnimation();
                saturationSelectionLayout.setVisibility(View.INVISIBLE);
                saturationSeekBar.setProgress(savedSaturationProgress);
            }
        });
        // Toggles the frame thumbnail strip and hides the saturation panel when the strip opens,
        // so only one panel is visible at a time.
        this.bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgLayout.startAnimation(buttonAnim);
                if (scrollviewLayout.getVisibility() == View.INVISIBLE) {
                    scrollviewLayout.setVisibility(View.VISIBLE);
                    saturationSelectionLayout.setVisibility(View.INVISIBLE);
                    scrollviewLayout.startAnimation(slideInAnim);
                } else {
                    scrollviewLayout.startAnimation(slideOutAnim);
                    scrollviewLayout.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Toggles the saturation panel and hides the frame strip when the panel opens.
        this.saturationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saturationLayout.startAnimation(buttonAnim);
                photoLayout.clearAnimation();
                bgLayout.clearAnimation();
                textLayout.clearAnimation();
                if (saturationSelectionLayout.getVisibility() == View.INVISIBLE) {
                    saturationSelectionLayout.setVisibility(View.VISIBLE);
                    saturationSelectionLayout.startAnimation(slideInAnim);
                    scrollviewLayout.setVisibility(View.INVISIBLE);
                } else {
                    saturationSelectionLayout.setVisibility(View.INVISIBLE);
                    saturationSelectionLayout.startAnimation(slideOutAnim);
                }
            }
        });
        this.saturation = 256.0f;
        // Every progress change filters both full-size source bitmaps from scratch and allocates
        // two new bitmaps, so moves never build on earlier results.
        this.saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekChanged = true;
                saturationProgress = seekBar.getProgress();
                // a progress of 256 maps to the unchanged saturation level 1.0
                saturation = saturationProgress / 256.0f;

                userPhoto1.setImageBitmap(saturate(photoBitmap, saturation));
                userPhoto2.setImageBitmap(saturate(originalBitmap, saturation));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Builds one tappable thumbnail per frame in the strip. Each is scaled to one 6.4th of the
        // screen in each direction; on 1080 by 1920 that is 168 by 300 pixels.
        for (int ii = 0; ii < this.frameIcons.length; ++ii) {
            ImageView imageView = new ImageView(this);
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), this.frameIcons[ii]);
            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, (int)(this.screenWidth / 6.4), (int)(this.screenHeight / 6.4), true));
            imageView.setBackgroundResource(R.drawable.background);
            imageView.setPadding(5, 5, 5, 5);
            imageView.setAdjustViewBounds(true);
            // Highlights the frame that was chosen at launch. If the index is outside 0 to 29
            // nothing is highlighted and selectedFrameView stays null, which the click handler
            // checks for.
            if (ii == this.frameIconPosition) {
                imageView.setBackgroundResource(R.drawable.bg_change);
                this.selectedFrameView = imageView;
            }
            this.bgImageLayout.addView(imageView);
            // A final copy of the loop index, so each anonymous click handler keeps its own frame
            // number.
            final int frameId = ii;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the new index before selectFrame runs, so a later crop result in
                    // onActivityResult reapplies this frame.
                    frameIconPosition = currentFrame = frameId;
                    if (selectedFrameView != null) {
                        // The previous thumbnail gets a plain white background, not the drawable
                        // it started with.
                        selectedFrameView.setBackgroundColor(Color.WHITE);
                    }
                    selectFrame(frameId);
                    imageView.setBackgroundResource(R.drawable.bg_change);
                    selectedFrameView = imageView;
                }
            });
        }
        // Opens the in-app gallery with request code 1000; the chosen path then goes through
        // startCrop.
        this.photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoLayout.startAnimation(buttonAnim);
                bgLayout.clearAnimation();
                saturationLayout.clearAnimation();
                textLayout.clearAnimation();
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                startActivityForResult(intent, 1000);
            }
        });
        this.matrixTouchListener = new MatrixTouchListener();
        this.userPhoto2.setOnTouchListener(this.matrixTouchListener);
        // Touching the frame area takes the current sticker out of edit mode. Returning false
        // leaves the event unconsumed, so it still reaches the other handlers.
        this.framesView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editingSticker != null) {
                    editingSticker.setInEdit(false);
                }
                return false;
            }
        });
    }

    /**
     * Decodes a photo at most about 1000 pixels on its longest side and turns it upright from its
     * EXIF orientation tag. The result is stored in rotatedBitmap and returned from that field.
     */
    private Bitmap loadRotatedBitmap(String inPath) {
        try {
            final BitmapFactory.Options bf_opts = new BitmapFactory.Options();
            // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen before the real decode.
            bf_opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inPath, bf_opts);
            int width = bf_opts.outWidth;
            int height = bf_opts.outHeight;
            bf_opts.inJustDecodeBounds = false;
            if (Math.max(width, height) > 1000) {
                // The sample size is bumped when plain division still leaves more than 1000
                // pixels. For 4000 pixels: 4000 / 1000 = 4, and 4000 / 4 = 1000 is not above 1000,
                // so it stays 4. For 3500 pixels: 3 gives 1166, so it becomes 4.
                bf_opts.inSampleSize = Math.max(width, height) / 1000;
                if (Math.max(width, height) / bf_opts.inSampleSize > 1000) {
                    bf_opts.inSampleSize++;
                }
            }
            else
                bf_opts.inSampleSize = 1;

            Bitmap myBitmap = BitmapFactory.decodeFile(inPath, bf_opts);

            try {
                ExifInterface exif = new ExifInterface(inPath);
                // A file without the tag reads as ORIENTATION_NORMAL. Only the three plain
                // rotations are mapped; any other value leaves 0 degrees.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                rotationDegrees = 0;
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        rotationDegrees = 90;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        rotationDegrees = 180;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        rotationDegrees = 270;
                        break;
                    }
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationDegrees);
                // Building a new bitmap with the rotation matrix swaps width and height for 90 and
                // 270 degrees; the last argument enables filtering while transforming.
                rotatedBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
                rotatedBitmap = myBitmap;
            }
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        }
        return rotatedBitmap;
    }


    /**
     * Writes the downsampled photo to tempFile and only then opens the crop screen, so the crop
     * screen always finds the complete file at that path.
     */
    private void saveTempAndCrop(Bitmap bitmap) {
        try {
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            // PNG is lossless and ignores the quality argument, so 0 does not reduce quality. The
            // image is encoded into memory first and then copied to the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteOutput);
            byte[] bytes = byteOutput.toByteArray();
            ByteArrayInputStream byteInput = new ByteArrayInputStream(bytes);
            FileOutputStream fileOutput = new FileOutputStream(this.tempFile);
            // The finally block closes the file even if the copy fails; the exception then reaches
            // the outer catch, which shows the toast and skips the crop.
            try {
                My_FrameActivity.copyStream(byteInput, fileOutput);
            } finally {
                fileOutput.close();
            }
            byteInput.close();

            openCropActivity();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "The photo could not be prepared for cropping", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Points tempFile at a fixed name in the app's external cache, so each new pick overwrites the
     * previous scratch image, then decodes the picked file with the same 1000-pixel limit as
     * loadRotatedBitmap.
     */
    private void startCrop(String pickPath) {
        try {
            this.tempFile = new File(this.getApplicationContext().getExternalCacheDir(), "temp_photo.jpg");
            final BitmapFactory.Options bf_opts = new BitmapFactory.Options();
            bf_opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pickPath, bf_opts);
            int width = bf_opts.outWidth;
            int height = bf_opts.outHeight;
            bf_opts.inJustDecodeBounds = false;
            if (Math.max(width, height) > 1000) {
                bf_opts.inSampleSize = Math.max(width, height) / 1000;
                if (Math.max(width, height) / bf_opts.inSampleSize > 1000) {
                    bf_opts.inSampleSize++;
                }
            }
            else
                bf_opts.inSampleSize = 1;

            Bitmap myBitmap = BitmapFactory.decodeFile(pickPath, bf_opts);
            // An unreadable file decodes to null; then nothing is written, no crop screen opens
            // and the current photos stay.
            if (myBitmap != null) {
                this.saveTempAndCrop(myBitmap);
            }
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and closes neither stream, which stays the
     * caller's job. A 2500-byte in-memory stream is written as 1024, 1024, then 452 bytes.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] array = new byte[1024];
        while (true) {
            int n;
            if ((n = inputStream.read(array)) == -1) {
                break;
            }
            outputStream.write(array, 0, n);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size, with the source drawn through a saturation
     * colour filter; the source itself is not modified.
     */
    private Bitmap saturate(Bitmap bitmap, float level) {
        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // A level of 0 gives greyscale, 1 leaves colours unchanged and values above 1 strengthen
        // them.
        cm.setSaturation(level);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return bmp;
    }

    /**
     * Saves the bitmap as a PNG in a folder under external storage and returns its absolute path,
     * or null if the folder step or the write fails.
     */
    protected String saveBitmapToGallery(Bitmap bitmap) {
        String savedImagePath = null;
        FileOutputStream outputStream = null;
        File imageFile;

        try {
            File dir = new File(Environment.getExternalStorageDirectory().toString(), AppDirectories.folderName);
            // The boolean result of mkdirs is not checked; a missing folder only shows up when the
            // file is opened below and throws.
            dir.mkdirs();

            // The millisecond timestamp gives each save its own name; two saves within the same
            // millisecond would share one.
            String imageFileName = "SAMPLESOFT_MOBILE_PHOTO_FRAMES_" + System.currentTimeMillis() + "image.png";
            imageFile = new File(dir, imageFileName);

            // Removes any file already at that name so the new image fully replaces it.
            if (imageFile.exists()) {
                imageFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return savedImagePath;
        }

        try {
            outputStream = new FileOutputStream(imageFile);
            try {
                // The quality value does not apply to PNG. A null bitmap makes compress throw,
                // which the catch turns into a null return.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // The path is set only after the stream has been flushed and closed, so a failure
            // during writing or closing still returns null.
            savedImagePath = imageFile.getAbsolutePath();

            // Asks the media scanner to index the new file so gallery apps can find it; the scan
            // runs asynchronously and its callback only logs the path and URI.
            MediaScannerConnection.scanFile(this,
                    new String[] { imageFile.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedImagePath;
    }

    /**
     * Adds a sticker on top of the picture in captureLayout, so it appears in the saved capture. A
     * non-zero value is used as a drawable resource, a non-null bitmap is set as the image, and
     * the new sticker becomes the one being edited.
     */
    public void addStickerView(int value, Bitmap bitmap) {
        final StickerView sticker = new StickerView(this, captureLayout.getWidth(), captureLayout.getHeight());
        if (value != 0) {
            sticker.setImageResource(value);
        }
        if (bitmap != null) {
            sticker.setBitmap(bitmap);
        }
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onReleaseEdit(StickerView view) {
                if (editingSticker != null) {
                    editingSticker.setInEdit(false);
                }
            }

            @Override
            public void onEdit(StickerView view) {
                editingSticker.setInEdit(false);
                editingSticker = view;
                editingSticker.setInEdit(true);
            }

            @Override
            public void onDeleteClick() {
                // Removes this sticker from the layout, which also takes it out of later captures.
                captureLayout.removeView(sticker);
            }

            @Override
            public void onFlipClick(Bitmap bitmap) {
                Bitmap newBitmap = flipBitmap(bitmap);
                sticker.setFlipBitmap(newBitmap);
            }
        });
        // MATCH_PARENT and centring give the sticker view the whole capture area to draw in.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        sticker.setLayoutParams(layoutParams);
        captureLayout.addView(sticker);
        captureLayout.invalidate();
        sticker.invalidate();
        // Takes edit mode away from any earlier sticker and gives it to the new one.
        setEditingSticker(sticker);
    }

    /**
     * Turns off edit mode on the previous sticker before storing the new one, so two stickers are
     * never both in edit mode through this path; the argument must not be null.
     */
    private void setEditingSticker(StickerView sticker) {
        if (editingSticker != null) {
            editingSticker.setInEdit(false);
        }
        editingSticker = sticker;
        editingSticker.setInEdit(true);
    }

    /**
     * Scaling x by -1 mirrors the image left to right into a new bitmap of the same size; the
     * source bitmap is unchanged.
     */
    public Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Renders the view and all its children, including stickers, into a new bitmap of the view's
     * current size. It returns null if the view is null or drawing fails, for example when the
     * view has not been laid out and its width or height is 0.
     */
    private Bitmap captureView(View view) {
        clearStickerEdit();
        Bitmap screenshot = null;
        if (view != null) {
            try {
                screenshot = Bitmap.createBitmap(
                        view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                // draw() renders straight into the canvas, so the result matches what the view
                // shows, with sticker edit mode already turned off by clearStickerEdit.
                view.draw(canvas);
            } catch (Exception e) {
                Log.d(TAG, "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        // Only a hint to the runtime to reclaim memory after the large bitmap allocation; the
        // returned bitmap stays referenced and is unaffected.
        System.gc();
        return screenshot;
    }
    
}
