/*
 * Room's concrete database class for PsiDatabase. createOpenHelper supplies the SQL that creates
 * the measurements table and a schema check that runs when the database opens. It also adds hooks
 * that pass create, open and destructive-migration events to registered callbacks. The
 * invalidation tracker watches that one table, clearAllTables empties it, and the DAO is created
 * on first request and then reused.
 */
package cz.zaldevex.spectrapen.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PsiDatabase_Impl extends PsiDatabase {
  /**
   * volatile lets the unsynchronized first check in getSpectrumDataDao see a DAO published by
   * another thread.
   */
  private volatile SpectrumDataDao _spectrumDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the @Database annotation. The two hash
    // strings at the end identify the schema, and RoomOpenHelper compares them with the hash
    // stored in room_master_table to detect a schema change.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // List and date fields are stored as TEXT through the converters, while the primitive
        // fields are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `measurements` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `corrected_values` TEXT, `scope_values` TEXT, `original_values` TEXT, `values_in_units` TEXT, `wavelengths` TEXT, `date` TEXT, `integration_time` INTEGER NOT NULL, `temperature` REAL NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `cct` REAL NOT NULL, `xy_cie` TEXT)");
        // SQLite treats NULLs as distinct in a unique index. Two rows cannot share the same
        // non-null name, but several rows may have no name.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_measurements_name` ON `measurements` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd5d6fa6d527faf023a1840711552ea69')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `measurements`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle and invalidation tracker are set up before the callbacks run, so callbacks
        // can already use the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Leftover FTS sync triggers are removed before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column gives its name, type affinity, NOT NULL flag, primary-key position
        // and default. For example, ID is INTEGER, NOT NULL and first in the primary key, while
        // name may be null. The unique name index is also part of the expected shape.
        final HashMap<String, TableInfo.Column> _columnsMeasurements = new HashMap<String, TableInfo.Column>(14);
        _columnsMeasurements.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("corrected_values", new TableInfo.Column("corrected_values", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("scope_values", new TableInfo.Column("scope_values", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("original_values", new TableInfo.Column("original_values", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("values_in_units", new TableInfo.Column("values_in_units", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("wavelengths", new TableInfo.Column("wavelengths", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("integration_time", new TableInfo.Column("integration_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("temperature", new TableInfo.Column("temperature", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("cct", new TableInfo.Column("cct", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMeasurements.put("xy_cie", new TableInfo.Column("xy_cie", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMeasurements = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMeasurements = new HashSet<TableInfo.Index>(1);
        _indicesMeasurements.add(new TableInfo.Index("index_measurements_name", true, Arrays.asList("name")));
        final TableInfo _infoMeasurements = new TableInfo("measurements", _columnsMeasurements, _foreignKeysMeasurements, _indicesMeasurements);
        final TableInfo _existingMeasurements = TableInfo.read(_db, "measurements");
        // Any difference in columns, indices or foreign keys returns a failure whose message lists
        // the expected and found table. Room then refuses to open the database.
        if (! _infoMeasurements.equals(_existingMeasurements)) {
          return new RoomOpenHelper.ValidationResult(false, "measurements(cz.zaldevex.spectrapen.db.SpectrumData).\n"
                  + " Expected:\n" + _infoMeasurements + "\n"
                  + " Found:\n" + _existingMeasurements);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d5d6fa6d527faf023a1840711552ea69", "aae23620e4bf5752971371db010ca21b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only changes to measurements notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "measurements");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All rows are deleted in one transaction. The table itself and its index remain.
      _db.execSQL("DELETE FROM `measurements`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the WAL is checkpointed and the file is compacted. VACUUM is
      // skipped while an enclosing transaction is still open, since SQLite does not allow it
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SpectrumDataDao getSpectrumDataDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The second check
    // inside the lock keeps two threads from each creating a DAO.
    if (_spectrumDataDao != null) {
      return _spectrumDataDao;
    } else {
      synchronized(this) {
        if(_spectrumDataDao == null) {
          _spectrumDataDao = new SpectrumDataDao_Impl(this);
        }
        return _spectrumDataDao;
      }
    }
  }
}
