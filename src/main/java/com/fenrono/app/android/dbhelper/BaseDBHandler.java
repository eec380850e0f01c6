/*
 * Creates and upgrades the SQLite file shared by the handlers that extend this class, and
 * maintains the UpdateDate table, which maps a module name in ModuleID to a last update time in
 * LastUpdateDate. Subclasses pass the shared name and version to the constructor. SQLiteOpenHelper
 * then calls onCreate when the file is new and onUpgrade when the stored version is lower.
 * setUpdateDate has one form that opens and closes its own connection and one that works on a
 * database the caller supplies, so several writes can share one connection or transaction. The
 * methods that take a database never close it.
 */
package com.fenrono.app.android.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

import sanvio.libs.dbclass.clsUpdateDateTime;

/**
 * 控制部份共用設定
 */
public class BaseDBHandler extends SQLiteOpenHelper {
    private static final String TAG = "BaseDBHandler";

    // If you change the database schema, you must increment the database version.
    protected static final int DATABASE_VERSION = 3;
    protected static final String DATABASE_NAME = "awc2.db";

    // UpdateDate資料表
    protected static final String TAB_UPDATEDATE = "UpdateDate";
    /**
     * Column names of UpdateDate; setUpdateDate and getUpdateDate(String, SQLiteDatabase) build
     * their SQL from these, so they must match the names in the CREATE statement in onCreate.
     */
    protected static final String UPDATEDATE_TYPE = "ModuleID";
    protected static final String UPDATEDATE_UPDATEDATE = "LastUpdateDate";

    //公用的Context
    protected Context mContext;

    /**
     * SysEventsHandler passes DATABASE_NAME and DATABASE_VERSION here, so it opens the same file
     * under the same version as this class defines.
     */
    public BaseDBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this inside its own transaction when the database file is new,
        // and onUpgrade calls it again after its drops.
        Log.e(TAG, "onCreate db:" + db.toString());
        String CREATE_TABLE_AndyVideos = "CREATE TABLE "
                + "[AndyVideos] (VideoID text NOT NULL PRIMARY KEY ,"
                + "PublishDate text NOT NULL,StartDate text NOT NULL,"
                + "ExpireDate text NOT NULL,Title_tc text NOT NULL ,"
                + "Title_sc text NOT NULL ,Title_en text NOT NULL ,"
                + "Title_jp text NOT NULL ,Photo text NOT NULL ,"
                + "VideoType text NOT NULL ,Video text NOT NULL ,"
                + "IsPublish numeric NOT NULL,Remark text NOT NULL ,"
                + "CreateDateTime text NOT NULL,UpdateDateTime text NOT NULL,"
                + "RecordTimeStamp text NOT NULL);";
        db.execSQL(CREATE_TABLE_AndyVideos);

        // 廣告幻燈片
        String CREATE_TABLE_Banner = "CREATE TABLE [BannerSetting] ( [BannerSettingID] text NOT NULL, "
                + "[Photo] text NOT NULL, ";
        CREATE_TABLE_Banner += "[Link] text NOT NULL, ";
        CREATE_TABLE_Banner += "[SEQ] integer NOT NULL DEFAULT (0), ";
        CREATE_TABLE_Banner += "[CreateDateTime] text NOT NULL, ";
        CREATE_TABLE_Banner += "[UpdateDateTime] text NOT NULL, ";
        CREATE_TABLE_Banner += "[RecordTimeStamp] text NOT NULL, ";
        // The named constraint makes BannerSettingID the primary key, so a second row with the
        // same ID is rejected.
        CREATE_TABLE_Banner += "CONSTRAINT [sqlite_autoindex_BannerSetting_1] PRIMARY KEY ([BannerSettingID]));";
        db.execSQL(CREATE_TABLE_Banner);

        // 社區留言
        String CREATE_TABLE_Comment = "CREATE TABLE [Comment] (CommentID text NOT NULL PRIMARY KEY, "
                + "SourceType text NOT NULL,"
                + "SourceID text NOT NULL, "
                + "Body text NOT NULL,";
        // 活動優惠券
        String CREATE_TABLE_Coupon = "CREATE TABLE [Coupon] (CouponID text NOT NULL PRIMARY KEY , "
                + "CouponType text NOT NULL , "
                + "Title text NOT NULL ,";  // 還有沒完成，去修改吧
        // 最新消息
        String CREATE_TABLE_News = "CREATE TABLE [News] (NewsID text NOT NULL ,NewsType text NOT NULL ,"
                + "Title text NOT NULL , Pagetext text NOT NULL ,";  // 還有沒完成，去修改吧
        // 更新時間
        String CREATE_TABLE_UpdateDate = "CREATE TABLE [UpdateDate] ("
                + "[ModuleID] TEXT, [LastUpdateDate] TEXT);";

