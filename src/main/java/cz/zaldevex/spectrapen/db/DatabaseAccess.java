/*
 * Reads spectral model vectors from a bundled SQLite asset database. getInstance hands out one
 * shared object, open must run before getModel, and close releases the database. getModel first
 * reads a row's pixel count, then reads that many numbered columns from the same row.
 */
package cz.zaldevex.spectrapen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DatabaseAccess {
    private static final String LOG_TAG = DatabaseAccess.class.getName();
    private static final String TABLE_NAME = "models";
    private static final String ID_COLUMN = "id";
    private static final String PIXELS_NUM_COLUMN = "pixels_num";
    private static final String PIXELS_NUM_QUERRY = "SELECT " + PIXELS_NUM_COLUMN + " FROM " + TABLE_NAME + " WHERE " + ID_COLUMN + "=";
    private static final String SELECT_PIXELS_QUERRY = "SELECT * FROM " + TABLE_NAME + " WHERE " + ID_COLUMN + "=";

    private SQLiteDatabase database;
    private final SQLiteOpenHelper openHelper;
    /**
     * Created on the first getInstance call. Later calls return it and ignore their context
     * argument.
     */
    private static DatabaseAccess instance;

    public DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    public static DatabaseAccess getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * getModel uses the database set here, so calling it before open throws a
     * NullPointerException.
     */
    public void open() {
        this.database = openHelper.getReadableDatabase();
    }

    public void close() {
        if (database != null) this.database.close();
    }

    /**
     * Returns the values of columns 1 through the pixel count, in order. For example, a count of 3
     * reads columns 1, 2 and 3 and returns three doubles.
     */
    public ArrayList getModel(int model_id)
    {
        ArrayList retVal = new ArrayList<Double>();
        Integer count = 0;
        Double val = 0.0;

        Log.d(LOG_TAG, "Reading model from DB. ID: " + model_id);

        //Get number of pixels for selected Model ID
        Cursor cursor = database.rawQuery(PIXELS_NUM_QUERRY + model_id, null);
        // If no row matches, count stays 0. The second query then finds no row either and throws.
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex(PIXELS_NUM_COLUMN));
        }
        if (cursor != null) cursor.close();

        Log.d(LOG_TAG, "Number of pixels: " + count);

        //Get model
        cursor = database.rawQuery(SELECT_PIXELS_QUERRY + model_id, null);
        if (cursor != null && cursor.moveToFirst()) {
            for (Integer i = 1; i < count+1; i++)
            {
                // The column name is the loop index wrapped in backticks.
                val = cursor.getDouble(cursor.getColumnIndex("`" + i + "`"));
                retVal.add(val);
            }
            cursor.close();
        }
        else
        {
            if (cursor != null) cursor.close();
            // A missing model id ends in an SQLException with no message.
            throw new SQLException();
        }

        return retVal;
    }
}
