/*
 * Stores battery level, temperature and voltage samples in three SQLite tables, and keeps only a
 * sliding window of recent rows. Each row holds the value and its insert time in milliseconds. The
 * add methods insert a sample stamped with the current time, then delete rows in that table older
 * than the window. The get methods return cursors that the caller must close. The window length
 * comes from the history-size setting in days, and the helper listens for settings changes so that
 * a new size recomputes the window and prunes all tables at once.
 */
package com.talbetor.beautiful.battery.features.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talbetor.beautiful.battery.ui.settings.SettingsProvider;
import com.talbetor.beautiful.battery.utils.Log;

import org.acra.ACRA;

public class HistoryDBHelper extends SQLiteOpenHelper implements
        SettingsProvider.SettingsListener {

    public static final String TIME_COLUMN_NAME = "time";

    public static final String LEVEL_COLUMN_NAME = "level";

    public static final String TEMP_COLUMN_NAME = "temperature";

    public static final String VOLT_COLUMN_NAME = "voltage";

    /**
     * Selection used for pruning: the ? is bound to the cutoff, which is now minus the window, so
     * rows stamped earlier than the cutoff are deleted.
     */
    private static final String DELETE_OLD_RECORDS = "time < ?";

    /**
     * All three tables share one shape: an autoincrement _id, one INTEGER value column and an
     * INTEGER time column. getLevels relies on _id growing with insert order.
     */
    private static final String DATABASE_CREATE_LEVEL_TABLE = "CREATE TABLE level_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "level INTEGER, time INTEGER );";

    private static final String DATABASE_CREATE_TEMP_TABLE = "CREATE TABLE temp_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "temperature INTEGER, time INTEGER  );";

    private static final String DATABASE_CREATE_VOLT_TABLE = "CREATE TABLE volt_table ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "voltage INTEGER, time INTEGER  );";

    private static final String TAG = HistoryDBHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "battery_usage_db";

    private static final String LEVEL_TABLE_NAME = "level_table";

    private static final String TEMP_TABLE_NAME = "temp_table";

    private static final String VOLT_TABLE_NAME = "volt_table";

    private static final int DATABASE_VERSION = 1;

    private static final String DB_READ_LIMIT = "10000";

    private static HistoryDBHelper sInstance;

    /**
     * Retention window in milliseconds; it is read from the settings once here and replaced only
     * in onSettingChanged.
     */
    private long mHistorySize = daysToMills(SettingsProvider.getInstance()
            .getHistorySize());

    /**
     * Synchronized so that concurrent first calls create a single helper; later calls ignore the
     * context they pass.
     */
    public static synchronized HistoryDBHelper getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new HistoryDBHelper(context, DATABASE_NAME, null,
                    DATABASE_VERSION);
        }

        return sInstance;
    }

    public HistoryDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
        // Registering here is what lets onSettingChanged keep mHistorySize in step with the
        // setting.
        SettingsProvider.getInstance().addListener(this);
    }

    private long daysToMills(int days) {
        // The 24L makes the whole product long: 30 days gives 2,592,000,000 ms, which would
        // overflow an int.
        return days * 24L * 60 * 60 * 1000; // days in mills
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE_LEVEL_TABLE);
        db.execSQL(DATABASE_CREATE_TEMP_TABLE);
        db.execSQL(DATABASE_CREATE_VOLT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts first, then prunes the same table, so after a successful call the table holds no
     * rows older than the window. Any exception goes to the ACRA error reporter and is not thrown
     * to the caller.
     */
    public void addLevel(int level) {
        try {
            Log.d(TAG, "addLevel : " + level);
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            long currentTime = System.currentTimeMillis();
            values.put(LEVEL_COLUMN_NAME, level);
            values.put(TIME_COLUMN_NAME, currentTime);
            db.insert(LEVEL_TABLE_NAME, null, values);
            db.delete(LEVEL_TABLE_NAME, DELETE_OLD_RECORDS,
                    array(Long.toString(currentTime - mHistorySize)));
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e);
        }
    }

    /**
     * Same insert-then-prune order and error handling as addLevel, applied to the temperature
     * table.
     */
    public void addTemperature(int temp) {
        try {
            Log.d(TAG, "addTemperature : " + temp);
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            long currentTime = System.currentTimeMillis();
            values.put(TEMP_COLUMN_NAME, temp);
            values.put(TIME_COLUMN_NAME, currentTime);
            db.insert(TEMP_TABLE_NAME, null, values);
            db.delete(TEMP_TABLE_NAME, DELETE_OLD_RECORDS,
                    array(Long.toString(currentTime - mHistorySize)));
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e);
        }
    }

    /**
     * Same insert-then-prune order and error handling as addLevel, applied to the voltage table.
     */
    public void addVoltage(int volt) {
        try {
            Log.d(TAG, "addVoltage : " + volt);
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            long currentTime = System.currentTimeMillis();
            values.put(VOLT_COLUMN_NAME, volt);
            values.put(TIME_COLUMN_NAME, currentTime);
            db.insert(VOLT_TABLE_NAME, null, values);
            db.delete(VOLT_TABLE_NAME, DELETE_OLD_RECORDS,
                    array(Long.toString(currentTime - mHistorySize)));
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e);
        }
    }

    /**
     * Prunes all three tables against the current window. Unlike the add methods it catches
     * nothing, so a failure reaches the caller of onSettingChanged.
     */
    private void cleanUp() {
        long currentTime = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        db.delete(LEVEL_TABLE_NAME, DELETE_OLD_RECORDS,
                array(Long.toString(currentTime - mHistorySize)));
        db.delete(TEMP_TABLE_NAME, DELETE_OLD_RECORDS,
                array(Long.toString(currentTime - mHistorySize)));
        db.delete(VOLT_TABLE_NAME, DELETE_OLD_RECORDS,
                array(Long.toString(currentTime - mHistorySize)));
    }

    /**
     * Returns every level row with only the level and time columns. There is no ORDER BY or limit,
     * so the whole table is read.
     */
    public Cursor getLevel() {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[] { LEVEL_COLUMN_NAME, TIME_COLUMN_NAME };
        return db.query(LEVEL_TABLE_NAME, columns, null, null, null, null,
                null, null);
    }
    
    /**
     * The inner query takes the newest num rows by _id and the outer query reorders them oldest
     * first, so num 100 yields the 100 most recent rows in insert order. All columns, including
     * _id, are returned.
     */
    public Cursor getLevels(int num) {
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery("select * from (select * from level_table order by _id DESC limit "+num+") order by _id ASC;", null);
    }

    public Cursor getTemperature() {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[] { TEMP_COLUMN_NAME, TIME_COLUMN_NAME };
        return db.query(TEMP_TABLE_NAME, columns, null, null, null, null, null,
                null);
    }

    public Cursor getVoltage() {
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = new String[] { VOLT_COLUMN_NAME, TIME_COLUMN_NAME };
        return db.query(VOLT_TABLE_NAME, columns, null, null, null, null, null,
                null);
    }

    /**
     * Varargs helper that returns the array Java builds from its arguments; here it passes
     * one-element selection-args arrays.
     */
    private <T> T[] array(T... obj) {
        return obj;
    }

    @Override
    public void onSettingChanged(String key) {
        // Other keys are ignored. For the history-size key the window is recomputed and the tables
        // are pruned now instead of at the next insert.
        if (key.equals(SettingsProvider.KEY_HISTORY_SIZE)) {
            mHistorySize = daysToMills(SettingsProvider.getInstance()
                    .getHistorySize());
            cleanUp();
        }
    }
}
