/*
 * Stores and loads measurement records in the SQLite table measurements through the Room library,
 * mapping each SpectrumData object to fourteen columns and back. The write paths use statement
 * holders built once in the constructor that bind an object's fields to parameters, with float
 * lists and the measurement date turned into text by DbTypeConverters and parsed back from text on
 * reads. Each write method wraps its whole batch in one transaction, so an exception on any
 * element rolls back the earlier ones as well. Reads run SELECT queries, resolve every column
 * index once per call and copy each row into a fresh SpectrumData; the single-row reads return
 * null when no row matches.
 */
package cz.zaldevex.spectrapen.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpectrumDataDao_Impl implements SpectrumDataDao {
  // The database every statement holder and query here runs against; each method's transaction
  // calls go through it.
  private final RoomDatabase __db;

  // Holds the INSERT statement and its binding; built once so one prepared statement serves every
  // element of a batch.
  private final EntityInsertionAdapter<SpectrumData> __insertionAdapterOfSpectrumData;

  // Instance converter for the float-list columns on both write and read; the date column uses
  // static converter methods instead, so only the list conversions go through this object.
  private final DbTypeConverters __dbTypeConverters = new DbTypeConverters();

  // Deletes by primary key only; every other field of the passed object is ignored.
  private final EntityDeletionOrUpdateAdapter<SpectrumData> __deletionAdapterOfSpectrumData;

  // Rewrites all fourteen columns of the row whose ID equals the object's id.
  private final EntityDeletionOrUpdateAdapter<SpectrumData> __updateAdapterOfSpectrumData;

  // Holds the table-wide DELETE; because the statement object is shared between calls, every
  // acquire must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  // Builds all four statement holders up front; nothing reaches the database until a DAO method
  // runs.
  public SpectrumDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpectrumData = new EntityInsertionAdapter<SpectrumData>(__db) {
      @Override
      public String createQuery() {
        // nullif binds an id of 0 as NULL, so an object with id 0 gets its key chosen by the
        // database when ID is an integer primary key, while any other id, say 7, is inserted as
        // given. OR ABORT makes a constraint clash throw, which ends the surrounding transaction
        // without success.
        return "INSERT OR ABORT INTO `measurements` (`ID`,`name`,`corrected_values`,`scope_values`,`original_values`,`values_in_units`,`wavelengths`,`date`,`integration_time`,`temperature`,`latitude`,`longitude`,`cct`,`xy_cie`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpectrumData value) {
        // Parameter positions follow the column order in the INSERT text; adding or moving a
        // column means changing both together, or values land in the wrong columns.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Each list goes through the converter first and is bound as NULL when the converter
        // returns null, so a NULL column stays distinct from any stored string.
        final String _tmp = __dbTypeConverters.fromFloatList(value.getCorrectedValues());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = __dbTypeConverters.fromFloatList(value.getScopeValues());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __dbTypeConverters.fromFloatList(value.getOriginalValues());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3 = __dbTypeConverters.fromFloatList(value.getValuesInUnits());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4 = __dbTypeConverters.fromFloatList(value.getWaveLengths());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        // The date is stored as the text the static converter produces and is parsed back by
        // fromTimestamp on every read.
        final String _tmp_5 = DbTypeConverters.dateToTimestamp(value.getMeasurementDate());
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        // Primitive fields are bound directly and are never NULL; temperature and cct are widened
        // to double here and read back with getFloat.
        stmt.bindLong(9, value.getIntegrationTime());
        stmt.bindDouble(10, value.getTemperature());
        stmt.bindDouble(11, value.getLatitude());
        stmt.bindDouble(12, value.getLongitude());
        // cct and xy_cie are read as fields rather than through getters, on this path and on every
        // read below.
        stmt.bindDouble(13, value.cct);
        final String _tmp_6 = __dbTypeConverters.fromFloatList(value.xy_cie);
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }
      }
    };
    this.__deletionAdapterOfSpectrumData = new EntityDeletionOrUpdateAdapter<SpectrumData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `measurements` WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpectrumData value) {
        // Only the key is bound, so an object whose id matches no row deletes nothing and raises
        // no error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfSpectrumData = new EntityDeletionOrUpdateAdapter<SpectrumData>(__db) {
      @Override
      public String createQuery() {
        // ID is both set at position 1 and matched at position 15 from the same getId value, so
        // the key itself never changes here; an object with id 12 rewrites row 12 only.
        return "UPDATE OR ABORT `measurements` SET `ID` = ?,`name` = ?,`corrected_values` = ?,`scope_values` = ?,`original_values` = ?,`values_in_units` = ?,`wavelengths` = ?,`date` = ?,`integration_time` = ?,`temperature` = ?,`latitude` = ?,`longitude` = ?,`cct` = ?,`xy_cie` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpectrumData value) {
        // Positions 1 to 14 mirror the insert binding one for one; the same edit rule about column
        // order applies.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final String _tmp = __dbTypeConverters.fromFloatList(value.getCorrectedValues());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1 = __dbTypeConverters.fromFloatList(value.getScopeValues());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final String _tmp_2 = __dbTypeConverters.fromFloatList(value.getOriginalValues());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_2);
        }
        final String _tmp_3 = __dbTypeConverters.fromFloatList(value.getValuesInUnits());
        if (_tmp_3 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_3);
        }
        final String _tmp_4 = __dbTypeConverters.fromFloatList(value.getWaveLengths());
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
        final String _tmp_5 = DbTypeConverters.dateToTimestamp(value.getMeasurementDate());
        if (_tmp_5 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_5);
        }
        stmt.bindLong(9, value.getIntegrationTime());
        stmt.bindDouble(10, value.getTemperature());
        stmt.bindDouble(11, value.getLatitude());
        stmt.bindDouble(12, value.getLongitude());
        stmt.bindDouble(13, value.cct);
        final String _tmp_6 = __dbTypeConverters.fromFloatList(value.xy_cie);
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_6);
        }
        // Fills the WHERE parameter; an unbound parameter would be NULL, and ID = NULL matches no
        // row, so the update would silently change nothing.
        stmt.bindLong(15, value.getId());
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row goes while the table and its schema stay.
        final String _query = "DELETE FROM measurements";
        return _query;
      }
    };
  }

  // All elements are inserted in one transaction: if any insert throws, setTransactionSuccessful
  // is skipped and endTransaction in the finally block rolls back the earlier inserts too. An
  // empty array commits an empty transaction.
  @Override
  public void insertSpectrumData(final SpectrumData... spectrumData) {
    // Room's check runs before beginTransaction, so if it throws there is no open transaction left
    // to end.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the prepared INSERT once per element in array order; the method is void, so any key
      // the database assigns is not handed back to the caller.
      __insertionAdapterOfSpectrumData.insert(spectrumData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same one-transaction rule as the insert: either every listed row is deleted or, on an
  // exception, none is.
  @Override
  public void deleteSpectrumData(final SpectrumData... spectrumData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element; elements whose rows are already gone are
      // passed over without error.
      __deletionAdapterOfSpectrumData.handleMultiple(spectrumData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates share the batch rule: an exception on any element rolls back every earlier update in
  // the call.
  @Override
  public void updateSpectrumData(final SpectrumData... spectrumData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An object whose id has no row updates nothing and does not insert one.
      __updateAdapterOfSpectrumData.handleMultiple(spectrumData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The shared statement is acquired before the transaction and released in the finally block
  // after endTransaction, so it goes back to its holder even when the delete throws.
  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of removed rows, which this method discards.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  // Reads every row in whatever order SQLite yields, since the query has no ORDER BY, and returns
  // an empty list rather than null for an empty table.
  @Override
  public List<SpectrumData> getAllMeasurments() {
    final String _sql = "SELECT * FROM measurements";
    // The query object comes from a pool with zero bind arguments and must be released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once before the loop; OrThrow makes a missing column fail at
      // once instead of reading from a wrong position.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCorrectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "corrected_values");
      final int _cursorIndexOfScopeValues = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_values");
      final int _cursorIndexOfOriginalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "original_values");
      final int _cursorIndexOfValuesInUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "values_in_units");
      final int _cursorIndexOfWaveLengths = CursorUtil.getColumnIndexOrThrow(_cursor, "wavelengths");
      final int _cursorIndexOfMeasurementDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIntegrationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "integration_time");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCct = CursorUtil.getColumnIndexOrThrow(_cursor, "cct");
      final int _cursorIndexOfXyCie = CursorUtil.getColumnIndexOrThrow(_cursor, "xy_cie");
      // Presized by the row count so the list does not grow while filling.
      final List<SpectrumData> _result = new ArrayList<SpectrumData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SpectrumData _item;
        _item = new SpectrumData();
        // The Android cursor returns 0 from getLong when ID is NULL.
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        // getString yields null for a NULL column, and that null is passed straight to the
        // converter.
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCorrectedValues);
        _item.setCorrectedValues(__dbTypeConverters.toFloatList(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScopeValues);
        _item.setScopeValues(__dbTypeConverters.toFloatList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginalValues);
        _item.setOriginalValues(__dbTypeConverters.toFloatList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfValuesInUnits);
        _item.setValuesInUnits(__dbTypeConverters.toFloatList(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWaveLengths);
        _item.setWaveLengths(__dbTypeConverters.toFloatList(_tmp_4));
        final Date _tmp_5;
        final String _tmp_6;
        // The stored date text is read first and then parsed by the static converter.
        _tmp_6 = _cursor.getString(_cursorIndexOfMeasurementDate);
        _tmp_5 = DbTypeConverters.fromTimestamp(_tmp_6);
        _item.setMeasurementDate(_tmp_5);
        // Bound with bindLong but read with getInt, so an integration time must fit in an int to
        // come back unchanged.
        _item.setIntegrationTime(_cursor.getInt(_cursorIndexOfIntegrationTime));
        _item.setTemperature(_cursor.getFloat(_cursorIndexOfTemperature));
        _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        _item.cct = _cursor.getFloat(_cursorIndexOfCct);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfXyCie);
        _item.xy_cie = __dbTypeConverters.toFloatList(_tmp_7);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, also when a conversion throws
      // midway.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same query and fills the same fields as getAllMeasurments, including every value
  // list, so callers get full objects from this method too.
  @Override
  public List<SpectrumData> getAllMeasurmentsWithoutValues() {
    final String _sql = "SELECT * FROM measurements";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCorrectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "corrected_values");
      final int _cursorIndexOfScopeValues = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_values");
      final int _cursorIndexOfOriginalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "original_values");
      final int _cursorIndexOfValuesInUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "values_in_units");
      final int _cursorIndexOfWaveLengths = CursorUtil.getColumnIndexOrThrow(_cursor, "wavelengths");
      final int _cursorIndexOfMeasurementDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIntegrationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "integration_time");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCct = CursorUtil.getColumnIndexOrThrow(_cursor, "cct");
      final int _cursorIndexOfXyCie = CursorUtil.getColumnIndexOrThrow(_cursor, "xy_cie");
      // As above, the list is presized and empty on an empty table.
      final List<SpectrumData> _result = new ArrayList<SpectrumData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SpectrumData _item;
        _item = new SpectrumData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCorrectedValues);
        _item.setCorrectedValues(__dbTypeConverters.toFloatList(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScopeValues);
        _item.setScopeValues(__dbTypeConverters.toFloatList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginalValues);
        _item.setOriginalValues(__dbTypeConverters.toFloatList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfValuesInUnits);
        _item.setValuesInUnits(__dbTypeConverters.toFloatList(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWaveLengths);
        _item.setWaveLengths(__dbTypeConverters.toFloatList(_tmp_4));
        final Date _tmp_5;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfMeasurementDate);
        _tmp_5 = DbTypeConverters.fromTimestamp(_tmp_6);
        _item.setMeasurementDate(_tmp_5);
        _item.setIntegrationTime(_cursor.getInt(_cursorIndexOfIntegrationTime));
        _item.setTemperature(_cursor.getFloat(_cursorIndexOfTemperature));
        _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        _item.cct = _cursor.getFloat(_cursorIndexOfCct);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfXyCie);
        // xy_cie is decoded with the same list converter as the spectral columns.
        _item.xy_cie = __dbTypeConverters.toFloatList(_tmp_7);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LIKE treats name as a pattern, so % and _ in it act as wildcards, and under SQLite's default
  // ASCII letters match regardless of case: "red" finds a row named "Red". Only the first row is
  // used, and with no ORDER BY which of several matches comes first is not fixed.
  @Override
  public SpectrumData getMeasurement(final String name) {
    final String _sql = "SELECT * FROM measurements WHERE name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and LIKE NULL matches no row, so the method then returns null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCorrectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "corrected_values");
      final int _cursorIndexOfScopeValues = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_values");
      final int _cursorIndexOfOriginalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "original_values");
      final int _cursorIndexOfValuesInUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "values_in_units");
      final int _cursorIndexOfWaveLengths = CursorUtil.getColumnIndexOrThrow(_cursor, "wavelengths");
      final int _cursorIndexOfMeasurementDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIntegrationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "integration_time");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCct = CursorUtil.getColumnIndexOrThrow(_cursor, "cct");
      final int _cursorIndexOfXyCie = CursorUtil.getColumnIndexOrThrow(_cursor, "xy_cie");
      final SpectrumData _result;
      // moveToFirst returns false when nothing matched; the result is then null rather than an
      // empty object.
      if (_cursor.moveToFirst()) {
        _result = new SpectrumData();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCorrectedValues);
        _result.setCorrectedValues(__dbTypeConverters.toFloatList(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScopeValues);
        _result.setScopeValues(__dbTypeConverters.toFloatList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginalValues);
        _result.setOriginalValues(__dbTypeConverters.toFloatList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfValuesInUnits);
        _result.setValuesInUnits(__dbTypeConverters.toFloatList(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWaveLengths);
        _result.setWaveLengths(__dbTypeConverters.toFloatList(_tmp_4));
        final Date _tmp_5;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfMeasurementDate);
        _tmp_5 = DbTypeConverters.fromTimestamp(_tmp_6);
        _result.setMeasurementDate(_tmp_5);
        _result.setIntegrationTime(_cursor.getInt(_cursorIndexOfIntegrationTime));
        _result.setTemperature(_cursor.getFloat(_cursorIndexOfTemperature));
        _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        _result.cct = _cursor.getFloat(_cursorIndexOfCct);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfXyCie);
        _result.xy_cie = __dbTypeConverters.toFloatList(_tmp_7);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released even when mapping the row throws.
      _statement.release();
    }
  }

  // SQLite column names are case-insensitive, so id here refers to the ID column; only the first
  // matching row is read.
  @Override
  public SpectrumData getMeasurement(final long id) {
    final String _sql = "SELECT * FROM measurements WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A primitive long has no null case; an id with no row yields null from the else branch.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCorrectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "corrected_values");
      final int _cursorIndexOfScopeValues = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_values");
      final int _cursorIndexOfOriginalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "original_values");
      final int _cursorIndexOfValuesInUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "values_in_units");
      final int _cursorIndexOfWaveLengths = CursorUtil.getColumnIndexOrThrow(_cursor, "wavelengths");
      final int _cursorIndexOfMeasurementDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIntegrationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "integration_time");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCct = CursorUtil.getColumnIndexOrThrow(_cursor, "cct");
      final int _cursorIndexOfXyCie = CursorUtil.getColumnIndexOrThrow(_cursor, "xy_cie");
      final SpectrumData _result;
      // Any further rows are ignored; only the cursor's first row is mapped.
      if (_cursor.moveToFirst()) {
        _result = new SpectrumData();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCorrectedValues);
        _result.setCorrectedValues(__dbTypeConverters.toFloatList(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScopeValues);
        _result.setScopeValues(__dbTypeConverters.toFloatList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginalValues);
        _result.setOriginalValues(__dbTypeConverters.toFloatList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfValuesInUnits);
        _result.setValuesInUnits(__dbTypeConverters.toFloatList(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWaveLengths);
        _result.setWaveLengths(__dbTypeConverters.toFloatList(_tmp_4));
        final Date _tmp_5;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfMeasurementDate);
        _tmp_5 = DbTypeConverters.fromTimestamp(_tmp_6);
        _result.setMeasurementDate(_tmp_5);
        _result.setIntegrationTime(_cursor.getInt(_cursorIndexOfIntegrationTime));
        _result.setTemperature(_cursor.getFloat(_cursorIndexOfTemperature));
        _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        _result.cct = _cursor.getFloat(_cursorIndexOfCct);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfXyCie);
        _result.xy_cie = __dbTypeConverters.toFloatList(_tmp_7);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Picks the row with the largest ID, which is the newest only while ids grow with each insert;
  // an empty table gives null.
  @Override
  public SpectrumData getLastMeasurement() {
    // LIMIT 1 keeps the cursor to one row, and SQLite accepts the trailing semicolon as the end of
    // the single statement.
    final String _sql = "SELECT * FROM measurements ORDER BY ID DESC LIMIT 1;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCorrectedValues = CursorUtil.getColumnIndexOrThrow(_cursor, "corrected_values");
      final int _cursorIndexOfScopeValues = CursorUtil.getColumnIndexOrThrow(_cursor, "scope_values");
      final int _cursorIndexOfOriginalValues = CursorUtil.getColumnIndexOrThrow(_cursor, "original_values");
      final int _cursorIndexOfValuesInUnits = CursorUtil.getColumnIndexOrThrow(_cursor, "values_in_units");
      final int _cursorIndexOfWaveLengths = CursorUtil.getColumnIndexOrThrow(_cursor, "wavelengths");
      final int _cursorIndexOfMeasurementDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIntegrationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "integration_time");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCct = CursorUtil.getColumnIndexOrThrow(_cursor, "cct");
      final int _cursorIndexOfXyCie = CursorUtil.getColumnIndexOrThrow(_cursor, "xy_cie");
      final SpectrumData _result;
      // With LIMIT 1 the cursor holds at most one row, so moveToFirst alone decides between a
      // mapped object and null.
      if (_cursor.moveToFirst()) {
        _result = new SpectrumData();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCorrectedValues);
        _result.setCorrectedValues(__dbTypeConverters.toFloatList(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfScopeValues);
        _result.setScopeValues(__dbTypeConverters.toFloatList(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOriginalValues);
        _result.setOriginalValues(__dbTypeConverters.toFloatList(_tmp_2));
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfValuesInUnits);
        _result.setValuesInUnits(__dbTypeConverters.toFloatList(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfWaveLengths);
        _result.setWaveLengths(__dbTypeConverters.toFloatList(_tmp_4));
        final Date _tmp_5;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfMeasurementDate);
        _tmp_5 = DbTypeConverters.fromTimestamp(_tmp_6);
        _result.setMeasurementDate(_tmp_5);
        _result.setIntegrationTime(_cursor.getInt(_cursorIndexOfIntegrationTime));
        _result.setTemperature(_cursor.getFloat(_cursorIndexOfTemperature));
        _result.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
        _result.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
        _result.cct = _cursor.getFloat(_cursorIndexOfCct);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfXyCie);
        _result.xy_cie = __dbTypeConverters.toFloatList(_tmp_7);
      } else {
        _result = null;
      }
      // The returned object holds only copied values, so it stays usable after the finally block
      // closes the cursor.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
