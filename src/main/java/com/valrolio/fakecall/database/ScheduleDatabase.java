/*
 * Wraps a SQLite file named schedule.sqlite under the app's data directory, holding one table of
 * schedule rows with id, name, time and date columns. copyDatabase has to run first so that the
 * file exists, because openDatabase opens it read-write by path and does not create it. insert,
 * update, both deletes and getAll each open the connection, run one statement and close it again.
 * All of them share the single sqLiteDatabase field.
 */
package com.valrolio.fakecall.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.valrolio.fakecall.item.ItemSchedule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ScheduleDatabase {

    private static final String DATABASE_NAME = "schedule.sqlite";
    /**
     * Environment.getDataDirectory() is usually /data, so this usually resolves to
     * /data/data/com.valrolio.fakecall/, with DATABASE_NAME appended when opening.
     */
    private static final String DATABASE_PATH = Environment.getDataDirectory().getAbsolutePath() + "/data/com.valrolio.fakecall/";
    private static final String TABLE_SCHEDULE = "schedule";
    private static final String COLUMN_SCHEDULE_ID = "id";
    private static final String COLUMN_SCHEDULE_TIME = "time";
    private static final String COLUMN_SCHEDULE_NAME = "name";
    private static final String COLUMN_SCHEDULE_DATE = "date";

    private SQLiteDatabase sqLiteDatabase;

    /**
     * Copies the bundled asset byte for byte into DATABASE_PATH only when no file is there yet, so
     * an existing database and its rows are never overwritten. Any IOException, including a
     * missing asset, is printed and swallowed, so the caller gets no signal either way.
     */
    public void copyDatabase(Context context) {
        try {
            InputStream inputStream = context.getAssets().open(DATABASE_NAME);
            String outpath = DATABASE_PATH + DATABASE_NAME;
            File file = new File(outpath);
            if (!file.exists()) {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                int length = 0;
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, and each pass writes only the bytes actually
                // read. For example, a 2500-byte asset is written as 1024, 1024, then 452.
                while ((length = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                fos.close();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void openDatabase() {
        // Reopens only when there is no connection or the last one was closed, which is how every
        // public method leaves it.
        if (sqLiteDatabase == null || !(sqLiteDatabase.isOpen())) {
            sqLiteDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE);
        }
    }

    private void closeDatabase() {
        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            sqLiteDatabase.close();
        }
    }

    public long insert(ItemSchedule itemSchedule) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_SCHEDULE_NAME, itemSchedule.getName());
        values.put(COLUMN_SCHEDULE_TIME, itemSchedule.getTime());
        values.put(COLUMN_SCHEDULE_DATE, itemSchedule.getDate());

        // id is left out of the values so SQLite assigns it. The new row id comes back, or -1 if
        // the insert fails.
        long id = sqLiteDatabase.insert(TABLE_SCHEDULE, null, values);
        closeDatabase();

        return id;
    }

    public void update(ItemSchedule itemSchedule) {
        openDatabase();

        ContentValues values = new ContentValues();
        values.put(COLUMN_SCHEDULE_NAME, itemSchedule.getName());
        values.put(COLUMN_SCHEDULE_TIME, itemSchedule.getTime());
        values.put(COLUMN_SCHEDULE_DATE, itemSchedule.getDate());

        // Matches the row by the item's id as a bound argument and overwrites name, time and date.
        // An id with no matching row changes nothing.
        sqLiteDatabase.update(TABLE_SCHEDULE, values, COLUMN_SCHEDULE_ID + "=?", new String[]{String.valueOf(itemSchedule.getId())});
        closeDatabase();
    }

    public void delete(int id) {
        openDatabase();
        sqLiteDatabase.delete(TABLE_SCHEDULE, COLUMN_SCHEDULE_ID + "=?", new String[]{String.valueOf(id)});
        closeDatabase();
    }

    /**
     * Same as delete(int), but the id text is bound exactly as given.
     */
    public void delete(String id) {
        openDatabase();
        sqLiteDatabase.delete(TABLE_SCHEDULE, COLUMN_SCHEDULE_ID + "=?", new String[]{id});
        closeDatabase();
    }

    public ArrayList<ItemSchedule> getAll() {
        ArrayList<ItemSchedule> dataList = null;
        openDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_SCHEDULE + " ORDER BY " + COLUMN_SCHEDULE_DATE + " ASC", null);
        // This branch returns null, while an empty table returns an empty list, so callers can see
        // either.
        if (cursor == null) {
            closeDatabase();
        } else {
            if (cursor.getCount() == 0) {
                cursor.close();
                closeDatabase();
                dataList = new ArrayList<>();
            } else {
                dataList = new ArrayList<>();
                cursor.moveToFirst();
                // Column positions are looked up by name once, so the column order from SELECT *
                // does not matter.
                int index_id = cursor.getColumnIndex(COLUMN_SCHEDULE_ID);
                int index_name = cursor.getColumnIndex(COLUMN_SCHEDULE_NAME);
                int index_time = cursor.getColumnIndex(COLUMN_SCHEDULE_TIME);
                int index_date = cursor.getColumnIndex(COLUMN_SCHEDULE_DATE);

                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(index_id);
                    String name = cursor.getString(index_name);
                    String time = cursor.getString(index_time);
                    String date = cursor.getString(index_date);
                    // The constructor takes no id, so it is set separately before the item is
                    // added.
                    ItemSchedule itemSchedule = new ItemSchedule(name, time, date);
                    itemSchedule.setId(id);
                    dataList.add(itemSchedule);
                    cursor.moveToNext();
                }
                cursor.close();
                closeDatabase();
            }
        }
        return dataList;
    }
}
