// Stand-in for the phone's media store (a host part Robolectric lacks): authority "media",
// answering from the image files found under external storage; an album is a folder.
package mediastore.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final int IMAGES = 1;
    private static final int FILES = 3;
    private static final String[] COLUMNS = {"_data", "_id", "bucket_display_name", "bucket_id", "datetaken"};

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public MediaStoreProvider() {
        matcher.addURI("media", "external/images/media", IMAGES);
        matcher.addURI("media", "external/file", FILES);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the external images URI answers; other URIs give null here, whereas the real media
        // store serves them.
        if (matcher.match(uri) != IMAGES) {
            return null;
        }
        List<File> images = new ArrayList<>();
        collectImages(Environment.getExternalStorageDirectory(), images);
        Collections.sort(images);
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            File file = images.get(i);
            File folder = file.getParentFile();
            String bucketId = String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            // Any selection starting with bucket_id is matched on its first argument alone, and
            // other selections are ignored; the real store applies the selection as SQL.
            if (selection != null && selection.startsWith("bucket_id") && !bucketId.equals(selectionArgs[0])) {
                continue;
            }
            rows.add(new Object[]{file.getAbsolutePath(), (long) i + 1, folder.getName(), bucketId, file.lastModified()});
        }
        // Rows always come newest first and sortOrder is ignored, unlike the real store.
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[4], (Long) a[4]);
            }
        });
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                for (int k = 0; k < COLUMNS.length; k++) {
                    if (COLUMNS[k].equals(columns[c])) {
                        values[c] = row[k];
                    }
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static void collectImages(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectImages(file, out);
            } else if (file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpg|jpeg|png|webp|gif)")) {
                out.add(file);
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (matcher.match(uri) != FILES || !"_data=?".equals(selection)) {
            return 0;
        }
        File file = new File(selectionArgs[0]);
        return file.isFile() && file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
