/*
 * Room database implementation for the single Game table at schema version 2. createOpenHelper
 * hands a delegate to the platform open helper. The delegate creates the tables on first open and
 * checks the Game schema after a migration. On each open it stores the database and starts the
 * invalidation tracker before user callbacks run. gameDao lazily builds one GameDao_Impl that
 * shares this database.
 */
package com.jb.hive.notation;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("deprecation")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that the unlocked null check in gameDao sees a DAO fully built by another thread.
   */
  private volatile GameDao _gameDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries version 2, and the two hash strings passed after it are what
    // RoomOpenHelper checks against the identity row written in createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // name is the only key column and is NOT NULL; the other three text columns accept NULL,
        // matching the nullable Game fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Game` (`name` TEXT NOT NULL, `notation` TEXT, `level` TEXT, `color` TEXT, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"929e96a31e37898845a033e08f3cd434\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Game`");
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
        // The database is stored before the tracker is initialised and before callbacks run, so
        // both can use it.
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
        // Expected shape: name is TEXT, not null, at key position 1; the others are nullable with
        // position 0, meaning outside the key; no foreign keys or indices, so an extra index also
        // fails the check.
        final HashMap<String, TableInfo.Column> _columnsGame = new HashMap<String, TableInfo.Column>(4);
        _columnsGame.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsGame.put("notation", new TableInfo.Column("notation", "TEXT", false, 0));
        _columnsGame.put("level", new TableInfo.Column("level", "TEXT", false, 0));
        _columnsGame.put("color", new TableInfo.Column("color", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGame = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGame = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGame = new TableInfo("Game", _columnsGame, _foreignKeysGame, _indicesGame);
        final TableInfo _existingGame = TableInfo.read(_db, "Game");
        if (! _infoGame.equals(_existingGame)) {
          throw new IllegalStateException("Migration didn't properly handle Game(com.jb.hive.notation.Game).\n"
                  + " Expected:\n" + _infoGame + "\n"
                  + " Found:\n" + _existingGame);
        }
      }
    }, "929e96a31e37898845a033e08f3cd434", "0eb24e507709e4ade6ed81d530d0c294");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Game");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Game`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoint and VACUUM run after endTransaction because SQLite cannot VACUUM inside a
      // transaction; the inTransaction check skips it while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GameDao gameDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each creating one.
    if (_gameDao != null) {
      return _gameDao;
    } else {
      synchronized(this) {
        if(_gameDao == null) {
          _gameDao = new GameDao_Impl(this);
        }
        return _gameDao;
      }
    }
  }
}
