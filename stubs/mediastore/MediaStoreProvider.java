// Stand-in for the platform's media store (authority "media"), which Robolectric lacks. Its images
// and files tables are one table of the pictures under external storage, read afresh from disk at
// each call; queries and deletes run as SQL over it, and deleting a row deletes its file.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    private final Map<String, Long> ids = new HashMap<>();
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, orientation INTEGER, date_modified INTEGER)");
        return true;
    }

    /** Fills the table with the picture files now on disk; a file keeps its _id across calls. */
    private synchronized void scan() {
        db.delete("files", null, null);
        scan(Environment.getExternalStorageDirectory());
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().toLowerCase(Locale.US).matches(".*\\.(jpe?g|png|webp)")) {
                String path = file.getAbsolutePath();
                if (!ids.containsKey(path)) {
                    ids.put(path, ids.size() + 1L);
                }
                ContentValues row = new ContentValues();
                row.put("_id", ids.get(path));
                row.put("_data", path);
                // as the platform does: the bucket is the folder, its id the hash of its path
                row.put("bucket_id", dir.getAbsolutePath().toLowerCase(Locale.US).hashCode());
                row.put("bucket_display_name", dir.getName());
                // Always 0 here; the platform takes a JPEG's orientation from its EXIF data.
                row.put("orientation", 0);
                row.put("date_modified", file.lastModified() / 1000);
                db.insert("files", null, row);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        scan();
        // The URI is ignored, so an item URI such as one ending in an _id is not narrowed to that
        // row as the platform does, and every row matching the selection comes back.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        scan();
        try (Cursor rows = db.query("files", new String[] {"_data"}, selection, selectionArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI here; the platform gives a MIME type for a media item.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("pictures are found on disk");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("pictures are found on disk");
    }
}
