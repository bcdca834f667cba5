/*
 * Room entity for a saved game, keyed by its name, holding the move notation, a level and the
 * computer's color as nullable strings.
 */
package com.jb.hive.notation;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Game {

  /**
   * Counts newline characters, one per serialized coup, so a notation of two newline-terminated
   * lines gives 2; returns 0 when notation is null or below API 24, where String.chars is
   * unavailable.
   */
  public long countNumberOfMoves() {
    return Build.VERSION.SDK_INT >= 24 && getNotation() != null ? getNotation().chars().filter(i -> i == '\n').count() : 0;
  }

  public String getComputerColor() {
    return computerColor;
  }

  public String getLevel() {
    return level;
  }

  @NonNull
  public String getName() {
    return name;
  }

  public String getNotation() {
    return notation;
  }

  public void setComputerColor(String color) {
    this.computerColor = color;
  }

  public void setLevel(String level) {
    this.level = level;
  }

  public void setName(@NonNull String name) {
    this.name = name;
  }

  public void setNotation(String notation) {
    this.notation = notation;
  }

  @NonNull
  @PrimaryKey
  private String name;
  @ColumnInfo(name="notation")
  private String notation;
  @ColumnInfo(name="level")
  private String level;
  @ColumnInfo(name="color")
  private String computerColor;
}
