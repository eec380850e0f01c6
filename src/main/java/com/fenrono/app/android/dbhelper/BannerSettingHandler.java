/*
 * Manages the BannerSetting table with the same pattern as the ad handler: single and batch
 * writes, lookup by BannerSettingID, a SEQ-ordered listing, a listing of published banners
 * filtered by start and expiry against today, and a full wipe. Public methods without a
 * SQLiteDatabase parameter open a connection, delegate to the overload that takes one, print and
 * swallow exceptions, and close the connection in finally. Overloads with the parameter leave the
 * connection open for the caller. modifyBannerSettings applies a whole batch in one transaction
 * and commits only when every record succeeds, recording the newest UpdateDateTime through the
 * base handler. getUpdateDate here never touches the database.
 */
package com.fenrono.app.android.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenrono.app.android.dbclass.clsBannerSetting;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BannerSettingHandler extends BaseDBHandler {

    public static final String TAG = "BannerSettingHandler";
    private static final String TABLE_NAME = "BannerSetting";
    private static final String KEY_ID = "BannerSettingID";
    private final String strBaseSQL = "SELECT * FROM " + TABLE_NAME;
    private final String strDeleteSQL = "DELETE FROM " + TABLE_NAME;
    /**
     * Appended to both list queries so banners come back in ascending SEQ. The leading space keeps
     * it separate from the clause before it.
     */
    private final String strSQLOrder = " order by SEQ   ";

    //constructors
    public BannerSettingHandler(Context context) {
        // Uses the same file name and version as AppADHandler, so this table shares a database
        // file with the ad table.
        super(context, "awc2.db", null, 3);
    }


    //Close Database
    private void closeDB(SQLiteDatabase db) {
        if (db != null)
            if (db.isOpen())
                db.close();
    }

    //Clear Table
    public void deleteTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes every row with no WHERE clause and no transaction. The stored update date is
            // not reset, and a failure is only printed.
            db.execSQL(strDeleteSQL);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
    }

    //Check Database Record
    public boolean checkRecord(String bannerSettingID) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Stays false if the query throws, so an error looks the same to the caller as a missing
        // banner.
        boolean blnRecFound = false;
        try {
            blnRecFound = checkRecord(bannerSettingID, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return blnRecFound;
    }

    //Check Database Record
    public boolean checkRecord(String bannerSettingID, SQLiteDatabase db) {
        boolean blnRecFound = false;
        // count(*) returns one row even when nothing matches, so the answer comes from the count
        // value being above zero.
        String strSQL = "Select count(*) as RecordCount FROM "
                + TABLE_NAME + " Where " + KEY_ID + "=?";
        Cursor cursor = db.rawQuery(strSQL, new String[]{String.valueOf(bannerSettingID)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int intRecCount = cursor.getInt(0);
                if (intRecCount > 0)
                    blnRecFound = true;
            }
        }
        cursor.close();
        return blnRecFound;
    }


    //region Insert/Update/Delete

    public boolean addBannerSetting(clsBannerSetting BannerSetting) {
        boolean isOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            isOK = addBannerSetting(BannerSetting, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isOK;
    }

    public boolean addBannerSetting(clsBannerSetting BannerSetting, SQLiteDatabase db) {
        boolean isOK = false;
        if (BannerSetting != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, BannerSetting.getBannerSettingID());
            fillBannerSetting(BannerSetting, values);
            // insert signals failure by returning -1 rather than throwing, so any other value
            // counts as success.
            long iResult = db.insert(TABLE_NAME, null, values);
            if (iResult != -1)
                isOK = true;
        }
        return isOK;
    }

    public boolean updateBannerSetting(clsBannerSetting BannerSetting) {
        boolean isOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            isOK = updateBannerSetting(BannerSetting, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isOK;
    }

    public boolean updateBannerSetting(clsBannerSetting BannerSetting, SQLiteDatabase db) {
        boolean isOK = false;
        if (BannerSetting != null && db != null) {
            ContentValues values = new ContentValues();
            fillBannerSetting(BannerSetting, values);
            // Zero rows changed means the id was not present and is reported as failure. The id
            // column is rewritten with its own value because fillBannerSetting includes it.
            long iResult = db.update(TABLE_NAME, values, KEY_ID + "=?",
                    new String[]{"" + BannerSetting.getBannerSettingID()});
            if (iResult > 0)
                isOK = true;
        }
        return isOK;
    }

    public boolean deleteBannerSetting(String bannerSettingID) {
        boolean isOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            isOK = deleteBannerSetting(bannerSettingID, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isOK;
    }

    public boolean deleteBannerSetting(String bannerSettingID, SQLiteDatabase db) {
        String strSQL = String.format("delete from %1$s where  %2$s = ?", TABLE_NAME, KEY_ID);
        db.execSQL(strSQL, new Object[]{String.valueOf(bannerSettingID)});
        // Reports success whenever execSQL does not throw, including when no row matched, so a
        // missing id never halts a batch.
        return true;
    }

    public boolean modifyBannerSettings(List<clsBannerSetting> BannerSettings) {
        boolean isOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // The transaction is opened before any write, so all changes in the batch commit or
            // roll back together.
            db.beginTransaction();
            isOK = modifyBannerSettings(BannerSettings, db);
            // Without this mark, endTransaction in finally discards every change from the batch,
            // including the update-date write.
            if (isOK)
                db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Skips endTransaction when the connection closed early or beginTransaction failed,
            // since no transaction is then open.
            if (db != null && db.isOpen() && db.inTransaction())
                db.endTransaction();
            closeDB(db);
        }
        return isOK;
    }

    public boolean modifyBannerSettings(List<clsBannerSetting> BannerSettings, SQLiteDatabase db) {
        boolean isAllOK = true;
        // Empty start means the first non-empty UpdateDateTime is always kept; later values win
        // only by string comparison, which tracks time only for fixed-width,
        // most-significant-first values.
        String latestDateTime = "";
        for (clsBannerSetting BannerSetting : BannerSettings) {
            String recDateTime = BannerSetting.getUpdateDateTime();
            if (latestDateTime.compareTo(recDateTime) < 0)
                latestDateTime = recDateTime;
            // A delete flag overrides everything else. Otherwise an existing id is updated and an
            // unknown one inserted.
            if (BannerSetting.getDeleteFlag())
                isAllOK = deleteBannerSetting(BannerSetting.getBannerSettingID(), db);
            else if (checkRecord(BannerSetting.getBannerSettingID(), db))
                isAllOK = updateBannerSetting(BannerSetting, db);
            else
                isAllOK = addBannerSetting(BannerSetting, db);
            // Breaks on the first failure; because isAllOK is then false, setUpdateDate is skipped
            // and the outer overload rolls back.
            if (!isAllOK)
                break;
        }
        // Update UpdateDate
        if (isAllOK && !TextUtils.isEmpty(latestDateTime))
            setUpdateDate(db, TABLE_NAME, latestDateTime);
        return isAllOK;
    }
    //endregion

    //region->GetItem

    //get single clsBannerSetting
    public clsBannerSetting getBannerSetting(String BannerSettingID) {
        SQLiteDatabase db = this.getReadableDatabase();
        clsBannerSetting BannerSetting = null;
        try {
            BannerSetting = getBannerSetting(BannerSettingID, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return BannerSetting;
    }

    //get single clsBannerSetting
    public clsBannerSetting getBannerSetting(String BannerSettingID, SQLiteDatabase db) {
        clsBannerSetting BannerSetting = null;
        String sql = String.format("SELECT * FROM %1$s WHERE %2$s =?", TABLE_NAME, KEY_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(BannerSettingID)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first matching row becomes an object; the method returns null when the
                // id is absent.
                BannerSetting = new clsBannerSetting(cursor);
            }
        }
        cursor.close();
        return BannerSetting;
    }


    //get All BannerSetting List ordered by SEQ
    public List<clsBannerSetting> getAllBannerSettings() {
        List<clsBannerSetting> rList = new ArrayList<clsBannerSetting>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String strSQL = strBaseSQL + strSQLOrder;
            Cursor cursor = db.rawQuery(strSQL, null);
            //looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    clsBannerSetting BannerSetting = new clsBannerSetting(cursor);
                    rList.add(BannerSetting);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        //return List
        return rList;
    }

    //get All published BannerSettings within their date range
    public List<clsBannerSetting> getPublishBannerSettings() {
        List<clsBannerSetting> rList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Formatted with Locale.ENGLISH so the date uses ASCII digits that compare against
            // stored text on any device.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            //logicFilter
            String strSQL = strBaseSQL + " WHERE  IsPublish = 1 "
                    + " and StartDate < '" + currentDate + "' and '" +
                    currentDate + "'< ExpireDate "
                    + strSQLOrder;
            Cursor cursor = db.rawQuery(strSQL, null);
            //looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    clsBannerSetting BannerSetting = new clsBannerSetting(cursor);
                    rList.add(BannerSetting);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return rList;
    }
    //endregion

    //region->Base Function

    //Fill Values
    private void fillBannerSetting(clsBannerSetting BannerSetting, ContentValues values) {
        // Used by both add and update, so these are the only columns either method writes.
        values.put(KEY_ID, BannerSetting.getBannerSettingID());
        values.put("Photo", BannerSetting.getPhoto());
        values.put("Link", BannerSetting.getLink());
        values.put("SEQ", BannerSetting.getSEQ());
        values.put("CreateDateTime", BannerSetting.getCreateDateTime());
        values.put("UpdateDateTime", BannerSetting.getUpdateDateTime());
        values.put("RecordTimeStamp", BannerSetting.getRecordTimeStamp());
    }

    //get UpdateDate
    public String getUpdateDate() {
        // Always returns an empty string without opening the database, unlike AppADHandler, which
        // asks the base handler.
        return "";
    }
    //endregion

}
