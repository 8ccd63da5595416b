/*
 * Opens the models.db database shipped in the app's assets through SQLiteAssetHelper, at version
 * 73.
 */
package cz.zaldevex.spectrapen.db;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "models.db";
    private static final int DATABASE_VERSION = 73;

    /*
    *   --- Database info: ---
    *   Name:           models.db
    *   Version:        73
    */

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // With forced upgrade, a version higher than the device copy makes the helper replace that
        // copy with the asset file instead of running upgrade scripts.
        setForcedUpgrade();
    }
}
