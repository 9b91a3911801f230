/*
 * Keeps the app's local SQLite store: a table of unlocked file paths, a table of starred paths
 * grouped by a type string, and a tb_card table filled from a bundled asset the first time it is
 * read. A caller constructs the adapter, calls open() so the db field holds a writable handle,
 * then uses the path, star and card methods, and calls close() when done. DatabaseHelper creates
 * the two app tables when the file is new and adds the stars table on upgrade from version 1.
 * getVisitCards turns each tb_card row into a JSON object keyed by column name and lets Gson map
 * it onto VCard.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

    public static final String DATABASE_NAME = "tb_app";
    /**
     * uf_path is UNIQUE, so inserting a path already stored fails, and SQLiteDatabase.insert
     * reports that by returning -1 rather than throwing.
     */
    public static final String CREATE_UNLOCKS =
            "CREATE TABLE `tb_unlock_files` (\n" +
                    "\t`uf_id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "\t`uf_path`\tTEXT NOT NULL UNIQUE\n" +
                    ");";
    public static final String CREATE_STARS =
            "CREATE TABLE `tb_stars` (\n" +
                    "\t`s_id`\tINTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                    "\t`s_path`\tTEXT NOT NULL UNIQUE,\n" +
                    "\t`s_type`\tTEXT NOT NULL\n" +
                    ");";
    public static final String TAG = "WAVE_TAG";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files; onUpgrade only handles
     * an old version of 1, by creating tb_stars.
     */
    private static final int DATABASE_VERSION = 2;
    private final Context context;
    private DatabaseHelper DBHelper;
    /**
     * Null until open() runs; every query method and isDbOpen dereference it, so open() must come
     * first.
     */
    private SQLiteDatabase db;

    public DBAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    public DBAdapter open() throws SQLException {
        // The first call creates or upgrades the database file, which is when
        // DatabaseHelper.onCreate or onUpgrade runs.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    public boolean isDbOpen() {
        return db.isOpen();
    }

    public void close() {
        // Closes through the helper, which owns the handle; the db field keeps its reference.
        if (DBHelper != null)
            DBHelper.close();
    }

    // --------------------------------------------------------------
    // ------------------------- Paths ---------------------------
    // --------------------------------------------------------------

    // ---insert a path into the database---
    public long insertPath(String path) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("uf_path", path);
        // Returns the new row id, or -1 when the insert fails, for example when the path is
        // already present.
        return db.insert("tb_unlock_files", null, initialValues);
    }

    // ---deletes a particular path---
    public void deletePath(String id_key) {
        // a null path never matches a stored row
        if (id_key == null)
            return;
        db.delete("tb_unlock_files", "uf_path = ?", new String[]{id_key});

    }

    public boolean hasPath(String path) {
        if (path == null)
            return false;
        // Single quotes are doubled so the path stays one SQL literal, e.g. it's.png becomes
        // 'it''s.png'; SQLite's LIKE compares ASCII letters without regard to case.
        String sql = "SELECT * FROM tb_unlock_files WHERE uf_path LIKE '" + path.replaceAll("'", "''") + "';";
        Cursor cur = db.rawQuery(sql, null);
        // The path counts as unlocked when at least one row matches.
        boolean b = cur.getCount() > 0;
        cur.close();
        return b;
    }

    public List<String> getStars(String type) {
        String sql = "SELECT * FROM tb_stars WHERE s_type=?";
        // String.valueOf turns a null type into the text "null", so a null argument selects rows
        // stored with that text.
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(type)});
        List<String> vc = new ArrayList<>();

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            vc.add(cur.getString(cur.getColumnIndex("s_path")));
            cur.moveToNext();
        }
        cur.close();
        Log.d("getItems", vc.toString());
        return vc;
    }

    public boolean toggleStar(String path, String type) {
        // The result is the new state: a path that was not starred is inserted and true is
        // returned; a starred one is deleted and false is returned. The type is used only on
        // insert.
        boolean hasStar = hasStar(path);
        if (hasStar)
            deleteStar(path);
        else {
            insertStar(path, type);
        }
        return !hasStar;
    }

    public long insertStar(String path, String type) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("s_path", path);
        initialValues.put("s_type", type);
        return db.insert("tb_stars", null, initialValues);
    }

    public void deleteStar(String path) {
        // Removes rows whose path equals the argument exactly.
        db.delete("tb_stars", "s_path = ?", new String[]{String.valueOf(path)});

    }

    public boolean hasStar(String path) {
        // Quotes are escaped as in hasPath, but there is no null check here, so a null path throws
        // from replaceAll.
        String sql = "SELECT * FROM tb_stars WHERE s_path LIKE '" + path.replaceAll("'", "''") + "';";
        Cursor cur = db.rawQuery(sql, null);
        boolean b = cur.getCount() > 0;
        cur.close();
        return b;
    }

    /**
     * tb_card is not created by onCreate. It comes from the bundled asset, so on "no such table"
     * its table is taken from the asset and the query runs again. Other SQLite errors
     * return null.
     */
    public List<VCard> getVisitCards() {
        Cursor cur;
        try {
            cur = db.rawQuery("SELECT * FROM tb_card", null);
        } catch (SQLiteException e) {
            // After the asset table is copied in, the recursive call runs the query again; if the
            // copy throws IOException the method falls through and returns null.
            if (e.getMessage().contains("no such table")) {
                try {
                    copyDataBase(context);
                    return getVisitCards();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
        List<VCard> vcards = new ArrayList<>();

        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            // Every row of one query has the same columns, so this is the column count of tb_card.
            int colCount = cur.getColumnCount();
            JsonObject jsonObject = new JsonObject();
            VCard visitCard = new VCard();
            // The SQLite storage type of each cell picks the JSON property type; NULL cells add no
            // property, so Gson leaves that VCard field at its default.
            for (int j = 0; j < colCount; j++) {
                if (cur.getColumnName(j) == null) continue;
                try {
                    if (cur.getType(j) == Cursor.FIELD_TYPE_INTEGER) {
                        jsonObject.addProperty(cur.getColumnName(j), cur.getInt(j));
                        Log.d(cur.getColumnName(j), cur.getInt(j) + " int");
                    } else if (cur.getType(j) == Cursor.FIELD_TYPE_FLOAT) {
                        jsonObject.addProperty(cur.getColumnName(j), cur.getFloat(j));
                        Log.d(cur.getColumnName(j), cur.getFloat(j) + " float");
                    } else if (cur.getType(j) == Cursor.FIELD_TYPE_NULL) {
                        Log.d(cur.getColumnName(j), "null");
                    } else {
                        jsonObject.addProperty(cur.getColumnName(j), cur.getString(j));
                        Log.d(cur.getColumnName(j), cur.getString(j));
                    }
                } catch (Exception err) {
                    Log.d("ErrDb2Jsn", Log.getStackTraceString(err));
                }
            }
            // Gson matches JSON property names to VCard field names, so a column maps only if a
            // field has the same name; unmatched properties are ignored.
            vcards.add(new Gson().fromJson(jsonObject, VCard.class));
            cur.moveToNext();
        }
        cur.close();
        Log.d("getItems", vcards.toString());
        return vcards;
    }

    /**
     * Copies the "db" asset beside the database, 1024 bytes per read, and takes its tb_card table
     * into the open database, so the stored unlocks and stars stay.
     */
    private void copyDataBase(Context c) throws IOException {
        InputStream assetsDB = c.getAssets().open("db");
        File outFile = c.getDatabasePath("db");
        OutputStream myOutput = new FileOutputStream(outFile);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = assetsDB.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        assetsDB.close();
        // Attaching the copied file as schema asset lets one CREATE TABLE AS statement copy every
        // row of its tb_card into the main database.
        db.execSQL("ATTACH DATABASE ? AS asset", new Object[]{outFile.getPath()});
        db.execSQL("CREATE TABLE tb_card AS SELECT * FROM asset.tb_card");
        db.execSQL("DETACH DATABASE asset");
        // The temporary copy is deleted after DETACH, since the rows now live in tb_app.
        outFile.delete();
    }

    // ---------------------------------------------------------------
    // -------------------- Database Helper --------------------------
    // ---------------------------------------------------------------

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL(CREATE_UNLOCKS);
                db.execSQL(CREATE_STARS);
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.w(TAG, "Upgrading database from version "
                    + oldVersion + " to "
                    + newVersion + ", ");


            // Example: 1 to 2 creates tb_stars; upgrades from any other old version change
            // nothing.
            if (oldVersion == 1) {
                db.execSQL(CREATE_STARS);
            }

        }

        /**
         * Returns a list of exactly two entries: index 0 is the result cursor, left open on its
         * first row for the caller to close, or null when there are no rows or the query fails;
         * index 1 is a one-column message cursor holding Success or the exception text.
         */
        public ArrayList<Cursor> getData(String Query) {
            //get writable database
            SQLiteDatabase sqlDB = this.getWritableDatabase();
            String[] columns = new String[]{"message"};
            //an array list of cursor to save two cursors one has results from the query
            //other cursor stores error message if any errors are triggered
            ArrayList<Cursor> alc = new ArrayList<Cursor>(2);
            MatrixCursor Cursor2 = new MatrixCursor(columns);
            alc.add(null);
            alc.add(null);


            try {
                String maxQuery = Query;
                //execute the query results will be save in Cursor c
                Cursor c = sqlDB.rawQuery(maxQuery, null);


                //add value to cursor2
                Cursor2.addRow(new Object[]{"Success"});

                alc.set(1, Cursor2);
                if (null != c && c.getCount() > 0) {


                    alc.set(0, c);
                    c.moveToFirst();

                    return alc;
                }
                // An empty result cursor is closed here because it is not handed back.
                if (c != null) c.close();
                return alc;
            } catch (SQLException sqlEx) {
                Log.d("printing exception", sqlEx.getMessage());
                //if any exceptions are triggered save the error message to cursor an return the arraylist
                Cursor2.addRow(new Object[]{"" + sqlEx.getMessage()});
                alc.set(1, Cursor2);
                return alc;
            } catch (Exception ex) {

                Log.d("printing exception", ex.getMessage());

                //if any exceptions are triggered save the error message to cursor an return the arraylist
                Cursor2.addRow(new Object[]{"" + ex.getMessage()});
                alc.set(1, Cursor2);
                return alc;
            }


        }
    }


}