        //App 廣告
        String CREATE_TABLE_App_AD = "CREATE TABLE "
                + "[AppAD] ([ADID] text NOT NULL COLLATE NOCASE,"
                + "[FileType] integer NOT NULL,";
        // COLLATE NOCASE makes comparisons on these columns ignore ASCII letter case, including
        // the primary-key uniqueness check on ADID.
        CREATE_TABLE_App_AD += "[File] text NOT NULL COLLATE NOCASE,";
        CREATE_TABLE_App_AD += "[VideoType] text NOT NULL COLLATE NOCASE,";
        CREATE_TABLE_App_AD += "[CreateDateTime] text NOT NULL,";
        CREATE_TABLE_App_AD += "[UpdateDateTime] text NOT NULL,";
        CREATE_TABLE_App_AD += "[RecordTimeStamp] text NOT NULL,";
        CREATE_TABLE_App_AD += "CONSTRAINT [sqlite_autoindex_AppAD_1] PRIMARY KEY ([ADID]));";

        //系統活動訊息
        String CREATE_TABLE_Sys_Events = "CREATE TABLE [SysEvents] "
                + "([EventID] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[Title_tc] text NOT NULL COLLATE NOCASE,";
        CREATE_TABLE_Sys_Events += "[Title_sc] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[Title_en] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[Title_jp] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[Desc_tc] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[Desc_sc] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[Desc_en] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[Desc_jp] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[Photo] text NOT NULL COLLATE NOCASE, ";
        CREATE_TABLE_Sys_Events += "[StartTime] text NOT NULL, ";
        CREATE_TABLE_Sys_Events += "[EndTime] text NOT NULL, ";
        CREATE_TABLE_Sys_Events += "[CreateDateTime] text NOT NULL, ";
        CREATE_TABLE_Sys_Events += "[UpdateDateTime] text NOT NULL, ";
        CREATE_TABLE_Sys_Events += "[RecordTimeStamp] text NOT NULL,";
        // EventID is the primary key with NOCASE collation, so IDs that differ only in ASCII case
        // count as the same row for SysEventsHandler's lookups and inserts.
        CREATE_TABLE_Sys_Events += "CONSTRAINT [sqlite_autoindex_SysEvents_1] PRIMARY KEY ([EventID]));";

        // UpdateDate has no primary key or unique constraint on ModuleID; setUpdateDate keeps one
        // row per module by counting the matching rows before it inserts.
        db.execSQL(CREATE_TABLE_UpdateDate);
        db.execSQL(CREATE_TABLE_App_AD);
        db.execSQL(CREATE_TABLE_Sys_Events);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are only logged. Every upgrade drops all the listed tables,
        // including Announcement and ClubNews, which onCreate does not build, so all locally
        // stored rows and UpdateDate times are lost.
        Log.e(TAG, "onUpgrade db:" + db.toString());
        Log.e(TAG, "oldVersion:" + oldVersion);
        Log.e(TAG, "newVersion:" + newVersion);
        db.execSQL("DROP TABLE IF EXISTS [AndyVideos]");
        db.execSQL("DROP TABLE IF EXISTS [Announcement]");
        db.execSQL("DROP TABLE IF EXISTS [BannerSetting]");
        db.execSQL("DROP TABLE IF EXISTS [ClubNews]");
        db.execSQL("DROP TABLE IF EXISTS [Comment]");
        db.execSQL("DROP TABLE IF EXISTS [Coupon]");
        db.execSQL("DROP TABLE IF EXISTS [News]");
        db.execSQL("DROP TABLE IF EXISTS [UpdateDate]");
        db.execSQL("DROP TABLE IF EXISTS [AppAD]");
        db.execSQL("DROP TABLE IF EXISTS [SysEvents]");

