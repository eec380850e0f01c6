/*
 * Stores system event records in the SysEvents table of the shared database and reads them back as
 * clsSysEvent objects. Writes and single-record lookups come in pairs: one form opens its own
 * connection, delegates, and closes it in finally, and the other takes a caller's database and
 * leaves it open. modifySysEvents uses the second kind inside one transaction to apply a list of
 * deletes, updates and inserts. It then records the newest UpdateDateTime in UpdateDate under the
 * key SysEvents, which getUpdateDate reads back. The wrappers print exceptions and return false,
 * null, an empty string or an empty list.
 */
package com.fenrono.app.android.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenrono.app.android.dbclass.clsSysEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SysEventsHandler extends BaseDBHandler{

    public static final String TAG = "SysEventsHandler";
    // Table Column Name
    private static final String TABLE_NAME = "SysEvents";
    /**
     * EventID is the primary key column; every lookup, update and delete here matches on it.
     */
    private static final String KEY_ID = "EventID";

    /**
     * Shared SELECT prefix; the WHERE and ORDER BY fragments appended to it must begin with a
     * space.
     */
    private final String strBaseSQL = "SELECT * FROM SysEvents";
    private final String strSQLOrder = " order by StartTime";

    /**
     * Uses the base class's name and version, so this handler opens the same file whose onCreate
     * builds SysEvents.
     */
    public SysEventsHandler(Context context) {
        super(context, BaseDBHandler.DATABASE_NAME, null, BaseDBHandler.DATABASE_VERSION);
    }

    private void closeDB(SQLiteDatabase db){
        // Skips a null or already closed database, so finally blocks can call it unconditionally.
        if (db!=null&&db.isOpen()){
            db.close();
        }
    }

    /**
     * 確認資料是否已存在
     * @return true - 資料存在, false - 其他
     */
    public boolean checkRecord(String newsID){
        // Returns false when the query throws, so a database error looks the same as a missing
        // record.
        boolean result = false;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            result = checkRecord(newsID, db);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }

        return result;
    }
    public boolean checkRecord(String newsID, SQLiteDatabase database){
        boolean result = false;
        // count(*) always yields one row, so the answer is whether that count exceeds zero; under
        // the NOCASE primary key the count is 0 or 1.
        String stringBuillder= "Select count(*) as RecordCount " +
                                        "FROM " + TABLE_NAME + " " +
                                        "Where " + KEY_ID + "=?";
        Cursor cu = database.rawQuery(stringBuillder, new String[]{newsID});
        if (cu != null && cu.getCount() > 0){
            cu.moveToFirst();
            if (cu.getInt(0) > 0) {
                result = true;
            }
        }
        cu.close();
        return result;
    }


    /**
     * 新增System Event
     * @param news
     * @return
     */
    public boolean addSysEvent(clsSysEvent news) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase(); // 取得可寫入資料庫
        try {
            result = addSysEvent(news, db);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }

        return result;
    }
    public boolean addSysEvent(clsSysEvent news, SQLiteDatabase database) {
        boolean result = false;
        // Returns false without writing when either argument is null.
        if (news == null || database == null) {
            return result;      //傳入資料為空值，就不要做動作
        }
        ContentValues values = new ContentValues();
        // fillSysEvent puts the same key again with the same value, and the second put replaces
        // this one.
        values.put(KEY_ID, news.getEventID());
        fillSysEvent(news, values);
        // 寫入資料庫
        long recordId = database.insert(TABLE_NAME, null, values);
        // insert returns -1 when the row cannot be written, for example when the EventID already
        // exists and the primary key rejects it.
        if(recordId != -1 )
        {
            result = true;
        }
        return result;
    }

    /**
     * 更新System Event
     * @param news
     * @return
     */
    public boolean updateSysEvent(clsSysEvent news) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase(); // 取得可寫入資料庫
        try {
            result = updateSysEvent(news,  db);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return result;
    }
    public boolean updateSysEvent(clsSysEvent news, SQLiteDatabase database) {

        boolean result = false;
        if (news == null || database == null) {
            return result;      //傳入資料為空值，就不要做動作
        }
        ContentValues values = new ContentValues();
        // Overwrites every mapped column of the row whose EventID matches; EventID itself is
        // rewritten with the same value.
        fillSysEvent(news, values);
        // 寫入資料庫
        int recordId = database.update(TABLE_NAME, values, KEY_ID + "=?",new String[] {news.getEventID() + ""} );
        // When no row matches, the count is 0 and the result is false, which is why
        // modifySysEvents calls checkRecord first.
        if(recordId > 0)    //因為傳回的是被修改的筆數
        {
            result = true;
        }
        return result;
    }

    /**
     * 刪除系統活動訊息
     * @param id
     * @return
     */
    public boolean deleteSysEvent(String id){
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase(); // 取得可寫入資料庫
        try {
            result = deleteSysEvent(id, db);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }

        return result;
    }
    public boolean deleteSysEvent(String id, SQLiteDatabase db){
        // Deletes by a bound EventID and reports true whether or not a row existed. An SQL error
        // surfaces as an exception, which the one-argument form catches and turns into false.
        db.execSQL(String.format("delete from %1$s where  %2$s = ?", TABLE_NAME, KEY_ID), new Object[]{id});
        return true;
    }

    /**
     * 批次寫入System Events
     * @param sysEvents
     */
    public boolean modifySysEvents(List<clsSysEvent> sysEvents){
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase(); // 取得可寫入資料庫
        try {
            // All writes of the list share one transaction, which commits only when the inner
            // method returns true. Otherwise endTransaction in finally rolls it back, including
            // after an exception, so a failed item leaves SysEvents and UpdateDate as they were
            // before the call.
            db.beginTransaction();
            result = modifySysEvents(sysEvents, db);
            if (result){
                db.setTransactionSuccessful();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (db!=null&&db.isOpen()){
                // The transaction has to end before close.
                if (db.inTransaction()){
                    db.endTransaction();
                }
                db.close();
            }
        }
        return result;
    }
    public boolean modifySysEvents(List<clsSysEvent> sysEvents, SQLiteDatabase db) {
        // An empty list returns true and writes nothing, not even the update time.
        boolean result = true;
        String latestTime = "";
        for (clsSysEvent item : sysEvents) {
            //取得最新的更新時間
            String currentUpdateTime = item.getUpdateDateTime();
            // Plain string comparison finds the newest time, which matches time order only for a
            // fixed-width format such as yyyy-MM-dd HH:mm:ss. The empty starting value sorts
            // before any non-empty string, so the first item always replaces it.
            if (latestTime.compareTo(currentUpdateTime) < 0) {
                latestTime = currentUpdateTime;
            }
            //根據deleteFlag判斷資料需要作怎樣處理
            if (item.getDeleteFlag()) {
                // Deleted items count toward latestTime too, since the time is read before this
                // branch.
                result = deleteSysEvent(item.getEventID(), db);
            } else {
                // Existence is checked on the same connection, so rows inserted earlier in this
                // batch are seen; an ID that appears twice in the list is inserted once and then
                // updated.
                if (checkRecord(item.getEventID(), db)) {
                    result = updateSysEvent(item, db);
                } else {
                    result = addSysEvent(item, db);
                }
            }
            // Stops at the first failed item, and the outer transaction then rolls back the items
            // already written.
            if (!result) {
                break;
            }
        }
        //更新最後更新日時的資料表
        if (result) {
            if (!TextUtils.isEmpty(latestTime)) {
                // Stored with the table name SysEvents as ModuleID. Its boolean result is not
                // checked, so it does not change this method's return value.
                setUpdateDate(db, TABLE_NAME, latestTime);
            }
        }

        return result;
    }

    /**
     * 取得系統活動訊息
     * @param id
     * @return
     */
    public clsSysEvent getSysEvent(String id) {
        clsSysEvent result = null;
        SQLiteDatabase db = this.getReadableDatabase(); // 取得可讀取資料庫
        try {
            result = getSysEvent(id, db);
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }

        return result;
    }
    public clsSysEvent getSysEvent(String id, SQLiteDatabase db) {
        clsSysEvent result = null;
        // Binds id as the only argument. The cursor is moved to its first row before it is passed
        // to the clsSysEvent constructor, and the method returns null when no row matches.
        String stringBuilder= strBaseSQL + " WHERE "+KEY_ID+" =?";
        Cursor cu = db.rawQuery(stringBuilder, new String[]{id});
        if (cu != null && cu.getCount() > 0){
            cu.moveToFirst();
            result = new clsSysEvent(cu);
        }
        cu.close();
        return result;
    }


    public List<clsSysEvent> getAllSysEvents(){
        List<clsSysEvent> result = new ArrayList<clsSysEvent>();
        SQLiteDatabase db = this.getReadableDatabase(); // 取得可讀取資料庫
        try {
            // Ordered by StartTime as text, so the order is by time only when every value uses the
            // same fixed-width format.
            String stringBuilder = strBaseSQL + strSQLOrder;
            Cursor cu = db.rawQuery(stringBuilder, null);
            clsSysEvent temp;
            // Checking moveToFirst before the do-while means an empty table yields an empty list
            // without calling the constructor.
            if (cu.moveToFirst()) {
                do {
                    temp = new clsSysEvent(cu);
                    result.add(temp);
                } while (cu.moveToNext());
            }
            cu.close();
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return result;
    }

    public List<clsSysEvent> getSysEvents(String nowDateTime){
        List<clsSysEvent> result = new ArrayList<clsSysEvent>();
        SQLiteDatabase db = this.getReadableDatabase(); // 取得可讀取資料庫
        try {
            // Both ends are inclusive, so an event whose EndTime equals nowDateTime is still
            // returned; nowDateTime must use the same text format as the stored times for the
            // comparison to hold.
            String stringBuilder = strBaseSQL + " where StartTime<=? and ?<= EndTime ";
            Cursor cu = db.rawQuery(stringBuilder, new String[]{nowDateTime, nowDateTime});
            clsSysEvent temp;
            if (cu.moveToFirst()) {
                do {
                    temp = new clsSysEvent(cu);
                    result.add(temp);
                } while (cu.moveToNext());
            }
            cu.close();
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return result;
    }

    public List<clsSysEvent> getPublishSysEvents(){
        List<clsSysEvent> result = new ArrayList<clsSysEvent>();
        //取得今日日期字串
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String strDate =  simpleDateFormat.format(new Date());
        SQLiteDatabase db = this.getReadableDatabase(); // 取得可讀取資料庫
        try {
            // Filters on IsPublish, StartDate and ExpireDate with both date bounds exclusive, so
            // an event whose StartDate equals today's string is not returned until the following
            // day.
            String s ="SELECT * FROM SysEvents WHERE " +
                    " IsPublish = 1 " +
                    " and StartDate < '"+strDate+"' " +
                    "and '"+strDate+"'< ExpireDate  order by StartTime";
            String stringBuilder =s;
            Cursor cu = db.rawQuery(stringBuilder, null);
            clsSysEvent temp;
            if (cu.moveToFirst()) {
                do {
                    temp = new clsSysEvent(cu);
                    result.add(temp);
                } while (cu.moveToNext());
            }
            cu.close();
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return result;
    }

    /**
     * Every NOT NULL column of SysEvents is put here, and both add and update rely on it; a getter
     * that returns null would make the insert fail its NOT NULL constraint and return -1.
     */
    private void fillSysEvent(clsSysEvent news, ContentValues values){
        values.put(KEY_ID, news.getEventID());
        values.put("Title_tc", news.getTitle_tc());
        values.put("Title_en", news.getTitle_en());
        values.put("Title_jp", news.getTitle_jp());
        values.put("Title_sc", news.getTitle_sc());
        values.put("Desc_tc",news.getDesc_tc());
        values.put("Desc_sc", news.getDesc_sc());
        values.put("Desc_en", news.getDesc_en());
        values.put("Desc_jp", news.getDesc_jp());
        values.put("Photo", news.getPhoto());
        values.put("StartTime", news.getStartTime());
        values.put("EndTime", news.getEndTime());
        values.put("CreateDateTime", news.getCreateDateTime());
        values.put("UpdateDateTime", news.getUpdateDateTime());
        values.put("RecordTimeStamp", news.getRecordTimeStamp());
    }

    /**
     * 取得最後更新時間
     * @return 更新時間 - yyyy-MM-dd HH:mm:ss 格式
     */
    public String getUpdateDate (){
        String result = "";
        // Looks up the UpdateDate row whose ModuleID is SysEvents, the key modifySysEvents writes,
        // and returns an empty string when no such row exists or the read fails.
        SQLiteDatabase db = this.getWritableDatabase();     // 取得可寫入資料庫
        try {
            result = getUpdateDate(TABLE_NAME, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return result;
    }

}
