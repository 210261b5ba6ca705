/*
 * Keeps app data in a local SQLite database with two tables. The menus table is replaced wholesale
 * by updateMenuInfo and read back by getAllMenuInfos. The played table holds one resume-position
 * row per video id, written by videoPlay and read by getVideoPosition and getAllPlayedInfo. The
 * constructor opens the writable connection in db that all methods use, and the nested
 * SQLiteOpenHelper creates or rebuilds the tables. After close() both fields are null, so the
 * instance can no longer be used.
 */
package com.x.xjr.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import com.x.xjr.dataitems.MenuItemInfo;
import com.x.xjr.dataitems.VideoItemInfo;
import com.x.xjr.dataitems.VideoPlayedInfo;

import java.util.ArrayList;

public class DataDBHelper {
    private static final String MENU_TABLE = "menus";
    private static final String DATABASE_NAME = "XJRData.db";
    private static final int DATABASE_VERSION = 1;

    // menus table fields
    private static final String MENU_ID = "menu_id";
    private static final String KEY_ID = "key_id";
    private static final String MENU_NAME = "name";
    private static final String MENU_STATUS = "status";
    // quoted because INDEX is an SQL keyword
    private static final String MENU_INDEX = "\"index\"";
    private static final String MENU_CHILDREN = "children";
    private static final String MENU_EXTEND1 = "extend1";

    /**
     * key_id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns it when an insert
     * omits it. After updateMenuInfo empties the table, ids restart at 1 in insertion order.
     */
    private static final String MENU_CREATE = "create table "
            + MENU_TABLE
            + " ("
            + KEY_ID
            + " INTEGER PRIMARY KEY, "
            + MENU_NAME
            + " TEXT, "
            + MENU_ID
            + " INTEGER, "
            + MENU_STATUS
            + " INTEGER, "
            + MENU_INDEX
            + " INTEGER, "
            + MENU_CHILDREN
            + " TEXT, "
            + MENU_EXTEND1 + " TEXT" + " );";

    // played table
    private static final String PLAYED_TABLE = "played";

    private static final String PLAYED_ID = "video_id";
    private static final String PLAYED_NAME = "name";
    private static final String PLAYED_DATE = "date";
    private static final String PLAYED_POSTER = "poster";
    private static final String PLAYED_SECONDS = "played_seconds";
    private static final String PLAYED_URL = "url";

    /**
     * video_id has no UNIQUE constraint; videoPlay's check before writing is what keeps one row
     * per video.
     */
    private static final String PLAYED_CREATE = "create table "
            + PLAYED_TABLE
            + " ("
            + KEY_ID
            + " INTEGER PRIMARY KEY, "
            + PLAYED_ID
            + " INTEGER, "
            + PLAYED_NAME
            + " INTEGER, "
            + PLAYED_DATE
            + " TEXT, "
            + PLAYED_POSTER
            + " TEXT, "
            + PLAYED_URL
            + " TEXT, "
            + PLAYED_SECONDS
            + " INTEGER );";

    // recommend table
    private static final String RECOMMEND_NAME = "name";
    private static final String RECOMMEND_TYPE = "type";
    private static final String RECOMMEND_TABLE = "recommend";
    private static final String RECOOMMEND_POS = "position";

    private static final int MAX_PER_TIME = 500;
    private static final int MAX_STATISTIC_NUMBER = 30;

    private final Context context;
    private DatabaseHelper mDBHelper;
    private SQLiteDatabase db;
    private int infoSendCnt = 0;
    private Handler mHandler = null;

    /**
     * Opens the connection at once, so on first run getWritableDatabase creates the file and calls
     * DatabaseHelper.onCreate before any other method runs.
     */
    public DataDBHelper(Context ctx, Handler handler) {
        this.context = ctx;
        mHandler = handler;
        mDBHelper = new DatabaseHelper(context);
        open();
    }

