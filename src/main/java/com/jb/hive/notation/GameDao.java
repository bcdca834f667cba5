/*
 * Room data-access interface for saved games: list all, find one by name, insert replacing any row
 * with the same name, and delete by primary key.
 */
package com.jb.hive.notation;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface GameDao {
  @Query("SELECT * FROM game")
  List<Game> getAll();

  @Query("SELECT * FROM game where name=:gameName")
  Game get(String gameName);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  void insert(Game game);

  @Delete
  void delete(Game game);
}
