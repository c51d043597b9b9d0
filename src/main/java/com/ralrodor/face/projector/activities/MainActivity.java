/*
 * Shows a two-column grid of thirty frame thumbnails with up to four native ad tiles mixed in, and
 * runs the chain that turns a picked photo into a framed picture. Tapping a frame records its
 * index and opens the gallery. The returned image is downscaled, written to a cache file and
 * handed to the crop screen at a 20:32 aspect. The cropped file, the original path and the frame
 * index then go to the frame screen. The shared items list holds Integer drawable ids, null
 * placeholders for ads not yet loaded, and loaded ad objects, and the adapter, the ad loaders and
 * the click mapping all index into it by grid position.
 */
package com.ralrodor.face.projector.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.ads.NetworkUtils;
import com.ralrodor.face.projector.crop.CropImage;
import com.ralrodor.face.projector.custom_galry.GalleryActivity;
import com.ralrodor.face.projector.custom_galry.SelectedPaths;
import com.ralrodor.face.projector.interfaces.ProjectorListener;
import com.ralrodor.face.projector.nativead.NativeAdManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity implements ProjectorListener {
    /**
     * Drawable ids in frame order. Its length (30) equals the item count whenever no ad slots
     * exist, which the adapter and the click handler both test for.
     */
    public Integer[] frameIcons;
    /**
     * Display size in pixels, filled at the end of onCreate and halved in onBindViewHolder to size
     * each tile; binding happens on a layout pass after onCreate returns, so these are set by
     * then.
     */
    public int screenWidth, screenHeight;

    private NativeAdManager adManager = NativeAdManager.getInstance();
    private FrameAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Mixed list backing the grid: Integer frame ids, null for an ad slot still waiting, or a
     * UnifiedNativeAd once one is placed.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private RelativeLayout.LayoutParams frameLayoutParams;

    /**
     * Cache file holding the downscaled photo; case 400 treats this same path as the cropped
     * image, so it must survive until that result arrives.
     */
    private File tempPhotoFile;
    private String croppedPath;
    /**
     * Index into frameIcons (0 to 29) with ad slots already subtracted, set on tap and forwarded
     * to the frame screen.
     */
    int frameIconPosition;
    private String originalImagePath;


    /**
     * Must run only after tempPhotoFile has been written; the crop result comes back to
     * onActivityResult under request code 400.
     */
    private void launchCropActivity() {

        Intent cropIntent = new Intent(MainActivity.this, CropImage.class);
        cropIntent.putExtra("image-path", tempPhotoFile.getPath());
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", 20);
        cropIntent.putExtra("aspectY", 32);
        startActivityForResult(cropIntent, 400);

    }

    /**
     * Cancelled or failed results are dropped and leave state untouched. Requests 1000 (custom
     * gallery) and 25 (content URI) both end in loadScaledImage, which starts the crop; request
     * 400 (crop) forwards to the frame screen.
     */
    protected void onActivityResult(final  int requestCode, final  int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case 25:
                Uri selectedImage = data.getData();
                // Resolves the content URI to a filesystem path through the MediaStore DATA
                // column; a null URI or a failed query ends the activity.
                String[] filePath = {MediaStore.Images.Media.DATA};

                Cursor c = null;
                if (selectedImage != null) {
                    c = getContentResolver().query(selectedImage, filePath, null, null, null);
                }
                if (c == null) {
                    finish();
                    return;
                }
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                originalImagePath = c.getString(columnIndex);
                c.close();

                loadScaledImage(originalImagePath);
                break;
            case 400:
                // The crop worked on tempPhotoFile, so its path stands for the cropped image;
                // originalImagePath and frameIconPosition were set before the crop and are
                // restored by onCreate if the activity was recreated meanwhile.
                croppedPath = tempPhotoFile.getAbsolutePath();
                Intent frameIntent = new Intent(MainActivity.this, My_FrameActivity.class);
                frameIntent.putExtra("final_crop_img", croppedPath);
                frameIntent.putExtra("original_img",originalImagePath );
                frameIntent.putExtra("frame_icon_position",frameIconPosition);
                startActivity(frameIntent);
                break;
            case 1000:
                // The custom gallery hands back its choice through the static SelectedPaths list
                // rather than the intent; only the first entry is used.
                originalImagePath = SelectedPaths.selectedPaths.get(0);
                loadScaledImage(originalImagePath);

            default:
                break;

        }


    }

    /**
     * Grid indices of the four ad slots in the final list. Inserting nulls in this ascending order
     * grows 30 items to 34 and leaves each slot at its stated index, so six, six, eight, six and
     * four frames fall between them.
     */
    private static final int firstAdPosition = 6, secondAdPosition = 13, thirdAdPosition = 22, fourthAdPosition = 29;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restores the state written by onSaveInstanceState, so a gallery or crop result delivered
        // to a recreated activity still has its temp file, original path and frame index.
        if (savedInstanceState != null) {
            tempPhotoFile = (File) savedInstanceState.getSerializable("temp_photo");
            originalImagePath = savedInstanceState.getString("original_img");
            frameIconPosition = savedInstanceState.getInt("frame_icon_position");
        }

        frameIcons =new Integer[]{
                R.drawable.frame_icon1,
                R.drawable.frame_icon2,
                R.drawable.frame_icon3,
                R.drawable.frame_icon4,
                R.drawable.frame_icon5,
                R.drawable.frame_icon6,
                R.drawable.frame_icon7,
                R.drawable.frame_icon8,
                R.drawable.frame_icon9,
                R.drawable.frame_icon10,
                R.drawable.frame_icon11,
                R.drawable.frame_icon12,
                R.drawable.frame_icon13,
                R.drawable.frame_icon14,
                R.drawable.frame_icon15,
                R.drawable.frame_icon16,
                R.drawable.frame_icon17,
                R.drawable.frame_icon18,
                R.drawable.frame_icon19,
                R.drawable.frame_icon20,
                R.drawable.frame_icon21,
                R.drawable.frame_icon22,
                R.drawable.frame_icon23,
                R.drawable.frame_icon24,
                R.drawable.frame_icon25,
                R.drawable.frame_icon26,
                R.drawable.frame_icon27,
                R.drawable.frame_icon28,
                R.drawable.frame_icon29,
                R.drawable.frame_icon30,

        };

        recyclerView = findViewById(R.id.gif_recycle);

      //add static items
        Collections.addAll(items, frameIcons);
        // Reuses the newest ad in the shared frames cache so ad tiles can show at once instead of
        // staying blank until fresh loads finish.
        if (NativeAdManager.framesAds != null && NativeAdManager.framesAds.size() > 0) {
            ArrayList<UnifiedNativeAd> framesAds = NativeAdManager.framesAds;
            nativeAd = framesAds.get(framesAds.size() - 1);
        }
        // Both branches give a two-column grid; only the online branch also declares a fixed size.
        if (NetworkUtils.isConnected(this)) {
            recyclerView.setHasFixedSize(true);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        }


        adapter = new FrameAdapter();
        // With a cached ad, the four slots open filled with it and fresh requests replace them one
        // by one. Online without a cache, the slots open as nulls and stay blank until loads
        // finish. Offline, no slots are added, so items equals frameIcons and getItemViewType may
        // add slots later.
        if (nativeAd != null) {
            items.add(firstAdPosition, null);
            items.add(secondAdPosition, null);
            items.add(thirdAdPosition, null);
            items.add(fourthAdPosition, null);

            showCachedAd(firstAdPosition);
            showCachedAd(secondAdPosition);
            showCachedAd(thirdAdPosition);
            showCachedAd(fourthAdPosition);


            loadNativeAd(firstAdPosition);
            loadNativeAd(secondAdPosition);
            loadNativeAd(thirdAdPosition);
            loadNativeAd(fourthAdPosition);
        } else if (NetworkUtils.isConnected(this)) {
            items.add(firstAdPosition, null);
            items.add(secondAdPosition, null);
            items.add(thirdAdPosition, null);
            items.add(fourthAdPosition, null);
            loadNativeAd(firstAdPosition);
            loadNativeAd(secondAdPosition);
            loadNativeAd(thirdAdPosition);
            loadNativeAd(fourthAdPosition);
        }


        recyclerView.smoothScrollToPosition(0);
        recyclerView.setAdapter(adapter);


        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_photo", tempPhotoFile);
        outState.putString("original_img", originalImagePath);
        outState.putInt("frame_icon_position", frameIconPosition);
    }

    /**
     * Requests one child-directed ad for a grid slot and, on arrival, overwrites whatever the slot
     * holds (null or the cached ad) and rebinds only that tile. The position is captured at
     * request time, so slot indices must not shift afterward.
     */
    private void loadNativeAd(final int position) {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(R.string.frames_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                items.set(position, unifiedNativeAd);
                adapter.notifyItemChanged(position);
            }
        });

        AdLoader adLoader = builder.build();
        AdRequest adRequests = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        adLoader.loadAd(adRequests);
    }

    /**
     * Puts the cached ad into a slot and does nothing when there is none; in onCreate this runs
     * before setAdapter, so the grid shows the ad on its first bind.
     */
    private void showCachedAd(final int position) {
        if (nativeAd != null) {

            items.set(position, nativeAd);
            adapter.notifyItemChanged(position);
        }
    }


    /**
     * Takes an index into frameIcons, not a grid position; the click handler in onBindViewHolder
     * does that conversion. The gallery answers under request code 1000.
     */
    public void pickImageForFrame(int position) {
        frameIconPosition=position;
        Intent galleryIntent = new Intent(getApplicationContext(), GalleryActivity.class);
        startActivityForResult(galleryIntent,1000);

    }

    /**
     * Decodes the chosen image at reduced resolution, then saveBitmapToTemp writes it out and
     * starts the crop. If decoding yields a null bitmap, the chain stops with no message.
     */
    private void loadScaledImage(String originalImagePath) {
        try {
            tempPhotoFile = new File(getApplicationContext().getExternalCacheDir(), "temp_photo.jpg");
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // First pass reads only the dimensions, so no pixel memory is allocated.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalImagePath, bounds);

            int longerLength = 1000;
            int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth;
            int sampleSize = 1;
            // Picks the smallest whole divisor that brings the longer side to at most 1000: for
            // 2500 px, 2 leaves 1250, so it rises to 3 (833); for 1800, 1 leaves 1800, so 2 (900);
            // at 1000 or less it stays 1.
            if (originalSize > longerLength) {
                sampleSize = (originalSize / longerLength);
                if ((originalSize / sampleSize) > longerLength)
                    sampleSize++;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;

            Bitmap b = BitmapFactory.decodeFile(originalImagePath, opts);
            if (b != null) {
                saveBitmapToTemp(b);
            }
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Encodes the bitmap to PNG in memory, copies the bytes into tempPhotoFile, and starts the
     * crop only when the whole write succeeded; any failure shows a toast instead.
     */
    private void saveBitmapToTemp(Bitmap bitmap) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
            InputStream in = new ByteArrayInputStream(bytes.toByteArray());
            FileOutputStream out = new FileOutputStream(tempPhotoFile);
            try {
                MainActivity.copyStream(in, out);
            } finally {
                // The output file is closed even if the copy throws, and that exception still
                // reaches the outer catch.
                out.close();
            }
            in.close();
            MainActivity.this.launchCropActivity();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "The photo could not be prepared for cropping", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cached ad chosen in onCreate; while it is non-null, getItemViewType treats the four slot
     * indices as ad tiles without checking the network.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Holds a frame thumbnail and the layout that receives the half-screen size.
     */
    private class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        RelativeLayout container;

        StickerViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.iv);
            container = v.findViewById(R.id.relative);
        }
    }

    /**
     * Container that receives a freshly inflated native ad layout on each bind.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout adContainer;

        AdViewHolder(View v) {
            super(v);
            adContainer = v.findViewById(R.id.popup_adplaceholder);
        }
    }


    /**
     * Each index is a frame or an ad slot, decided by position in getItemViewType rather than by
     * the class of the item.
     */
    private class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is an ad tile; any other value gives a frame tile.
            if (viewType == 1) {
                View gridAdView = LayoutInflater.from(MainActivity.this).inflate(R.layout.grid_ad_view1, null);
                return new AdViewHolder(gridAdView);
            } else {
                View stickerView = LayoutInflater.from(MainActivity.this).inflate(R.layout.sticker_item, null);
                return new StickerViewHolder(stickerView);
            }
        }

        /**
         * Also repairs the list: if the device came online after onCreate added no slots (size
         * still equals frameIcons.length), the first call inserts the four null slots, starts
         * their loads and posts a full refresh.
         */
        @Override
        public int getItemViewType(int position) {
            if (nativeAd != null) {
                if (position == firstAdPosition || position == secondAdPosition
                        || position == thirdAdPosition || position == fourthAdPosition) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (NetworkUtils.isConnected(getApplicationContext())) {
                if (getItemCount() == frameIcons.length) {

                    items.add(firstAdPosition, null);
                    items.add(secondAdPosition, null);
                    items.add(thirdAdPosition, null);
                    items.add(fourthAdPosition, null);
                    // The grid is mid-layout: rebind every item once it ends.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });

                    loadNativeAd(firstAdPosition);
                    loadNativeAd(secondAdPosition);
                    loadNativeAd(thirdAdPosition);
                    loadNativeAd(fourthAdPosition);

                    if (position == firstAdPosition || position == secondAdPosition
                            || position == thirdAdPosition || position == fourthAdPosition) {
                        return 1;
                    } else {

                        return 0;
                    }
                } else {
                    if (position == firstAdPosition || position == secondAdPosition
                            || position == thirdAdPosition || position == fourthAdPosition) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            } else {
                // Offline with no cached ad, every index is a frame tile.
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each tile is half the screen wide and half the screen high, so two columns span the
            // width.
            frameLayoutParams = new RelativeLayout.LayoutParams((screenWidth / 2), (screenHeight / 2));
            if (getItemViewType(position) == 1) {
                AdViewHolder viewHolder = (AdViewHolder) holder;
                // A new ad layout is inflated on every bind and replaces the container's previous
                // child.
                View nativeAdLayout = getLayoutInflater().inflate(R.layout.unified_native_recylerview_layout, null);
                UnifiedNativeAdView ad = nativeAdLayout.findViewById(R.id.ad);
                // A slot whose ad has not arrived is left as it is; loadNativeAd rebinds it once
                // the ad lands.
                if ((items.get(position) != null)) {
                    final UnifiedNativeAd adItem = (UnifiedNativeAd) items.get(position);
                    if (adItem != null) {
                        adManager.bindAd(adItem, ad);
                        viewHolder.adContainer.removeAllViews();
                        viewHolder.adContainer.addView(nativeAdLayout);
                        viewHolder.adContainer.setLayoutParams(frameLayoutParams);
                        viewHolder.adContainer.invalidate();
                    }

                }
            } else {
                try {
                    final StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
                    stickerViewHolder.image.setVisibility(View.VISIBLE);
                    // Frame items are Integer drawable ids, loaded into the thumbnail through
                    // Glide.
                    Glide.with(getApplicationContext()).load((Integer) items.get(position)).into(stickerViewHolder.image);

                    stickerViewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Turns grid position into a frame index by subtracting the ad slots
                            // before it: position 15 lies between 13 and 22, two slots precede it,
                            // so frame 13 is picked.
                            if (getItemCount() == frameIcons.length)   //no ads available
                                pickImageForFrame(position);
                            else if (position < firstAdPosition)
                                pickImageForFrame(position);
                            else if (position < secondAdPosition)
                                pickImageForFrame(position - 1);
                            else if (position < thirdAdPosition)
                                pickImageForFrame(position - 2);
                            else if (position < fourthAdPosition)
                                pickImageForFrame(position - 3);
                            else
                                pickImageForFrame(position - 4);
                        }
                    });

                    stickerViewHolder.container.setLayoutParams(frameLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies to end of stream in 1 KB chunks, writing only the bytes each read returned; neither
     * stream is closed here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

}
