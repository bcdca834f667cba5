/*
 * Implements GameDao over a RoomDatabase with prepared SQL. Writes go through two adapters built
 * once in the constructor: one binds all four columns for INSERT OR REPLACE and one binds only the
 * name for DELETE. Each write runs in its own transaction. Reads acquire a pooled query and map
 * each cursor row into a new Game. They close the cursor and release the query in finally.
 */
package com.jb.hive.notation;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class GameDao_Impl implements GameDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfGame;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGame;

  public GameDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 4 follow the column order name, notation, level, color, and null fields
    // are bound as SQL NULL. OR REPLACE means that inserting a game whose name already exists
    // overwrites that row instead of failing.
    this.__insertionAdapterOfGame = new EntityInsertionAdapter<Game>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Game`(`name`,`notation`,`level`,`color`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Game value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getNotation() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNotation());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLevel());
        }
        if (value.getComputerColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getComputerColor());
        }
      }
    };
    // Deletion matches on name alone, the primary key, so the other fields of the passed Game make
    // no difference.
    this.__deletionAdapterOfGame = new EntityDeletionOrUpdateAdapter<Game>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Game` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Game value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
      }
    };
  }

  @Override
  public void insert(Game game) {
    // If insert throws before setTransactionSuccessful, endTransaction in finally rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGame.insert(game);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Game game) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfGame.handle(game);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Game> getAll() {
    final String _sql = "SELECT * FROM game";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indices are resolved once before the loop, and getColumnIndexOrThrow fails if the
      // result lacks a column.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotation = _cursor.getColumnIndexOrThrow("notation");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfComputerColor = _cursor.getColumnIndexOrThrow("color");
      // The list is presized to the row count, and an empty table yields an empty list rather than
      // null.
      final List<Game> _result = new ArrayList<Game>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Game _item;
        _item = new Game();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpNotation;
        _tmpNotation = _cursor.getString(_cursorIndexOfNotation);
        _item.setNotation(_tmpNotation);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        _item.setLevel(_tmpLevel);
        final String _tmpComputerColor;
        _tmpComputerColor = _cursor.getString(_cursorIndexOfComputerColor);
        _item.setComputerColor(_tmpComputerColor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the RoomSQLiteQuery to Room's shared pool, so it must not be touched
      // after this.
      _statement.release();
    }
  }

  @Override
  public Game get(String gameName) {
    final String _sql = "SELECT * FROM game where name=?";
    // There is one bind argument. A null name binds NULL, and since name = NULL is never true in
    // SQL, that lookup finds nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gameName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gameName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfNotation = _cursor.getColumnIndexOrThrow("notation");
      final int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
      final int _cursorIndexOfComputerColor = _cursor.getColumnIndexOrThrow("color");
      final Game _result;
      // name is the primary key, so at most one row matches. With no row the result is null, which
      // GameSaver uses to decide whether to ask before overwriting.
      if(_cursor.moveToFirst()) {
        _result = new Game();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpNotation;
        _tmpNotation = _cursor.getString(_cursorIndexOfNotation);
        _result.setNotation(_tmpNotation);
        final String _tmpLevel;
        _tmpLevel = _cursor.getString(_cursorIndexOfLevel);
        _result.setLevel(_tmpLevel);
        final String _tmpComputerColor;
        _tmpComputerColor = _cursor.getString(_cursorIndexOfComputerColor);
        _result.setComputerColor(_tmpComputerColor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