    /**
     * Stores the resume point for a video. A null info is ignored; otherwise the row for its id is
     * updated, or inserted if none exists, with the given position and the current Unix time in
     * seconds.
     */
    public void videoPlay(VideoItemInfo info, int position) {
        if (info != null) {
            ContentValues initialValues = new ContentValues();

            initialValues.put(PLAYED_POSTER, info.getPoster());
            initialValues.put(PLAYED_URL, info.getUrl());
            initialValues.put(PLAYED_NAME, info.getName());
            initialValues.put(PLAYED_ID, info.getId());
            initialValues.put(PLAYED_SECONDS, position);
            // date is a TEXT column, so the DESC sort in getAllPlayedInfo compares strings. Values
            // of equal length still sort as numbers, for example "1000000005" before "1000000000".
            initialValues.put(PLAYED_DATE, (System.currentTimeMillis() / 1000) + "");
            if (isVideoIn(info.getId())) {
                db.update(PLAYED_TABLE, initialValues, PLAYED_ID + "=?", new String[] {info.getId() + ""});
            } else {
                if (db != null) {
                    db.insert(PLAYED_TABLE, null, initialValues);
                }
            }

        }
    }

    /**
     * True when at least one played row has this video id; the cursor is closed on both paths.
     */
    public boolean isVideoIn(int id) {
        boolean ret = false;
        Cursor cursor = db.query(PLAYED_TABLE,
                null,
                PLAYED_ID + "=?",
                new String[] {id + ""}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            ret = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }

    /**
     * Returns played_seconds from the first matching row, or -1 when the video has no row, so -1
     * means no saved position.
     */
    public int getVideoPosition(int id) {
        int ret = -1;
        Cursor cursor = db.query(PLAYED_TABLE,
                null,
                PLAYED_ID + "=?",
                new String[] {id + ""}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ret = cursor.getInt(cursor.getColumnIndex(PLAYED_SECONDS));
        }
        if (cursor != null) {
            cursor.close();
        }
        return ret;
    }

    /**
     * Builds one VideoPlayedInfo per played row, newest date first, without copying the date
     * itself. An empty table gives an empty list, because moveToFirst fails and isAfterLast is
     * already true. Null comes back only if the query yields no cursor.
     */
    public ArrayList<VideoPlayedInfo> getAllPlayedInfo() {
        ArrayList<VideoPlayedInfo> resultsArrayList = null;
        Cursor cur = db.query(PLAYED_TABLE, null, null, null, null, null, PLAYED_DATE + " DESC");
        if (cur != null) {
            resultsArrayList = new ArrayList<VideoPlayedInfo>();
            Log.v("Search", "get all searchStr count" + cur.getCount());
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                int id = cur.getInt(cur.getColumnIndex(PLAYED_ID));

                VideoPlayedInfo item = new VideoPlayedInfo();

                VideoItemInfo info = new VideoItemInfo();
                info.setId(id);
                info.setName(cur.getString(cur.getColumnIndex(PLAYED_NAME)));
                info.setPoster(cur.getString(cur.getColumnIndex(PLAYED_POSTER)));
                info.setUrl(cur.getString(cur.getColumnIndex(PLAYED_URL)));
                item.played_seconds = cur.getInt(cur.getColumnIndex(PLAYED_SECONDS));
                item.mPlayedInfo = info;
                resultsArrayList.add(item);
                cur.moveToNext();
            }
            cur.close();
        }
        return resultsArrayList;
    }

