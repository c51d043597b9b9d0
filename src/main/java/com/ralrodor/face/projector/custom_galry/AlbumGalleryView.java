/*
 * Shows the device's images as an album list beside a photo grid, and returns the tapped photo to
 * the calling screen. The constructor finds the views, then loadAlbums queries MediaStore, keeps
 * one album per bucket display name, sorts them by name and picks a default album, whose photos
 * loadPhotos puts in the grid. Tapping an album highlights it and reloads the grid. Tapping a
 * photo adds its path to the selected list, capped by maxSelection, and finishSelection hands that
 * list over through static fields and closes the activity.
 */
package com.ralrodor.face.projector.custom_galry;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.ralrodor.face.projector.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class AlbumGalleryView implements View.OnClickListener {


    /**
     * Set at the start of loadAlbums; album taps are ignored while it is false.
     */
    private boolean albumsLoaded;
    /**
     * Upper bound on selected photos; with 1, the first add fills the list and any later add only
     * shows a toast.
     */
    private int maxSelection = 1;

    /**
     * Existing, non-empty files of the album shown in the grid, newest first; every loadPhotos
     * call replaces it.
     */
    private ArrayList<String> photoPaths;
    private ArrayList<Album> albums;
    /**
     * Whether album rows load their covers while binding: true on a new row or any scroll-state
     * change, false right after an album tap.
     */
    private boolean loadThumbnails = true;

    private PhotoGridAdapter photoAdapter;
    private AlbumListAdapter albumAdapter;
    private SelectedPhotoAdapter selectedAdapter;

    private LinearLayout rootLayout;
    private ListView albumList;
    private GridView photoGrid;
    /**
     * Cast from the constructor's context, so that context must be a GalleryActivity.
     */
    private GalleryActivity activity;

    private TextView emptyView;

    @Override
    public void onClick(View v) {


    }

    /**
     * Shows thumbnails of the chosen paths and removes one when it is tapped; its list is the one
     * handed to SelectedPaths when selection finishes.
     */
    public class SelectedPhotoAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        ArrayList<String> selectedPaths = new ArrayList<>();

        SelectedPhotoAdapter(Context context, ArrayList<String> photoPaths) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            // Keeps the caller's list itself, replacing the empty list from the field initializer.
            selectedPaths = photoPaths;
        }

        @Override
        public int getCount() {
            return selectedPaths.size();
        }

        @Override
        public String getItem(int position) {
            return selectedPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.grid_collage_test_item_1, null);
            }

            Glide.with(context).load("file://" + selectedPaths.get(position)).into((ImageView) v.findViewById(R.id.image));

            // A new listener per bind captures the current position, so a recycled cell removes
            // the item it now shows.
            v.setOnClickListener(new SelectedPhotoClickListener(position));
            return v;
        }

        class SelectedPhotoClickListener implements View.OnClickListener {
            private final int position;

            SelectedPhotoClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                removeSelectedPhoto(this.position);

            }
        }

        private void addPhoto(String path) {
            // Example: with maxSelection 1 and one path already held, 1 < 1 fails, so the path is
            // dropped and the toast shows instead.
            if (selectedPaths.size() < maxSelection) {
                selectedPaths.add(path);
                notifyDataSetChanged();
            } else {
                Toast.makeText(context, "Maximum " + maxSelection + " photos can be selected.", Toast.LENGTH_SHORT).show();
            }
        }

        private void removePhoto(int index) {

            // The index is the position captured at bind time and must still be in range when the
            // tap arrives.
            selectedPaths.remove(index);

            notifyDataSetChanged();
        }
    }

    /**
     * Binds the current album's grid; each cell's toggle state is kept by position in
     * checkedStates, so it survives view recycling.
     */
    public class PhotoGridAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        ArrayList<String> photoPaths;
        // checked state of each photo.
        SparseBooleanArray checkedStates;
        // action listener when check selection changes.
        CompoundButton.OnCheckedChangeListener checkListener = new PhotoCheckListener();

        PhotoGridAdapter(Context context, ArrayList<String> photoPaths) {

            this.context = context;
            inflater = LayoutInflater.from(this.context);
            checkedStates = new SparseBooleanArray();
            // In loadPhotos this is the same list object as the outer photoPaths, which getCount
            // and getView read.
            this.photoPaths = photoPaths;

        }

        class PhotoCheckListener implements CompoundButton.OnCheckedChangeListener {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The tag holds the position set in getView, so the state is stored under the item
                // shown, not the recycled view.
                checkedStates.put((Integer) button.getTag(), checked);
                photoAdapter.getCheckedPaths().size();

            }
        }

        /**
         * Walks positions in order; SparseBooleanArray returns false for positions never toggled,
         * so those are skipped.
         */
        ArrayList<String> getCheckedPaths() {
            ArrayList<String> checkedPaths = new ArrayList<>();

            for (int index = 0; index < photoPaths.size(); index++) {
                if (checkedStates.get(index)) {
                    checkedPaths.add(photoPaths.get(index));
                }
            }
            return checkedPaths;
        }

        @Override
        public int getCount() {
            // loadPhotos replaces the outer list before building a new adapter, so each adapter
            // counts its own album's photos.
            return AlbumGalleryView.this.photoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ToggleButton selectionButton;
            ImageView imageView;

            if (v == null) {
                v = inflater.inflate(R.layout.grid_collage_row_multiphoto_item, null);

            }

            selectionButton = v.findViewById(R.id.toggleButton1);
            imageView = v.findViewById(R.id.imageView1);

            Glide.with(context).load("file://" + AlbumGalleryView.this.photoPaths.get(position)).into(imageView);
            // The tag is set before setChecked because the listener from an earlier bind is still
            // attached; any callback it fires then writes the new position's own stored state back
            // unchanged.
            selectionButton.setTag(position);
            selectionButton.setChecked(checkedStates.get(position));
            selectionButton.setOnCheckedChangeListener(checkListener);

            return v;
        }
    }

    /**
     * One row per album; the selected album gets the primary color and white text, the others a
     * white card.
     */
    public class AlbumListAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;

        ArrayList<Album> albums = new ArrayList<>();

        AlbumListAdapter(Context context, ArrayList<Album> albums) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);

            this.albums = albums;

        }


        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Album getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View albumView = convertView;
            ImageView coverView;
            TextView nameView;
            CardView cardView;

            if (albumView == null) {
                albumView = inflater.inflate(R.layout.grid_collage_row_album_item, null);
                // A freshly inflated row has no cover yet, so cover loading is switched back on.
                loadThumbnails = true;
            }
            coverView = albumView.findViewById(R.id.imageView1);
            nameView = albumView.findViewById(R.id.albumName);
            cardView = albumView.findViewById(R.id.card);

            if (albums.get(position).isSelected()) {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                nameView.setTextColor(Color.WHITE);
            } else {
                cardView.setCardBackgroundColor(context.getResources().getColor(R.color.White));
                nameView.setTextColor(context.getResources().getColor(R.color.text_color));
            }

            // When false, as right after an album tap, a reused row keeps the cover it already
            // shows instead of loading it again.
            if (loadThumbnails)
                Glide.with(context).load("file://" + albums.get(position).coverPath).into(coverView);


            nameView.setText(albums.get(position).albumName);

            return albumView;
        }
    }

    /**
     * Any scroll state change re-enables cover loading so rows bound while scrolling get their
     * images.
     */
    class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            loadThumbnails = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * Posted from selectDefaultAlbum, so the scroll to the default album runs later on the UI
     * thread, after the current work.
     */
    class ScrollToDefaultRunnable implements Runnable {
        private final int position;

        ScrollToDefaultRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            albumList.smoothScrollToPosition(position);
        }
    }

    /**
     * Orders albums by display name ignoring case, for example camera before Downloads.
     */
    class AlbumNameComparator implements Comparator<Album> {
        @Override
        public int compare(Album lhs, Album rhs) {
            return lhs.getAlbumName().compareToIgnoreCase(rhs.getAlbumName());
        }
    }

    class AlbumItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (albumsLoaded) {
                // The rebind requested by notifyDataSetChanged in selectAlbum happens after this
                // handler returns, so it sees loadThumbnails as false and skips reloading covers.
                selectAlbum(position);
                loadPhotos(albums.get(position).bucketId);
                loadThumbnails = false;
            }
        }

    }

    /**
     * Same scroll as ScrollToDefaultRunnable, posted after a tapped album is selected.
     */
    class ScrollToPositionTask implements Runnable {
        private final int position;

        ScrollToPositionTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            albumList.smoothScrollToPosition(position);
        }
    }

    /**
     * One album row: display name, newest image path as cover, bucket id used to query its photos,
     * and the highlight flag.
     */
    class Album {
        private String coverPath;
        private String albumName;
        private boolean selected;
        String bucketId;

        void setAlbumName(String name) {
            this.albumName = name;
        }

        void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        String getAlbumName() {
            return this.albumName;
        }

        boolean isSelected() {
            return this.selected;
        }

        void setSelected(boolean selected) {
            this.selected = selected;
        }

    }

    class PhotoItemClickListener implements AdapterView.OnItemClickListener {
        private final Context context;

        PhotoItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                String imagePath = photoPaths.get(position);
                // The add may be refused by the maxSelection cap; the size check below sees the
                // list after that attempt.
                addSelectedPhoto(imagePath);
                if (selectedAdapter.selectedPaths.size() <= 0) {
                    Toast.makeText(context, "Select atleast one photo.", Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not the add succeeded.
                finishSelection();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The three views are found before loadAlbums because it picks a default album and calls
     * loadPhotos, which uses emptyView, photoGrid and albumList.
     */
    AlbumGalleryView(Context context, LinearLayout view) {
        rootLayout = view;
        activity = (GalleryActivity) context;
        albumList = rootLayout.findViewById(R.id.listViewImage);
        emptyView = rootLayout.findViewById(R.id.textview_no_gallery_image);
        photoGrid = rootLayout.findViewById(R.id.gridGallery);

        loadAlbums();


        // Built after loadAlbums, which replaces albums with a new list; the adapter keeps that
        // list, so selection changes show through notifyDataSetChanged.
        this.albumAdapter = new AlbumListAdapter(rootLayout.getContext(), this.albums);
        this.selectedAdapter = new SelectedPhotoAdapter(context, new ArrayList<String>());


        this.albumList.setAdapter(this.albumAdapter);
        albumList.setOnItemClickListener(new AlbumItemClickListener());
        albumList.setOnScrollListener(new ListScrollListener());
        photoGrid.setOnItemClickListener(new PhotoItemClickListener(context));

    }

    private void loadAlbums() {

        // Set before the query, so album taps are accepted even if the cursor comes back null.
        albumsLoaded = true;
        this.albums = new ArrayList<>();

        ContentResolver cr = rootLayout.getContext().getContentResolver();
        // One row per image, newest first by datetaken, so the first row seen for each bucket name
        // is its newest image.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID}, null, null, "datetaken DESC ");

        Album album;
        HashSet<String> albumSet = new HashSet<String>();

        if (cursor != null) {

            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                album = new Album();
                cursor.moveToPosition(i);
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int nameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);

                String albumName = cursor.getString(nameColumn);

                album.setAlbumName(albumName);

                album.setCoverPath(cursor.getString(pathColumn));
                album.bucketId = cursor.getString(bucketColumn);

                // HashSet.add returns false for a name already seen, so only the first row per
                // name becomes an album, and buckets sharing a display name merge under the first
                // bucket's id. Example: rows Camera (newer), Screenshots, Camera (older) give two
                // albums, Camera with the newer cover.
                if (albumSet.add(albumName)) {
                    albums.add(album);
                }

            }

            cursor.close();
            if (albums.size() > 0) {
                Collections.sort(albums, new AlbumNameComparator());
            }
            // Called after sorting, so the chosen index points into the sorted list; a null cursor
            // skips it.
            selectDefaultAlbum();
        }


    }

    private void loadPhotos(String bucketId) {

        Cursor cursor = rootLayout.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.BUCKET_ID
                        + "=?", new String[]{bucketId},
                "datetaken DESC");

        // A null cursor counts as zero rows, giving an empty list and the empty view.
        int count = cursor == null ? 0 : cursor.getCount();

        // A fresh list on each call; the adapter created below receives it.
        photoPaths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            addPhotoIfExists(cursor, columnIndex);
        }
        if (cursor != null) {
            cursor.close();
        }

        // The grid is shown first and hidden again when no file survived, so exactly one of the
        // two views ends up visible.
        emptyView.setVisibility(View.GONE);
        photoGrid.setVisibility(View.VISIBLE);
        photoAdapter = new PhotoGridAdapter(rootLayout.getContext(), photoPaths);
        photoGrid.setAdapter(photoAdapter);

        if (photoPaths == null || photoPaths.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Runs the same bucket query as loadPhotos but only counts rows, without checking file sizes,
     * so the count can exceed what the grid shows. A null cursor gives -1, which never beats
     * selectDefaultAlbum's starting maximum of 0.
     */
    private int countPhotos(String bucketId) {

        Cursor cursor = rootLayout.getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.Media._ID}, MediaStore.Images.ImageColumns.BUCKET_ID
                        + "=?", new String[]{bucketId},
                "datetaken DESC");

        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return -1;
        }

    }

    private void finishSelection() {
        new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... strings) {

                try {
                    // Waits half a second on the background thread while the progress dialog is
                    // shown.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    GalleryActivity.resultFlag = 1;
                    // Hands over the adapter's list itself, not a copy, together with resultFlag 1
                    // for the caller to read.
                    SelectedPaths.selectedPaths = selectedAdapter.selectedPaths;


                    Intent intent = new Intent();
                    // The result intent carries no extras; the paths travel only through the
                    // static field.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (Exception ex) {

                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // GalleryActivity creates this dialog in onCreate before building this view, so it
                // exists when a photo is tapped.
                GalleryActivity.progressDialog.show();
            }

            @Override
            protected void onPostExecute(String result) {
                GalleryActivity.progressDialog.dismiss();
            }
        }.execute();

    }

    // select the camera album by default, otherwise the album with most photos.
    private void selectDefaultAlbum() {

        int defaultSelectedAlbum = -1;
        int maxPhotos = 0;
        if (albums != null) {
            for (int i = 0; i < albums.size(); i++) {
                // A camera match wins even after another album set a higher count, because it
                // assigns and breaks. Example: Alpha 5 photos, Beta 3, Camera 2 gives index 2;
                // without Camera, Alpha's 5 wins, and a tie keeps the earlier album because the
                // test is strictly greater.
                if (albums.get(i).getAlbumName().equalsIgnoreCase("camera")) {
                    defaultSelectedAlbum = i;
                    break;
                }
                if (countPhotos(albums.get(i).bucketId) > maxPhotos) {
                    maxPhotos = countPhotos(albums.get(i).bucketId);
                    defaultSelectedAlbum = i;
                }
            }
        }
        // With no albums, or only albums counting zero, nothing is selected and no photos are
        // loaded.
        if (defaultSelectedAlbum != -1 && albumList != null) {
            albums.get(defaultSelectedAlbum).setSelected(true);
            loadPhotos(albums.get(defaultSelectedAlbum).bucketId);
            albumList.post(new ScrollToDefaultRunnable(defaultSelectedAlbum));
        }
    }

    private void addSelectedPhoto(String photoPath) {
        selectedAdapter.addPhoto(photoPath);
    }

    /**
     * File.length() gives 0 both for an empty file and for one that does not exist, so such rows
     * are skipped.
     */
    private void addPhotoIfExists(Cursor cursor, int columnIndex) {
        File imageFile = new File(cursor.getString(columnIndex));
        if (imageFile.length() != 0) {
            photoPaths.add(cursor.getString(columnIndex));
        }
    }

    private void removeSelectedPhoto(int index) {
        selectedAdapter.removePhoto(index);
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every flag, then sets one, so a single album is highlighted; position must be a valid
     * index. The refresh and scroll happen only once the adapter exists.
     */
    private void selectAlbum(int position) {
        if (albums != null && albums.size() > 0) {
            for (int i = 0; i < albums.size(); i++) {
                albums.get(i).setSelected(false);
            }
            albums.get(position).setSelected(true);
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
                albumList.post(new ScrollToPositionTask(position));
            }
        }
    }

}
