/*
 * Keeps swipe records waiting for upload in user_info, and one recent entry per user in
 * store_user, in an SQLite file reached through a single static helper. init must run before any
 * other method, because every query goes through that helper. Upload state lives in the status
 * column: selectUsersNeedUpload picks rows at 0 or 2, setUserStatus moves a row between states by
 * id, and deleteUsersById removes it. store_user rows are always read newest first.
 */
package com.welnoto.swipe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnoto.swipe.model.StoreUser;
import com.welnoto.swipe.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：待上传的刷卡记录（user_info）和最近刷卡列表（store_user）
 */
public class DBmanager {

    private static final String DB_NAME = "swipe.db";
    private static final String TABLE_USER_INFO = "user_info";
    private static final String TABLE_STORE_USER = "store_user";

    /**
     * Null until init runs; any call before that throws NullPointerException.
     */
    private static SQLiteOpenHelper helper;

    public static void init(Context context) {
        // Schema version 1. Raising the version makes SQLite call onUpgrade, which is empty, so
        // any schema change needs code there.
        helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_USER_INFO + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, "
                        + "cardnum TEXT, uptime INTEGER, path TEXT, group_name TEXT, username TEXT, status INTEGER)");
                // uid is UNIQUE, so under CONFLICT_REPLACE a second entry for the same user
                // replaces the first instead of adding a row.
                db.execSQL("CREATE TABLE " + TABLE_STORE_USER + " (uid INTEGER UNIQUE, uptime INTEGER, "
                        + "cardnum TEXT, group_name TEXT, path TEXT, username TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void insertOrReplaceOne(UserInfo info) {
        ContentValues values = new ContentValues();
        // A null id lets AUTOINCREMENT assign a new one. An existing id replaces that row, and
        // every column is rewritten.
        values.put("id", info.getId());
        values.put("uid", info.getUid());
        values.put("cardnum", info.getCardnum());
        values.put("uptime", info.getUptime());
        values.put("path", info.getPath());
        values.put("group_name", info.getGroupName());
        values.put("username", info.getUsername());
        values.put("status", info.getStatus());
        // The returned row id is written back into info so later status updates and deletes find
        // this row; if the insert fails, the -1 it returns is stored as the id.
        info.setId(helper.getWritableDatabase().insertWithOnConflict(TABLE_USER_INFO, null, values,
                SQLiteDatabase.CONFLICT_REPLACE));
    }

    /**
     * 未上传（0）和上传失败（2）的记录；上传中（1）的不再重复提交
     */
    public static List<UserInfo> selectUsersNeedUpload() {
        List<UserInfo> list = new ArrayList<>();
        // Ordered by id, which is insertion order, so the oldest pending swipe comes first and
        // rows at status 1 are skipped.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE_USER_INFO, null, "status IN (?, ?)",
                new String[]{"0", "2"}, null, null, "id")) {
            while (cursor.moveToNext()) {
                UserInfo info = new UserInfo();
                info.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                info.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")));
                info.setCardnum(cursor.getString(cursor.getColumnIndexOrThrow("cardnum")));
                info.setUptime(cursor.getLong(cursor.getColumnIndexOrThrow("uptime")));
                info.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                info.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
                info.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                info.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                list.add(info);
            }
        }
        return list;
    }

    public static void deleteUsersById(Long id) {
        helper.getWritableDatabase().delete(TABLE_USER_INFO, "id = ?", new String[]{String.valueOf(id)});
    }

    public static void setUserStatus(UserInfo info) {
        ContentValues values = new ContentValues();
        values.put("status", info.getStatus());
        // Only the status column changes, and info must carry the id assigned when it was
        // inserted.
        helper.getWritableDatabase().update(TABLE_USER_INFO, values, "id = ?", new String[]{String.valueOf(info.getId())});
    }

    /**
     * 最新的在前，最后一条是最老的
     */
    public static List<StoreUser> selectStoreUsersAllOrderByTime() {
        return selectStoreUsers(null, null);
    }

    public static StoreUser selectStoreUsersById(long uid) {
        // uid is unique, so at most one row matches; the result is null when the user has no
        // entry.
        List<StoreUser> list = selectStoreUsers("uid = ?", new String[]{String.valueOf(uid)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static void insertOrReplaceStoreUserOne(StoreUser user) {
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        values.put("uptime", user.getUptime());
        values.put("cardnum", user.getCardnum());
        values.put("group_name", user.getGroupName());
        values.put("path", user.getPath());
        values.put("username", user.getUsername());
        // No id is written back here, because entries are keyed by uid alone.
        helper.getWritableDatabase().insertWithOnConflict(TABLE_STORE_USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteStoreUsersById(long uid) {
        helper.getWritableDatabase().delete(TABLE_STORE_USER, "uid = ?", new String[]{String.valueOf(uid)});
    }

    private static List<StoreUser> selectStoreUsers(String selection, String[] args) {
        List<StoreUser> list = new ArrayList<>();
        // 同一秒内的记录按写入顺序（rowid）排列，替换写入的记录得到新的 rowid
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE_STORE_USER, null, selection, args, null, null,
                "uptime DESC, rowid DESC")) {
            // Example: uid 5 and uid 7 both have uptime 100, and 7 was written later, so they read
            // as 7, 5; replacing 5 with uptime 100 again makes the order 5, 7.
            while (cursor.moveToNext()) {
                StoreUser user = new StoreUser();
                user.setUid(cursor.getLong(cursor.getColumnIndexOrThrow("uid")));
                user.setUptime(cursor.getLong(cursor.getColumnIndexOrThrow("uptime")));
                user.setCardnum(cursor.getString(cursor.getColumnIndexOrThrow("cardnum")));
                user.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
                user.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                user.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
                list.add(user);
            }
        }
        return list;
    }
}
