/*
 * Implements AddressModelDao over a RoomDatabase with explicit SQL for each table. The constructor
 * builds one insertion adapter per table plus a deletion adapter for address_dict. Each write
 * method wraps its adapter call in a transaction. Each find method binds parentId into a pooled
 * query, maps cursor rows into beans, and then closes the cursor and releases the query in a
 * finally block. The database handle and the adapters are the only state; they are fixed at
 * construction and shared by every call.
 */
package com.tordarix.guanggai.ui.activity;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tordarix.guanggai.ui.activity.selectaddress.bean.City;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.County;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Province;
import com.tordarix.guanggai.ui.activity.selectaddress.bean.Street;

import java.util.ArrayList;
import java.util.List;

public final class AddressModelDao_Impl implements AddressModelDao {
  /**
   * Database that every adapter and query runs against, supplied once to the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement and binder for address_dict; the other four insertion adapters repeat this
   * four-column layout against their own tables.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAddressModel;

  private final EntityInsertionAdapter __insertionAdapterOfProvince;

  private final EntityInsertionAdapter __insertionAdapterOfCity;

  private final EntityInsertionAdapter __insertionAdapterOfCounty;

  private final EntityInsertionAdapter __insertionAdapterOfStreet;

  /**
   * Deletes from address_dict by primary key alone; no other field of the passed model is bound.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAddressModel;

  public AddressModelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds in the order of the INSERT column list: slot 1 id, 2 code, 3 name, 4 parentId.
    this.__insertionAdapterOfAddressModel = new EntityInsertionAdapter<AddressModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `address_dict`(`id`,`code`,`name`,`parentId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressModel value) {
        stmt.bindLong(1, value.id);
        // A null string goes through bindNull because Android's bindString rejects a null value,
        // so a null code is stored as SQL NULL.
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        // parentId is a String here and is stored as TEXT, while the find methods bind their
        // parentId as a long; findAddressModels shows how the two compare.
        if (value.parentId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.parentId);
        }
      }
    };
    // Same binding as the address_dict adapter, aimed at province_dict; a Province whose id is
    // already stored is skipped by OR IGNORE.
    this.__insertionAdapterOfProvince = new EntityInsertionAdapter<Province>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `province_dict`(`id`,`code`,`name`,`parentId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Province value) {
        stmt.bindLong(1, value.id);
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.parentId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.parentId);
        }
      }
    };
    // City rows go into city_dict with the same column order and null handling.
    this.__insertionAdapterOfCity = new EntityInsertionAdapter<City>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `city_dict`(`id`,`code`,`name`,`parentId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, City value) {
        stmt.bindLong(1, value.id);
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.parentId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.parentId);
        }
      }
    };
    // County rows use the identical four-slot binding against county_dict.
    this.__insertionAdapterOfCounty = new EntityInsertionAdapter<County>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `county_dict`(`id`,`code`,`name`,`parentId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, County value) {
        stmt.bindLong(1, value.id);
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.parentId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.parentId);
        }
      }
    };
    // Street rows use the identical four-slot binding against street_dict.
    this.__insertionAdapterOfStreet = new EntityInsertionAdapter<Street>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `street_dict`(`id`,`code`,`name`,`parentId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Street value) {
        stmt.bindLong(1, value.id);
        if (value.code == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.code);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.parentId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.parentId);
        }
      }
    };
    // Only id is bound, so a delete removes whichever row has that id even if code, name or
    // parentId differ. An id with no row deletes nothing and raises no error.
    this.__deletionAdapterOfAddressModel = new EntityDeletionOrUpdateAdapter<AddressModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `address_dict` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AddressModel value) {
        stmt.bindLong(1, value.id);
      }
    };
  }

  @Override
  public void insertAll(final AddressModel... addressModels) {
    // The whole array is inserted in one transaction. If any row's insert throws, endTransaction
    // runs without setTransactionSuccessful and every row from this call is rolled back. An empty
    // array just commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAddressModel.insert(addressModels);
      // Must come after the insert; reaching endTransaction without this mark rolls the
      // transaction back.
      __db.setTransactionSuccessful();
    } finally {
      // Sits in finally so the transaction is closed even when insert throws; otherwise it would
      // stay open on this thread.
      __db.endTransaction();
    }
  }

  @Override
  public void insertProvince(final Province... provinces) {
    // Same transactional batch as insertAll. Duplicate ids are skipped rather than reported, so
    // calling this twice with the same provinces leaves one copy of each.
    __db.beginTransaction();
    try {
      __insertionAdapterOfProvince.insert(provinces);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCity(final City... cities) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfCity.insert(cities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCounty(final County... counties) {
    __db.beginTransaction();
    try {
      // Counties are inserted atomically as well; an exception from any one of them undoes the
      // whole call.
      __insertionAdapterOfCounty.insert(counties);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertStreet(final Street... streets) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfStreet.insert(streets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AddressModel addressModel) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, and this void method discards it.
      __deletionAdapterOfAddressModel.handle(addressModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AddressModel> findAddressModels(long parentId) {
    final String _sql = "SELECT * FROM address_dict WHERE parentId  =?";
    // Acquires a pooled query with one argument slot. It must be released only after the cursor is
    // closed, which the finally block does in that order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long parentId is compared against a TEXT column. SQLite applies the column's text
    // affinity to the bound number, so 310000 matches a stored "310000" but not "0310000".
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks the column, so a
      // schema mismatch fails here before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      // The list is sized from the row count. With no matching rows the loop never runs, and an
      // empty list is returned rather than null.
      final List<AddressModel> _result = new ArrayList<AddressModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AddressModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpCode;
        // code, name and parentId may be NULL in the table, so each is checked with isNull first
        // and left null in the model.
        if (_cursor.isNull(_cursorIndexOfCode)) {
          _tmpCode = null;
        } else {
          _tmpCode = _cursor.getString(_cursorIndexOfCode);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpParentId;
        if (_cursor.isNull(_cursorIndexOfParentId)) {
          _tmpParentId = null;
        } else {
          _tmpParentId = _cursor.getString(_cursorIndexOfParentId);
        }
        // AddressModel is built through its four-argument constructor in id, code, name, parentId
        // order.
        _item = new AddressModel(_tmpId,_tmpCode,_tmpName,_tmpParentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes before the statement goes back to the pool, and both steps run even when
      // a column lookup or row read throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same query shape as findAddressModels, against province_dict.
   */
  @Override
  public List<Province> findProvinces(long parentId) {
    // Rows become Province objects through the no-argument constructor, with each public field
    // assigned straight from the cursor.
    final String _sql = "SELECT * FROM province_dict WHERE parentId  =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final List<Province> _result = new ArrayList<Province>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Province _item;
        _item = new Province();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.code = _cursor.getString(_cursorIndexOfCode);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<City> findCities(long parentId) {
    // Returns the city_dict rows whose parentId text equals the given number; for example, 310000
    // returns the cities stored under "310000". The SQL has no ORDER BY, so the list comes back in
    // whatever order SQLite returns.
    final String _sql = "SELECT * FROM city_dict WHERE parentId  =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final List<City> _result = new ArrayList<City>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final City _item;
        _item = new City();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.code = _cursor.getString(_cursorIndexOfCode);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<County> findCounties(long parentId) {
    // Counties under one parent follow the same bind, scan and mapping steps against county_dict.
    final String _sql = "SELECT * FROM county_dict WHERE parentId  =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final List<County> _result = new ArrayList<County>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final County _item;
        _item = new County();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.code = _cursor.getString(_cursorIndexOfCode);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Street> findStreets(long parentId) {
    // Streets under one parent are read from street_dict with the same parentId text comparison.
    final String _sql = "SELECT * FROM street_dict WHERE parentId  =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("parentId");
      final List<Street> _result = new ArrayList<Street>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Street _item;
        _item = new Street();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.code = _cursor.getString(_cursorIndexOfCode);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.parentId = _cursor.getString(_cursorIndexOfParentId);
        _result.add(_item);
      }
      // Returns an empty list when nothing matches; the cursor and the pooled query are freed in
      // finally either way.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
