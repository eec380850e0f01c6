/*
 * Keeps the local AppAD table in step with batches of ad records and reads them back, either every
 * row or only published rows whose start and expiry dates bracket today. Each operation comes in
 * two overloads. The one without a SQLiteDatabase parameter opens a connection from the base
 * handler, delegates to the overload that takes one, prints and swallows any exception, and closes
 * the connection in finally. The overload with the parameter works on a connection the caller owns
 * and leaves it open. modifyAppADs chains these caller-owned helpers inside one transaction, so a
 * batch either lands whole or is rolled back, and then passes the newest UpdateDateTime to the
 * base handler's setUpdateDate.
 */
package com.fenrono.app.android.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenrono.app.android.dbclass.clsAppAD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppADHandler extends BaseDBHandler {

    public static final String TAG = "AppADHandler";
    private static final String TABLE_NAME = "AppAD";
    /**
     * Primary lookup column; every check, read, update and delete matches on it with a bound
     * argument rather than a spliced value.
     */
    private static final String KEY_ID = "ADID";
    private final String strBaseSQL = "SELECT * FROM " + TABLE_NAME;
    /**
     * Left empty, so getAllAppADs sends the base SELECT with no ORDER BY and row order is whatever
     * SQLite returns.
     */
    private final String strSQLOrder = "";

    //constructors
    public AppADHandler(Context context) {
        // Passes the file name and version 3 to the base handler; BannerSettingHandler passes the
        // same pair, so both tables live in one database file.
        super(context, "awc2.db", null, 3);
    }


    //Close Database
    private void closeDB(SQLiteDatabase db) {
        // Accepts a null or already closed connection, so every finally block can call it without
        // checks of its own.
        if (db != null)
            if (db.isOpen())
                db.close();
    }

    //Check Database Record
    public boolean checkRecord(String ADID) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Starts false, so a query that throws is reported to the caller the same way as a missing
        // record.
        boolean blnRecFound = false;
        try {
            blnRecFound = checkRecord(ADID, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return blnRecFound;
    }

    //Check Database Record
    public boolean checkRecord(String ADID, SQLiteDatabase db) {
        boolean blnRecFound = false;
        // count(*) always yields exactly one row, so the found flag depends on the count value
        // being above zero, not on the cursor having rows.
        String strSQL = "Select count(*) as RecordCount FROM "
                + TABLE_NAME + " Where " + KEY_ID + "=?";
        Cursor cursor = db.rawQuery(strSQL, new String[]{String.valueOf(ADID)});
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

    public boolean addAppAD(clsAppAD AppAD) {
        boolean isOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Any exception is printed and swallowed here, so the caller only ever sees false.
            isOK = addAppAD(AppAD, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isOK;
    }

    public boolean addAppAD(clsAppAD AppAD, SQLiteDatabase db) {
        boolean isOK = false;
        if (AppAD != null && db != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, AppAD.getADID());
            fillAppAD(AppAD, values);
            // insert reports failure, such as a constraint violation, by returning -1 instead of
            // throwing, so that return value is the only failure signal checked.
            long iResult = db.insert(TABLE_NAME, null, values);
            if (iResult != -1)
                isOK = true;
        }
        return isOK;
    }

    public boolean updateAppAD(clsAppAD AppAD) {
        boolean isOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            isOK = updateAppAD(AppAD, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isOK;
    }

    public boolean updateAppAD(clsAppAD AppAD, SQLiteDatabase db) {
        boolean isOK = false;
        if (AppAD != null && db != null) {
            ContentValues values = new ContentValues();
            fillAppAD(AppAD, values);
            // update returns the number of rows changed; zero means no row had this ADID and
            // counts as failure. fillAppAD also puts KEY_ID, so the matched row's id is rewritten
            // with the same value.
            long iResult = db.update(TABLE_NAME, values, KEY_ID + "=?",
                    new String[]{"" + AppAD.getADID()});
            if (iResult > 0)
                isOK = true;
        }
        return isOK;
    }

    public boolean deleteAppAD(String ADID) {
        boolean isOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            isOK = deleteAppAD(ADID, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isOK;
    }

    public boolean deleteAppAD(String ADID, SQLiteDatabase db) {
        String strSQL = String.format("delete from %1$s where  %2$s = ?", TABLE_NAME, KEY_ID);
        // Returns true whenever execSQL does not throw, even if no row matched, so deleting an
        // unknown ADID never stops a batch.
        db.execSQL(strSQL, new Object[]{String.valueOf(ADID)});
        return true;
    }

    public boolean modifyAppADs(List<clsAppAD> AppADs) {
        boolean isOK = false;
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            isOK = modifyAppADs(AppADs, db);
            // Only a fully successful batch is marked; otherwise endTransaction in finally rolls
            // back every insert, update, delete and update-date write made in this call.
            if (isOK)
                db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The inTransaction check keeps endTransaction from running when beginTransaction
            // itself threw and no transaction is open.
            if (db != null && db.isOpen() && db.inTransaction())
                db.endTransaction();
            closeDB(db);
        }
        return isOK;
    }

    public boolean modifyAppADs(List<clsAppAD> AppADs, SQLiteDatabase db) {
        boolean isAllOK = true;
        // An empty string sorts before any non-empty one, so the first record's UpdateDateTime is
        // always taken. Later values replace it only when they compare greater as plain strings,
        // which matches time order only if every value uses one fixed-width,
        // most-significant-first layout.
        String latestDateTime = "";
        for (clsAppAD AppAD : AppADs) {
            String recDateTime = AppAD.getUpdateDateTime();
            if (latestDateTime.compareTo(recDateTime) < 0)
                latestDateTime = recDateTime;
            // A set delete flag wins. Otherwise an ADID already in the table is updated and a new
            // one is inserted, which makes the batch an upsert keyed on ADID.
            if (AppAD.getDeleteFlag())
                isAllOK = deleteAppAD(AppAD.getADID(), db);
            else if (checkRecord(AppAD.getADID(), db))
                isAllOK = updateAppAD(AppAD, db);
            else
                isAllOK = addAppAD(AppAD, db);
            // Stops at the first failed record. isAllOK then stays false, so the update date is
            // skipped and the outer overload rolls the batch back.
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

    //get single clsAppAD
    public clsAppAD getAppAD(String ADID) {
        SQLiteDatabase db = this.getReadableDatabase();
        clsAppAD AppAD = null;
        try {
            AppAD = getAppAD(ADID, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return AppAD;
    }

    //get single clsAppAD
    public clsAppAD getAppAD(String ADID, SQLiteDatabase db) {
        clsAppAD AppAD = null;
        String sql = String.format("SELECT * FROM %1$s WHERE %2$s =?", TABLE_NAME, KEY_ID);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(ADID)});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first matching row is read; the method returns null when no row has
                // this ADID.
                AppAD = new clsAppAD(cursor);
            }
        }
        cursor.close();
        return AppAD;
    }


    //get All AppAD List
    public List<clsAppAD> getAllAppADs() {
        List<clsAppAD> rList = new ArrayList<clsAppAD>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            String strSQL = strBaseSQL + strSQLOrder;
            Cursor cursor = db.rawQuery(strSQL, null);
            //looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    clsAppAD AppAD = new clsAppAD(cursor);
                    rList.add(AppAD);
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

    //get All published AppADs within their date range
    public List<clsAppAD> getPublishAppADs() {
        List<clsAppAD> rList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            // Locale.ENGLISH keeps the digits ASCII, so the string compares correctly against
            // stored text whatever the device locale is.
            String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
            //logicFilter
            String strSQL = strBaseSQL + " WHERE  IsPublish = 1 "
                    + " and substr(StartDate, 1, 10) <= '" + currentDate + "' and '" +
                    currentDate + "'< ExpireDate ";
            Cursor cursor = db.rawQuery(strSQL, null);
            //looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    clsAppAD AppAD = new clsAppAD(cursor);
                    rList.add(AppAD);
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
    private void fillAppAD(clsAppAD AppAD, ContentValues values) {
        // Shared by add and update, so both write the same column set; any column added to the
        // table must be put here.
        values.put(KEY_ID, AppAD.getADID());
        values.put("FileType", AppAD.getFileType());
        values.put("File", AppAD.getFile());
        values.put("VideoType", AppAD.getVideoType());
        values.put("CreateDateTime", AppAD.getCreateDateTime());
        values.put("UpdateDateTime", AppAD.getUpdateDateTime());
        values.put("RecordTimeStamp", AppAD.getRecordTimeStamp());
    }

    //get UpdateDate
    public String getUpdateDate() {
        String rValue = "";
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Passes this table's name to the base handler's lookup; the method returns an empty
            // string if that throws.
            rValue = getUpdateDate(TABLE_NAME, db);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeDB(db);
        }
        return rValue;
    }
    //endregion

}
