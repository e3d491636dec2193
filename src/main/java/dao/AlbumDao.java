/*
 * Stores albums in one SQLite table in album.db, schema version 1, whose columns are built from
 * two name arrays. saveAlbum flattens an Album into ContentValues and inserts with
 * replace-on-conflict against the UNIQUE (albumId, typeId) pair. Every read goes through find,
 * which orders rows by _id and maps each one back to a new Album by column name. removeAlbum,
 * deleteByType, exists and query all work through the helper's lazily opened database.
 */
package dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmerio.video.vod.db.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地专辑库 (SQLite): typeId 0 订阅, 1 收藏, 2 播放历史; 每个 (albumId, typeId) 一行.
 * 同一行再次保存时排到最后, 所以按类型查询的结果从旧到新.
 */
public class AlbumDao extends SQLiteOpenHelper {
    private static final String TABLE = "album";
    /**
     * Array order only sets the table's column order; rows are written and read by name, so a
     * column added to either array also needs a put in saveAlbum and a setter call in find.
     */
    private static final String[] TEXT_COLUMNS = {"albumId", "albumType", "albumState", "nextLink", "albumPic", "albumTitle"};
    private static final String[] INT_COLUMNS = {"typeId", "albumSourceType", "playIndex", "albumSpeed",
            "albumjumpstart", "albumjumpend", "albumjumpstartpos", "albumjumpendpos", "collectionTime"};

    public AlbumDao(Context context) {
        super(context, "album.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For the arrays above this builds CREATE TABLE album (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, albumId TEXT, ..., collectionTime INTEGER, UNIQUE (albumId, typeId));
        // onCreate runs only when album.db is first created.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : TEXT_COLUMNS) sql.append(", ").append(column).append(" TEXT");
        for (String column : INT_COLUMNS) sql.append(", ").append(column).append(" INTEGER");
        // The UNIQUE pair is what lets CONFLICT_REPLACE in saveAlbum replace a row; SQLite treats
        // NULLs as distinct there, so albums with a null albumId never replace each other.
        db.execSQL(sql.append(", UNIQUE (albumId, typeId))").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** 保存一条; 已有的同 (albumId, typeId) 行被替换. */
    public void saveAlbum(Album album) {
        ContentValues values = new ContentValues();
        values.put("albumId", album.getAlbumId());
        values.put("albumType", album.getAlbumType());
        values.put("albumState", album.getAlbumState());
        values.put("nextLink", album.getNextLink());
        values.put("albumPic", album.getAlbumPic());
        values.put("albumTitle", album.getAlbumTitle());
        values.put("typeId", album.getTypeId());
        values.put("albumSourceType", album.getAlbumSourceType());
        values.put("playIndex", album.getPlayIndex());
        values.put("albumSpeed", album.getAlbumSpeed());
        values.put("albumjumpstart", album.getAlbumjumpstart());
        values.put("albumjumpend", album.getAlbumjumpend());
        values.put("albumjumpstartpos", album.getAlbumjumpstartpos());
        values.put("albumjumpendpos", album.getAlbumjumpendpos());
        values.put("collectionTime", album.getCollectionTime());
        // REPLACE deletes the old row and inserts a fresh one, and AUTOINCREMENT gives it an _id
        // above every earlier one; e.g. A saved as type 1 gets _id 5, then B gets _id 6, and
        // saving A again gives it _id 7, so it now sorts after B.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeAlbum(String albumId, int typeId) {
        getWritableDatabase().delete(TABLE, "albumId = ? AND typeId = ?", new String[]{albumId, String.valueOf(typeId)});
    }

    public void deleteByType(int typeId) {
        // Removes every row with that typeId whatever its albumId, where removeAlbum removes at
        // most one row.
        getWritableDatabase().delete(TABLE, "typeId = ?", new String[]{String.valueOf(typeId)});
    }

    public boolean exists(String albumId, int typeId) {
        // Reads and maps the matching rows just to test for one; for a non-null albumId the UNIQUE
        // pair keeps that to at most one row.
        return !query(albumId, typeId).isEmpty();
    }

    public List<Album> query(String albumId, int typeId) {
        return find("albumId = ? AND typeId = ?", albumId, String.valueOf(typeId));
    }

    /** 某类型的全部专辑, 从旧到新. */
    public List<Album> queryByType(int typeId) {
        return find("typeId = ?", String.valueOf(typeId));
    }

    private List<Album> find(String selection, String... args) {
        List<Album> albums = new ArrayList<>();
        // Ordering by _id gives insertion order, which saveAlbum's replace keeps in step with each
        // album's last save.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                Album album = new Album();
                // getColumnIndexOrThrow throws IllegalArgumentException for a column the table
                // lacks, so every name read here must exist in the table.
                album.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("albumId")));
                album.setAlbumType(cursor.getString(cursor.getColumnIndexOrThrow("albumType")));
                album.setAlbumState(cursor.getString(cursor.getColumnIndexOrThrow("albumState")));
                album.setNextLink(cursor.getString(cursor.getColumnIndexOrThrow("nextLink")));
                album.setAlbumPic(cursor.getString(cursor.getColumnIndexOrThrow("albumPic")));
                album.setAlbumTitle(cursor.getString(cursor.getColumnIndexOrThrow("albumTitle")));
                album.setTypeId(cursor.getInt(cursor.getColumnIndexOrThrow("typeId")));
                album.setAlbumSourceType(cursor.getInt(cursor.getColumnIndexOrThrow("albumSourceType")));
                album.setPlayIndex(cursor.getInt(cursor.getColumnIndexOrThrow("playIndex")));
                album.setAlbumSpeed(cursor.getInt(cursor.getColumnIndexOrThrow("albumSpeed")));
                album.setAlbumjumpstart(cursor.getInt(cursor.getColumnIndexOrThrow("albumjumpstart")));
                album.setAlbumjumpend(cursor.getInt(cursor.getColumnIndexOrThrow("albumjumpend")));
                album.setAlbumjumpstartpos(cursor.getInt(cursor.getColumnIndexOrThrow("albumjumpstartpos")));
                album.setAlbumjumpendpos(cursor.getInt(cursor.getColumnIndexOrThrow("albumjumpendpos")));
                album.setCollectionTime(cursor.getInt(cursor.getColumnIndexOrThrow("collectionTime")));
                albums.add(album);
            }
        } finally {
            // Closing in finally releases the cursor even when a mapping step throws.
            cursor.close();
        }
        return albums;
    }
}
