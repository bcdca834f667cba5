package com.jb.hive.notation;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Room database "game" holding the saved games. Room builds AppDatabase_Impl from this class.
 */
@Database(entities = {Game.class}, version = 2)
public abstract class AppDatabase extends RoomDatabase {

  /**
   * Version 2 added the computer color of the saved game; rows saved before have none.
   */
  public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
    @Override
    public void migrate(SupportSQLiteDatabase database) {
      database.execSQL("ALTER TABLE `Game` ADD COLUMN `color` TEXT");
    }
  };

  public abstract GameDao gameDao();
}
