/*
 * Supplies the concrete database behind AppDataBase. It creates the five dictionary tables at
 * schema version 1, checks their shape when a migration runs, names the tables for change
 * tracking, empties them on request, and hands out one shared AddressModelDao. createOpenHelper
 * wires a RoomOpenHelper delegate into the configured SQLite helper factory. The delegate's onOpen
 * stores the opened database and starts invalidation tracking before user callbacks run.
 */
package com.tordarix.guanggai.ui.activity;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Declared volatile so that a DAO assigned under the lock in addressModelDao is seen fully built
   * by threads that read it without locking.
   */
  private volatile AddressModelDao _addressModelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The first of the two strings after the delegate
    // matches the value that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All five tables share one layout: a non-null INTEGER id as primary key plus nullable
        // TEXT code, name and parentId. IF NOT EXISTS makes each statement a no-op when the table
        // already exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `address_dict` (`id` INTEGER NOT NULL, `code` TEXT, `name` TEXT, `parentId` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `province_dict` (`id` INTEGER NOT NULL, `code` TEXT, `name` TEXT, `parentId` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `city_dict` (`id` INTEGER NOT NULL, `code` TEXT, `name` TEXT, `parentId` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `county_dict` (`id` INTEGER NOT NULL, `code` TEXT, `name` TEXT, `parentId` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `street_dict` (`id` INTEGER NOT NULL, `code` TEXT, `name` TEXT, `parentId` TEXT, PRIMARY KEY(`id`))");
        // INSERT OR REPLACE keeps a single row at this fixed id instead of adding a second one
        // when the statement runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"017bb6f87707427a9776887ad94ba724\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the five dictionary tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `address_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `province_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `city_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `county_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `street_dict`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; otherwise each registered callback
        // is notified in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker starts and before any callback runs, so
        // all of them see the opened database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of address_dict and compares it with the live table from
        // TableInfo.read. Any difference in a column's type, nullability or primary-key position
        // throws IllegalStateException with both shapes in the message.
        final HashMap<String, TableInfo.Column> _columnsAddressDict = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, SQL type, not-null flag and primary-key position. id is the
        // first and only key column, so it gets 1; the other columns are nullable and outside the
        // key, so they get 0.
        _columnsAddressDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsAddressDict.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsAddressDict.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsAddressDict.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        // Empty sets mean the table is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddressDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddressDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddressDict = new TableInfo("address_dict", _columnsAddressDict, _foreignKeysAddressDict, _indicesAddressDict);
        final TableInfo _existingAddressDict = TableInfo.read(_db, "address_dict");
        if (! _infoAddressDict.equals(_existingAddressDict)) {
          throw new IllegalStateException("Migration didn't properly handle address_dict(com.tordarix.guanggai.ui.activity.AddressModel).\n"
                  + " Expected:\n" + _infoAddressDict + "\n"
                  + " Found:\n" + _existingAddressDict);
        }
        // Same check for province_dict, whose columns mirror address_dict exactly.
        final HashMap<String, TableInfo.Column> _columnsProvinceDict = new HashMap<String, TableInfo.Column>(4);
        _columnsProvinceDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsProvinceDict.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsProvinceDict.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsProvinceDict.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProvinceDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProvinceDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProvinceDict = new TableInfo("province_dict", _columnsProvinceDict, _foreignKeysProvinceDict, _indicesProvinceDict);
        final TableInfo _existingProvinceDict = TableInfo.read(_db, "province_dict");
        if (! _infoProvinceDict.equals(_existingProvinceDict)) {
          throw new IllegalStateException("Migration didn't properly handle province_dict(com.tordarix.guanggai.ui.activity.selectaddress.bean.Province).\n"
                  + " Expected:\n" + _infoProvinceDict + "\n"
                  + " Found:\n" + _existingProvinceDict);
        }
        // Same check for city_dict.
        final HashMap<String, TableInfo.Column> _columnsCityDict = new HashMap<String, TableInfo.Column>(4);
        _columnsCityDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCityDict.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsCityDict.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCityDict.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCityDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCityDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCityDict = new TableInfo("city_dict", _columnsCityDict, _foreignKeysCityDict, _indicesCityDict);
        final TableInfo _existingCityDict = TableInfo.read(_db, "city_dict");
        if (! _infoCityDict.equals(_existingCityDict)) {
          throw new IllegalStateException("Migration didn't properly handle city_dict(com.tordarix.guanggai.ui.activity.selectaddress.bean.City).\n"
                  + " Expected:\n" + _infoCityDict + "\n"
                  + " Found:\n" + _existingCityDict);
        }
        // Same check for county_dict.
        final HashMap<String, TableInfo.Column> _columnsCountyDict = new HashMap<String, TableInfo.Column>(4);
        _columnsCountyDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCountyDict.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsCountyDict.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsCountyDict.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountyDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountyDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountyDict = new TableInfo("county_dict", _columnsCountyDict, _foreignKeysCountyDict, _indicesCountyDict);
        final TableInfo _existingCountyDict = TableInfo.read(_db, "county_dict");
        if (! _infoCountyDict.equals(_existingCountyDict)) {
          throw new IllegalStateException("Migration didn't properly handle county_dict(com.tordarix.guanggai.ui.activity.selectaddress.bean.County).\n"
                  + " Expected:\n" + _infoCountyDict + "\n"
                  + " Found:\n" + _existingCountyDict);
        }
        // Same check for street_dict, the last of the five; passing it ends validation.
        final HashMap<String, TableInfo.Column> _columnsStreetDict = new HashMap<String, TableInfo.Column>(4);
        _columnsStreetDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStreetDict.put("code", new TableInfo.Column("code", "TEXT", false, 0));
        _columnsStreetDict.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsStreetDict.put("parentId", new TableInfo.Column("parentId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStreetDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStreetDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStreetDict = new TableInfo("street_dict", _columnsStreetDict, _foreignKeysStreetDict, _indicesStreetDict);
        final TableInfo _existingStreetDict = TableInfo.read(_db, "street_dict");
        if (! _infoStreetDict.equals(_existingStreetDict)) {
          throw new IllegalStateException("Migration didn't properly handle street_dict(com.tordarix.guanggai.ui.activity.selectaddress.bean.Street).\n"
                  + " Expected:\n" + _infoStreetDict + "\n"
                  + " Found:\n" + _existingStreetDict);
        }
      }
    }, "017bb6f87707427a9776887ad94ba724", "b3006081ecebda436b1b28b011b00ef5");
    // The helper is opened under configuration.name with the RoomOpenHelper as its callback, so
    // table creation, opening and migration checks all go through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // configuration.sqliteOpenHelperFactory decides which SQLite helper is used; the helper is
    // returned as built.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these five tables are watched for changes; room_master_table is not listed.
    return new InvalidationTracker(this, "address_dict","province_dict","city_dict","county_dict","street_dict");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database allows main-thread queries, because the
    // deletes and the VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction, so either every table is emptied or, if one fails,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `address_dict`");
      _db.execSQL("DELETE FROM `province_dict`");
      _db.execSQL("DELETE FROM `city_dict`");
      _db.execSQL("DELETE FROM `county_dict`");
      _db.execSQL("DELETE FROM `street_dict`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged changes into the main file.
      // The returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this database.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AddressModelDao addressModelDao() {
    // Fast path without locking once the DAO exists. The second null check under the lock stops
    // two racing threads from each building an instance.
    if (_addressModelDao != null) {
      return _addressModelDao;
    } else {
      synchronized(this) {
        if(_addressModelDao == null) {
          _addressModelDao = new AddressModelDao_Impl(this);
        }
        return _addressModelDao;
      }
    }
  }
}