        // Rebuilding after the drops leaves the schema the same as on a fresh install.
        onCreate(db);
    }

    /**
     * 刷新UpdateDate表格
     *
     * @param type
     */
    public Boolean setUpdateDate(String type, String dateTime) {
        // An empty type or dateTime returns false before any database is opened; a null value
        // throws NullPointerException from equals instead.
        if (type.equals("") || dateTime.equals("")) {
            return false;
        }
        // Opens its own writable connection, delegates to the overload below and closes the
        // connection afterwards, so callers that already hold a database should call that
        // overload.
        SQLiteDatabase oDatabase = getWritableDatabase();
        Boolean bYN = setUpdateDate(oDatabase, type, dateTime);
        oDatabase.close();
        return bYN;
    }

    /**
     * 刷新UpdateDate表格
     *
     * @param o-私有SQLiteDatabase
     * @param type-模組
     * @param dateTime-更新日(yyyy-MM-dd HH:mm:ss)
     */
    public Boolean setUpdateDate(SQLiteDatabase o, String type, String dateTime) {
        // Inserts or updates the row keyed on ModuleID without closing o, so it can run inside the
        // caller's transaction.
        if (type.equals("") || dateTime.equals("")) {
            return false;
        }
        Boolean bYN = false;
        ContentValues cv = new ContentValues();
        cv.put(UPDATEDATE_UPDATEDATE, dateTime);

        int iCount = 0;
        // The count decides between update and insert. For example, with type SysEvents and no
        // existing row the count is 0, so the else branch inserts ModuleID SysEvents with the
        // given time.
        String sSQL = "select count(*) from " + TAB_UPDATEDATE + " where " + UPDATEDATE_TYPE + "=?";
        Cursor oCursor = o.rawQuery(sSQL, new String[]{type});
        oCursor.moveToFirst();
        iCount = oCursor.getInt(0);
        if (iCount > 0) {
            String dbWhere = UPDATEDATE_TYPE + "=? ";
            String[] dbWhereArgs = {type};
            // update returns the number of rows changed, so true means at least one row for the
            // module now holds dateTime.
            if (o.update(TAB_UPDATEDATE, cv, dbWhere, dbWhereArgs) > 0) {
                bYN = true;
            }
        } else {
            // ModuleID is added only for the insert; the update path leaves it out of cv because
            // the where clause already selects the row.
            cv.put(UPDATEDATE_TYPE, type);
            // insert returns the new row id, or -1 on failure, so only a positive id counts as
            // success.
            if (o.insert(TAB_UPDATEDATE, "", cv) > 0) {
                bYN = true;
            }
        }
        oCursor.close();
        return bYN;
    }

    /**
     * 讀取UpdateDate表格
     * @param hmUpdateList
     */
    public void getUpdateDate(HashMap<String, clsUpdateDateTime> hmUpdateList) {
        // Returns before opening the database when the map is empty. Otherwise each map value
        // whose update type has a row gets that row's LastUpdateDate, and values without a row
        // keep their current time.
        if (hmUpdateList.size() == 0) {
            return;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        String in = "";
        // Builds a quoted, comma-separated IN list; for example, two entries with types A and B
        // give 'A','B'.
        for (clsUpdateDateTime updateDateTime:hmUpdateList.values()){
            if (in == "") {
                in = "'" + updateDateTime.getUpdateType() +"'";
            } else {
                in = in + ",'" + updateDateTime.getUpdateType() +"'";
            }
        }
        String sSQL = "select * " +
                " from UpdateDate where ModuleID in (" + in + ")";

        try {
            Cursor c = db.rawQuery(sSQL, null);
            while(c.moveToNext()){
                // Each row is matched back by map key, so the map must be keyed by the same string
                // that getUpdateType returns.
                clsUpdateDateTime upd =hmUpdateList.get(c.getString(c.getColumnIndex("ModuleID")));
                upd.setUpdateDateTime(c.getString(c.getColumnIndex("LastUpdateDate")));
            }
            c.close();
            db.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 取得UpdateDate表格
     *
     * @param type
     */
    public String getUpdateDate(String type, SQLiteDatabase o) {
        String dateTime = "";
        // Returns early only when type is empty and o is null together. Otherwise the query runs,
        // and no row or a caught exception leaves the result as an empty string.
        if (type.equals("") && o==null) {
            return "";
        }
        String strSQL = "select " + UPDATEDATE_UPDATEDATE + "  from " + TAB_UPDATEDATE + " where " + UPDATEDATE_TYPE + "=?";
        String tempVal=null;
        try {
            // Reads only the first matching row and leaves o open for the caller.
            Cursor cu = o.rawQuery(strSQL, new String[]{type});
            if(cu!= null && cu.moveToFirst()){
                tempVal= cu.getString(0);
            }
            cu.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (tempVal!=null) {
            dateTime=tempVal;
        }
        Log.d("getUpdateDate", ">>>>>>Type=" + type + "   Date=" + dateTime);
        return dateTime;
    }

}
