/*
 * Stores video records in the AndyVideos table of the awc2.db SQLite database, keyed by VideoID,
 * and reads them back as clsAndyVideo objects. Most operations come in pairs. A public wrapper
 * opens the database, calls an overload that takes an SQLiteDatabase, logs exceptions and closes
 * the database. The overload does the work on a handle the caller supplies. modifyAndyVideos uses
 * these overloads so that a whole sync batch shares one transaction, then records the newest
 * update time through setUpdateDate.
 */
package com.fenrono.app.android.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenrono.app.android.dbclass.clsAndyVideo;
import com.fenrono.app.android.unit.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AndyVideosHandler extends BaseDBHandler {

    public final static String TAG = "AndyVideosHandler";

    private static final String TABLE_NAME = "AndyVideos";
    private static final String KEY_ID = "VideoID";
    private final String strBaseSQL = "SELECT * FROM " + TABLE_NAME;
    /**
     * Newest publish date first; ties go to the latest expiry date.
     */
    private final String strSQLOrder = " order by PublishDate desc, ExpireDate desc";

    public AndyVideosHandler(Context context) {
        super(context, "awc2.db", null, 3);
    }


    /**
     * Checks for null and for an already-closed handle, so it can run in any finally block.
     */
    private void closeDB(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * A query error is logged and reported as false, the same as a missing record.
     */
    public boolean checkRecord(String id) {
        boolean isFind = false;

        SQLiteDatabase db = getReadableDatabase();
        try {
            isFind = checkRecord(id, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isFind;

    }

    public boolean checkRecord(String id, SQLiteDatabase db) {
        boolean isFind = false;
        String strSQL;
        Cursor cursor = null;

        // The id is bound as a parameter rather than spliced into the SQL text.
        strSQL = "Select count(*) as RecordCount FROM " + TABLE_NAME
                + " Where " + KEY_ID + "=?";

        // String.valueOf turns a null id into the text "null", which is then searched for
        // literally.
        cursor = db.rawQuery(strSQL, new String[]{String.valueOf(id)});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // count(*) always yields one row; a value above zero means the id exists.
            isFind = cursor.getInt(0) > 0;
        }
        cursor.close();

        return isFind;
    }

    public boolean addAndyVideo(clsAndyVideo clsAndyVideo) {
        boolean isSuccss = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            isSuccss = addAndyVideo(clsAndyVideo, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isSuccss;
    }

    /**
     * Returns false for a null video or database handle. insert reports a failure as -1 rather
     * than throwing, and that maps to false.
     */
    public boolean addAndyVideo(clsAndyVideo clsAndyVideo, SQLiteDatabase db) {

        boolean result = false;
        if (clsAndyVideo != null && db != null) {

            ContentValues values = new ContentValues();
            values.put(KEY_ID, clsAndyVideo.getVideoID());
            fillAndyVideo(clsAndyVideo, values);

            long newRowId;
            newRowId = db.insert(TABLE_NAME, null, values);

            if (newRowId != -1) {
                result = true;
            }

        }
        return result;
    }

    public boolean updateAndyVideo(clsAndyVideo clsAndyVideo) {
        boolean isSuccss = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            isSuccss = updateAndyVideo(clsAndyVideo, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isSuccss;
    }

    /**
     * Matches on VideoID and returns false when no row changed, so an unknown id counts as a
     * failure, not an insert.
     */
    public boolean updateAndyVideo(clsAndyVideo clsAndyVideo, SQLiteDatabase db) {

        boolean result = false;
        if (clsAndyVideo != null && db != null) {

            ContentValues values = new ContentValues();
            fillAndyVideo(clsAndyVideo, values);

            int row = db.update(TABLE_NAME, values, KEY_ID + "=?",
                    new String[]{clsAndyVideo.getVideoID() + ""});

            if (row > 0) {
                result = true;
            }
        }
        return result;
    }

    public boolean deleteAndyVideo(String id) {
        boolean isSuccss = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            isSuccss = deleteAndyVideo(id, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return isSuccss;
    }

    /**
     * Always returns true, and deleting an id that does not exist still succeeds. An SQL error
     * makes execSQL throw instead; inside modifyAndyVideos that exception reaches the wrapper's
     * catch, and the batch is rolled back.
     */
    public boolean deleteAndyVideo(String id, SQLiteDatabase db) {
        String query;

        query = String.format("delete from %1$s where  %2$s = ?", TABLE_NAME, KEY_ID);
        db.execSQL(query, new Object[]{String.valueOf(id)});

        return true;
    }

    /**
     * setTransactionSuccessful runs only when every item succeeded. endTransaction without it
     * rolls back, so one failing item or any exception discards the whole batch, including the
     * update time that setUpdateDate wrote on the same handle.
     */
    public boolean modifyAndyVideos(List<clsAndyVideo> clsAndyVideoList) {
        SQLiteDatabase db;
        boolean isSuccess = false;
        db = this.getWritableDatabase();
        try {
            //Enable Transaction
            db.beginTransaction();
            isSuccess = modifyAndyVideos(clsAndyVideoList, db);
            if (isSuccess) {
                //set Transaction is successful
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (db != null && db.isOpen()) {
                // The transaction is ended before the database is closed.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return isSuccess;
    }

    /**
     * Starts no transaction itself; a caller passing its own handle must wrap the call in one for
     * the batch to be all-or-nothing.
     */
    public boolean modifyAndyVideos(List<clsAndyVideo> clsAndyVideoList, SQLiteDatabase db) {
        boolean isSuccess = true;
        String lastUpdate = "";

        for (clsAndyVideo meneMenu : clsAndyVideoList) {
            String updateTime = meneMenu.getUpdateDateTime();
            // Keeps the largest UpdateDateTime by string order, which matches time order only for
            // fixed-width values, e.g. "09:59" sorts before "10:05". A null value makes compareTo
            // throw and aborts the batch.
            if (lastUpdate.compareTo(updateTime) < 0) {
                lastUpdate = updateTime;
            }

            // Unpublished items are deleted. Published ones are updated when the id exists and
            // inserted otherwise.
            if (meneMenu.getIsPublish() == false) {
                isSuccess = deleteAndyVideo(meneMenu.getVideoID(), db);
            } else {
                if (checkRecord(meneMenu.getVideoID(), db)) {
                    isSuccess = updateAndyVideo(meneMenu, db);
                } else {
                    isSuccess = addAndyVideo(meneMenu, db);
                }
            }
            // Stops at the first failure, and the remaining items are left untouched.
            if (isSuccess == false) {
                break;
            }
        }

        // The sync time is saved only after a fully successful pass with at least one non-empty
        // time; an empty list leaves it unchanged.
        if (isSuccess && !TextUtils.isEmpty(lastUpdate)) {
            setUpdateDate(db, TABLE_NAME, lastUpdate);
        }

        return isSuccess;
    }

    /**
     * Returns null both when the id is not found and when the query throws.
     */
    public clsAndyVideo getAndyVideo(String id) {
        clsAndyVideo returnClsAndyVideo = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            returnClsAndyVideo = getAndyVideo(id, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return returnClsAndyVideo;
    }

    public clsAndyVideo getAndyVideo(String id, SQLiteDatabase db) {
        clsAndyVideo returnClsAndyVideo = null;
        Cursor cursor = null;
        String strSQL;

        strSQL = String.format("SELECT * FROM %1$s WHERE %2$s =?", TABLE_NAME,
                KEY_ID);

        cursor = db.rawQuery(strSQL, new String[]{String.valueOf(id)});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // Only the first matching row is used; the clsAndyVideo constructor reads the cursor's
            // current row.
            returnClsAndyVideo = new clsAndyVideo(cursor);
        }
        cursor.close();

        return returnClsAndyVideo;

    }

    /**
     * Returns every row, whatever its publish state, in strSQLOrder order; errors give the rows
     * gathered so far, or an empty list.
     */
    public List<clsAndyVideo> getAllAndyVideos() {
        List<clsAndyVideo> resultClsAndyVideo = new ArrayList<clsAndyVideo>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(strBaseSQL + strSQLOrder, null);

            if (cursor.moveToFirst()) {
                do {
                    resultClsAndyVideo.add(new clsAndyVideo(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }

        return resultClsAndyVideo;
    }

    /**
     * Returns published videos that are active today, using the device's local date.
     */
    public List<clsAndyVideo> getPublishAndyVideos() {
        List<clsAndyVideo> resultClsAndyVideo = new ArrayList<clsAndyVideo>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String today = sdf.format(new Date());

            // The dates are compared as text, so StartDate and ExpireDate must sort like
            // yyyy-MM-dd. A StartDate equal to today is included, but an ExpireDate equal to today
            // is excluded because that test is strict.
            String strSQL = strBaseSQL
                    + " WHERE  IsPublish = 1 "
                    + " and StartDate <= '" + today + "'"
                    + " and '" + today + "'< ExpireDate "
                    + strSQLOrder;
            AppLog.d("strSql : " + strSQL);

            Cursor cursor = db.rawQuery(strSQL, null);

            if (cursor.moveToFirst()) {
                do {
                    resultClsAndyVideo.add(new clsAndyVideo(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }
        return resultClsAndyVideo;
    }

    /**
     * IsPublish is stored as 1 or 0, which matches the "IsPublish = 1" filter in
     * getPublishAndyVideos.
     */
    private void fillAndyVideo(clsAndyVideo clsAndyVideo, ContentValues values) {

        values.put(KEY_ID, clsAndyVideo.getVideoID());
        values.put("PublishDate", clsAndyVideo.getPublishDate());
        values.put("StartDate", clsAndyVideo.getStartDate());
        values.put("ExpireDate", clsAndyVideo.getExpireDate());
        values.put("Title_tc", clsAndyVideo.getTitle_tc());
        values.put("Title_sc", clsAndyVideo.getTitle_sc());
        values.put("Title_en", clsAndyVideo.getTitle_en());
        values.put("Title_jp", clsAndyVideo.getTitle_jp());
        values.put("Photo", clsAndyVideo.getPhoto());
        values.put("VideoType", clsAndyVideo.getVideoType());
        values.put("Video", clsAndyVideo.getVideo());
        values.put("IsPublish", clsAndyVideo.getIsPublish() ? 1 : 0);
        values.put("Remark", clsAndyVideo.getRemark());
        values.put("CreateDateTime", clsAndyVideo.getCreateDateTime());
        values.put("UpdateDateTime", clsAndyVideo.getUpdateDateTime());
        values.put("RecordTimeStamp", clsAndyVideo.getRecordTimeStamp());


    }


    /**
     * Delegates to BaseDBHandler's lookup for this table; any error gives "".
     */
    public String getUpdateDate() {
        String returnCount = "";
        SQLiteDatabase db = getWritableDatabase();
        try {
            returnCount = getUpdateDate(TABLE_NAME, db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB(db);
        }

        return returnCount;
    }
}
