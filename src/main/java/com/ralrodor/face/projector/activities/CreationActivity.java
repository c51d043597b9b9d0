/*
 * Shows saved PNG images from an app folder on external storage in a grid, sorted by descending
 * path, and opens a share screen for the one tapped. When an older folder exists, loadCreations
 * first prefixes the names of its PNGs, copies them into the current folder and deletes the old
 * folder if every copy succeeded. The creations list is both the adapter's data and the source of
 * the share path. onItemClick records the tapped position, and onActivityResult drops that entry
 * when the share screen returns RESULT_OK. A placeholder button is shown when no images are found
 * or the list becomes empty.
 */
package com.ralrodor.face.projector.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralrodor.face.projector.AppDirectories;
import com.ralrodor.face.projector.BitmapUtils;
import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.ads.InterstitialAdManager;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class CreationActivity extends AppCompatActivity
{
    /**
     * Created in onCreate; onActivityResult calls it, so a result can only be handled after
     * onCreate has run.
     */
    private CreationAdapter adapter;
    ImageButton noImageButton;
    /**
     * Files behind the grid; refilled only by loadCreations and shrunk by onActivityResult.
     */
    ArrayList<File> creations;
    /**
     * Grid position waiting for a share result, or -1 when none is pending.
     */
    public int selectedPosition;

    public CreationActivity() {
        this.creations = new ArrayList<>();
        this.selectedPosition = -1;
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_creation);
        this.noImageButton = this.findViewById(R.id.noImage);
        // Hidden until loadCreations decides whether any images were found.
        this.noImageButton.setVisibility(View.GONE);
        final AdView adView = this.findViewById(R.id.adView);
        final AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(this.getString(R.string.test_device));
        final AdRequest adRequest = builder.build();
        adView.setAdListener(new AdListener() {
            // If the banner fails to load, it is set to GONE and frees its layout space.
            @Override
            public void onAdFailedToLoad(final int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(adRequest);
        final GridView gridView = this.findViewById(R.id.gif_gridview);
        // Filled before the adapter is attached, since getCount reads the list size directly.
        this.loadCreations();
        gridView.setAdapter(this.adapter = new CreationAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView< ?> adapterView, final View view, final int selectedPosition, final long id) {
                CreationActivity.this.selectedPosition = selectedPosition;
                // The share screen opens only from the interstitial's completion callback. It
                // receives the absolute path and is started with request code 545, which
                // onActivityResult checks.
                InterstitialAdManager.showInterstitial(CreationActivity.this, new InterstitialAdManager.AdCallback() {
                    @Override
                    public void onComplete() {
                        final Intent intent = new Intent(CreationActivity.this.getApplicationContext(), MyShareActivity.class);
                        intent.putExtra("share_path", CreationActivity.this.creations.get(selectedPosition).getAbsolutePath());
                        intent.putExtra("isFrom", true);
                        CreationActivity.this.startActivityForResult(intent, 545);
                    }
                }, 1);
            }
        });
    }

    /**
     * Items are addressed only by position into creations, so getItem and getItemId return fixed
     * placeholders.
     */
    public class CreationAdapter extends BaseAdapter
    {

        /**
         * Built when the adapter is constructed, using the enclosing activity's system service.
         */
        private final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        CreationAdapter() {
        }

        public int getCount() {
            return creations.size();
        }

        public Object getItem(final int position) {
            return null;
        }

        public long getItemId(final int position) {
            return 0L;
        }

        public View getView(final int position, final View view, final ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view argument is not reused.
            final View itemView = this.inflater.inflate(R.layout.creations, null);
            final ImageView imageView = itemView.findViewById(R.id.img);
            // Each call decodes the file again at reduced size, then passes the result through the
            // BitmapUtils corner and border helpers with fixed arguments.
            final Bitmap bm = BitmapUtils.addBorder(BitmapUtils.roundCorners(decodeSampledBitmap(creations.get(position)), 10), 8, 6, Color.WHITE);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageBitmap(bm);
            System.gc();
            return itemView;
        }
    }

    /**
     * Two-pass decode. The first pass only reads the image size; the second decodes with a sample
     * size chosen from that size. On an IOException it prints the trace and returns null.
     */
    private Bitmap decodeSampledBitmap(final File file) {
        try {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            opts.inJustDecodeBounds = true;
            final FileInputStream boundsStream = new FileInputStream(file);
            BitmapFactory.decodeStream(boundsStream, null, opts);
            boundsStream.close();
            int sampleSize = 1;
            while (true) {
                // Raises the sample size until either side divided by it and then halved drops
                // below 150. E.g. 1200x900: at 3 the halves are 200 and 150, so the loop goes on;
                // at 4 the height gives 900/4/2 = 112, so the loop stops and sampleSize is 4.
                // Images with a halved side under 150 keep sampleSize 1.
                if (opts.outWidth / sampleSize / 2 < 150 || opts.outHeight / sampleSize / 2 < 150) {
                    break;
                }
                ++sampleSize;
            }
            final BitmapFactory.Options opts2 = new BitmapFactory.Options();
            opts2.inSampleSize = sampleSize;
            opts2.inJustDecodeBounds = false;
            final FileInputStream stream = new FileInputStream(file);
            final Bitmap bitmap = BitmapFactory.decodeStream(stream, null, opts2);
            stream.close();
            return bitmap;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses between two branches: read the current folder directly, or first move PNGs over from
     * the old folder when it exists.
     */
    private void loadCreations() {
        this.creations.clear();
        final File oldFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppDirectories.oldFolderName + "/");
        System.out.println("GSMMMMMMM " + oldFolder.getAbsolutePath());
        if (!oldFolder.exists()) {
            final File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppDirectories.folderName + "/");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            final File[] savedFiles = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    // Only PNGs whose names contain the fixed prefix count as creations.
                    return name.endsWith(".png") && name.contains("SAMPLESOFT_MOBILE_PHOTO_FRAMES_");
                }
            });
            if (savedFiles == null || savedFiles.length <= 0) {
                this.noImageButton.setVisibility(View.VISIBLE);
                return;
            }
            this.noImageButton.setVisibility(View.GONE);
            Collections.addAll(this.creations, savedFiles);
            // File ordering compares path strings, so sorting and then reversing gives descending
            // name order, e.g. ..._20.png before ..._10.png.
            Collections.sort(this.creations);
            Collections.reverse(this.creations);
        }
        else {
            final File[] oldFiles = oldFolder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(final File dir, final String name) {
                    return name.endsWith(".png");
                }
            });
            if (oldFiles != null && oldFiles.length > 0) {
                // Each old PNG is renamed in place with the prefix put in front of its name; the
                // results of renameTo are not checked.
                for (final File oldFile : oldFiles) {
                    System.out.println("OLD PATH " + oldFile);
                    // Takes the text after the last slash of the absolute path as the file name.
                    final String fileName = oldFile.getAbsolutePath().substring(1 + oldFile.getAbsolutePath().lastIndexOf('/'));
                    final String prefixedName = "SAMPLESOFT_MOBILE_PHOTO_FRAMES_" + fileName;
                    final File file = new File(oldFolder, fileName);
                    final File renamedFile = new File(oldFolder, prefixedName);
                    file.renameTo(renamedFile);
                }
                final File newFolder = new File(Environment.getExternalStorageDirectory().toString() + "/" + AppDirectories.folderName + "/");
                if (!newFolder.exists()) {
                    newFolder.mkdirs();
                }
                boolean copied = true;
                // Copies the prefixed files into the new folder under their own names; any
                // IOException clears copied but the loop goes on with the remaining files.
                for (final File prefixedFile : oldFolder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(final File dir, final String name) {
                        return name.endsWith(".png") && name.contains("SAMPLESOFT_MOBILE_PHOTO_FRAMES_");
                    }
                })) {
                    try {
                        FileUtils.copyToDirectory(prefixedFile, newFolder);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        copied = false;
                    }
                }
                // The old folder goes only once every file in it is copied.
                if (copied) {
                    deleteRecursively(oldFolder);
                }
                final File[] movedFiles = newFolder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(final File dir, final String name) {
                        return name.endsWith(".png") && name.contains("SAMPLESOFT_MOBILE_PHOTO_FRAMES_");
                    }
                });
                if (movedFiles != null && movedFiles.length > 0) {
                    // Asks the media scanner to scan the folder path and logs the result when the
                    // scan completes.
                    MediaScannerConnection.scanFile(this, new String[] { newFolder.toString() }, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
                    this.noImageButton.setVisibility(View.GONE);
                    Collections.addAll(this.creations, movedFiles);
                    Collections.sort(this.creations);
                    Collections.reverse(this.creations);
                }
                else {
                    this.noImageButton.setVisibility(View.VISIBLE);
                }
                System.out.println("GSMMMMMMM11 " + (movedFiles == null ? 0 : movedFiles.length));
            }
            else {
                // An old folder with no PNGs is left in place and the list stays empty.
                this.noImageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After a recreation selectedPosition is -1, and onCreate has already reloaded the list.
        if (requestCode == 545 && resultCode == RESULT_OK && this.selectedPosition >= 0) {
            this.creations.remove(this.selectedPosition);
            this.selectedPosition = -1;
            this.adapter.notifyDataSetChanged();
        }
        // Runs for every result, so the placeholder appears once the last entry has been removed.
        if (this.adapter.getCount() == 0) {
            this.noImageButton.setVisibility(View.VISIBLE);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final int itemId = menuItem.getItemId();
        // The home button finishes the activity, and the item is still passed to the superclass.
        if (itemId == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete only removes
     * empty directories. An exception is printed and stops only that call; the return values of
     * delete are ignored.
     */
    void deleteRecursively(final File file) {
        try {
            if (file.isDirectory()) {
                System.out.println("PPPPPPPPPP111111 " + file.listFiles());
                if (file.listFiles() != null) {
                    final File[] listFiles;
                    // The loop runs over a fresh listFiles call, after a separate call has been
                    // checked for null.
                    final int length = (listFiles = file.listFiles()).length;
                    int n = 0;
                    while (true) {
                        if (n >= length) {
                            break;
                        }
                        this.deleteRecursively(listFiles[n]);
                        ++n;
                    }
                }
            }
            file.delete();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
