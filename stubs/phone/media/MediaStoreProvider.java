package phone.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the phone's media store (authority "media"), over SQLite, so that the gallery module
 * runs on files that a run adds. Uris are content://media/&lt;external|internal&gt;/&lt;images|video&gt;/media[/&lt;id&gt;];
 * each volume has its own table and ids, as on a phone. Whoever plays the phone registers it.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database: the store starts empty and holds only rows inserted during a run,
        // while a phone's media store persists and fills itself by scanning.
        db = SQLiteDatabase.create(null);
        for (String volume : new String[]{"external", "internal"}) {
            db.execSQL("CREATE TABLE " + volume + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT NOT NULL,"
                    + " title TEXT, _data TEXT, width INTEGER, height INTEGER, date_added INTEGER, _size INTEGER,"
                    + " duration INTEGER, latitude REAL, longitude REAL, mime_type TEXT)");
        }
        return true;
    }

    /** The volume's table name, checked so that only the two volumes reach the SQL. */
    private static String table(Uri uri) {
        String volume = uri.getPathSegments().get(0);
        if (!volume.equals("external") && !volume.equals("internal")) {
            throw new IllegalArgumentException("Unknown volume: " + uri);
        }
        return volume;
    }

    private static String kind(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("kind", kind(uri));
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
        String limit = null;
        if (queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT) + " OFFSET " + queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET);
        }
        return select(uri, projection, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER), limit);
    }

    /** Rows of the uri's volume and kind (and id, when it names one) that also match the selection. */
    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        List<String> segments = uri.getPathSegments();
        StringBuilder where = new StringBuilder("kind = ?");
        int fixed = segments.size() > 3 ? 2 : 1;
        String[] args = new String[fixed + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = kind(uri);
        if (fixed == 2) {
            where.append(" AND _id = ?");
            args[1] = segments.get(3);
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
        }
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, fixed, selectionArgs.length);
        }
        return db.query(table(uri), projection, where.toString(), args, null, null, sortOrder, limit);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("No media row for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /**
     * update and delete both throw here, while the phone's media store updates and deletes rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The gallery only reads the media store");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The gallery only reads the media store");
    }
}
