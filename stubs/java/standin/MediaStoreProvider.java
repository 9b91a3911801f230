/*
 * Stand-in for the system's MediaStore provider (a host part, authority "media"), for runs under Robolectric.
 * An insert with RELATIVE_PATH and DISPLAY_NAME makes the file under the public external storage folder
 * (e.g. Pictures/WaveLogoMaker/name.png), the returned Uri opens that file, and a query answers its DATA path.
 * The tests register it (TestSupport.installMediaStore): Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            dir.mkdirs();
            path = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath();
        }
        paths.add(path);
        return ContentUris.withAppendedId(uri, paths.size());
    }

    private String pathOf(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        if (id < 1 || id > paths.size()) throw new FileNotFoundException(uri.toString());
        return paths.get((int) id - 1);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(pathOf(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
        try {
            cursor.addRow(new Object[]{pathOf(uri)});
        } catch (FileNotFoundException ignored) {
            // an unknown id gives an empty cursor
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
