/*
 * SQLite store holding one download record per file name (url, path, size, progress);
 * DownloadManager reads it to decide where to resume and writes it while downloading. Both
 * accessors are synchronized and close the database in finally, so calls from different threads
 * take turns on the helper.
 */
package com.beldano.sdk.util.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldano.sdk.bean.ProgressBean;

/**
 * 下载记录（按文件名一条）：地址、保存路径、总大小、已下载字节数，用于断点续传和判断是否已下载完整。
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String TABLE = "aw_download";

    public DownloadDbHelper(Context context) {
        super(context, "aw_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // file_name is the primary key, so saveProgress's CONFLICT_REPLACE overwrites the file's
        // row instead of adding another.
        db.execSQL("CREATE TABLE " + TABLE + " (file_name TEXT PRIMARY KEY, url TEXT, path TEXT, size INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized ProgressBean findProgressByFileName(String fileName) {
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT url, path, size, progress FROM " + TABLE + " WHERE file_name = ?", new String[]{fileName})) {
            // No row for this name returns null; the finally block still closes the database.
            if (!c.moveToFirst()) return null;
            ProgressBean bean = new ProgressBean();
            bean.setFileName(fileName);
            bean.setUrl(c.getString(0));
            bean.setPath(c.getString(1));
            bean.setSize(c.getLong(2));
            bean.setProgress(c.getLong(3));
            return bean;
        } finally {
            close();
        }
    }

    /** 新增或覆盖该文件的记录 */
    public synchronized void saveProgress(ProgressBean bean) {
        ContentValues values = new ContentValues();
        values.put("file_name", bean.getFileName());
        values.put("url", bean.getUrl());
        values.put("path", bean.getPath());
        values.put("size", bean.getSize());
        values.put("progress", bean.getProgress());
        try {
            // On conflict the old row is deleted and a new one inserted, so every column comes
            // from this bean, and a column left null in the bean is stored as null.
            getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            close();
        }
    }
}