    /**
     * Returns 0 when the count cursor has no first row.
     */
    private long getMenuCount() {
        long ret = 0;
        Cursor cursor = db.rawQuery("select count(*) from " + MENU_TABLE, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret = cursor.getLong(0);
            }
            cursor.close();
        }
        return ret;
    }

    private long getHistoryVideoCount() {
        long ret = 0;
        Cursor cursor = db.rawQuery("select count(*) from " + PLAYED_TABLE, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ret = cursor.getLong(0);
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * If a connection is already open, getWritableDatabase returns it, so calling this again
     * reuses that connection.
     */
    public SQLiteDatabase open() throws SQLException {
        db = mDBHelper.getWritableDatabase();
        return db;
    }

    /**
     * Both fields are nulled after closing, so any later call, open() included, throws
     * NullPointerException; create a new DataDBHelper instead.
     */
    public void close() {
        if (mDBHelper != null) {
            mDBHelper.close();
        }
        if (db != null) {
            db.close();
        }
        mDBHelper = null;
        db = null;
    }

    /**
     * Drops and recreates both tables with the same statements as onUpgrade, which erases every
     * menu and played row.
     */
    public void deleteAll() {
        db.execSQL("DROP TABLE IF EXISTS " + MENU_TABLE);
        db.execSQL(MENU_CREATE);
        db.execSQL("DROP TABLE IF EXISTS " + PLAYED_TABLE);
        db.execSQL(PLAYED_CREATE);
    }

    /**
     * Deletes every played row with this video id; an unknown id changes nothing.
     */
    public void deletePlayedInfo(int id) {
        db.delete(PLAYED_TABLE, PLAYED_ID + "=?", new String[] {id + ""});
    }

    /**
     * Replaces the whole menu table. Rows are cleared first, so a null or empty list leaves the
     * table empty. Each row gets index 0, and children is stored as the list's toString(), which
     * getAllMenuInfos does not read back.
     */
    public synchronized void updateMenuInfo(ArrayList<MenuItemInfo> infos) {
        clearAllMenuInfo();
        if (infos != null && infos.size() > 0) {
            for (MenuItemInfo menu : infos) {
                ContentValues initialValues = new ContentValues();

                initialValues.put(MENU_ID, menu.getId());
                initialValues.put(MENU_NAME, menu.getName());
                initialValues.put(MENU_STATUS, menu.getStatus());
                initialValues.put(MENU_INDEX, 0);
                initialValues.put(MENU_CHILDREN, menu.getChildList() == null ? null : menu.getChildList().toString());
                db.insert(MENU_TABLE, null, initialValues);
            }
        }
    }

    private void clearAllMenuInfo() {
        db.delete(MENU_TABLE, null, null);
    }

    /**
     * true sorts by index, but updateMenuInfo writes 0 to each row, so SQL sets no order among
     * them; false sorts by key_id, which follows insertion order.
     */
    private Cursor getAllMenu(boolean isOrderByIndex) {
        Cursor cur = null;
        if (isOrderByIndex) {
            cur = db.query(MENU_TABLE, null, null, null, null, null, MENU_INDEX + " ASC");
        } else {
            cur = db.query(MENU_TABLE, null, null, null, null, null, KEY_ID + " ASC");
        }
        return cur;
    }

    /**
     * Rebuilds each MenuItemInfo from name, menu id and status only, with a null child list. An
     * empty table and a null cursor behave as in getAllPlayedInfo.
     */
    public ArrayList<MenuItemInfo> getAllMenuInfos(boolean isOrdered) {
        ArrayList<MenuItemInfo> resultsArrayList = null;
        Cursor cur = getAllMenu(isOrdered);
        if (cur != null) {
            resultsArrayList = new ArrayList<MenuItemInfo>();
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                MenuItemInfo info = new MenuItemInfo(cur.getString(cur.getColumnIndex(MENU_NAME)),
                        cur.getInt(cur.getColumnIndex(MENU_ID)), null);
                info.setStatus(cur.getInt(cur.getColumnIndex(MENU_STATUS)));
                resultsArrayList.add(info);
                cur.moveToNext();
            }
            cur.close();
        }
        return resultsArrayList;
    }

    /**
     * onCreate runs only when the database file does not exist yet. onUpgrade runs when
     * DATABASE_VERSION is higher than the stored version and rebuilds both tables, so raising the
     * version wipes the menus and playback history.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(MENU_CREATE);
            db.execSQL(PLAYED_CREATE);
            Log.v("COLLECTION", "create table all");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + MENU_TABLE);
            db.execSQL(MENU_CREATE);
            db.execSQL("DROP TABLE IF EXISTS " + PLAYED_TABLE);
            db.execSQL(PLAYED_CREATE);
        }

    }
}
