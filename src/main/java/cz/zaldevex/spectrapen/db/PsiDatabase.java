/*
 * Room database holding the SpectrumData table, with DbTypeConverters for its column types. It is
 * built lazily as one shared instance named psi-db.
 */
package cz.zaldevex.spectrapen.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = {SpectrumData.class}, version = 1)
@TypeConverters(DbTypeConverters.class)
public abstract class PsiDatabase extends RoomDatabase {

    private static PsiDatabase INSTANCE;

    // The application context is used so the instance does not keep the caller's context alive.
    static public PsiDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                    PsiDatabase.class, "psi-db")
                    .build();
        }
        return INSTANCE;
    }

    // Only clears the reference. The next getAppDatabase call builds a new instance.
    public static void destroyInstance() {
        INSTANCE = null;
    }

    public abstract SpectrumDataDao getSpectrumDataDao();

}
