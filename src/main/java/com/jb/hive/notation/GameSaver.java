/*
 * Saves the current move notation under a name the user confirms. The public saveGameInDb shows a
 * name dialog prefilled with the remembered name or a timestamped suggestion. Confirming remembers
 * the typed name and calls the private overload, which opens the database and asks before
 * overwriting a game of that name. The third overload then writes the row. The remembered name is
 * static, so every save shares it until resetCurrentGameName clears it.
 */
package com.jb.hive.notation;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.room.Room;

import com.jb.hive.ai.Computer;
import com.jb.hive.android.ParentPlayActivity;
import com.jb.hiveandroid.R;

import java.text.DateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class GameSaver {

  /**
   * Name last confirmed in the name dialog; null means no name yet, so the next suggestion is
   * built from the date.
   */
  private static String currentGameName = null;
  static String setCurrentGameName(String currentGameName) {

    GameSaver.currentGameName = currentGameName;
    return GameSaver.currentGameName;
  }

  @NotNull
  private static String computeSuggestedName(String baseName) {
    if (currentGameName != null) {
      return currentGameName;
    } else {
      // With baseName hive the suggestion is hive_ followed by the locale's default date-time
      // text; a null baseName leaves only the date-time.
      return (baseName != null ? baseName + "_" : "") + DateFormat.getDateTimeInstance().format(new Date());
    }
  }

  public static void resetCurrentGameName(){
    currentGameName = null;
  }
  /**
   * context reaches the database and string resources, while asContext builds the dialog and its
   * text field.
   */
  public static void saveGameInDb(final ParentPlayActivity activity, final Context context, final Context asContext, final String notation, final String baseName) {
    AlertDialog.Builder alert = new AlertDialog.Builder(asContext);

    alert.setTitle(R.string.game_name);

    final EditText editText = new EditText(asContext);
    editText.setInputType(InputType.TYPE_CLASS_TEXT);
    final String initialText = computeSuggestedName(baseName);
    editText.setText(initialText, TextView.BufferType.EDITABLE);
    editText.setSelectAllOnFocus(true);
    alert.setView(editText);

    alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // The name is remembered before the existence check, so it becomes the next suggestion
        // even if the user declines to overwrite.
        setCurrentGameName(editText.getText().toString());
        saveGameInDb(activity, context, currentGameName, notation);
      }
    });

    alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int whichButton) {
        // canceled.
      }
    });


    Dialog dialog = alert.create();
    // The keyboard is forced open so that the prefilled, fully selected name can be typed over at
    // once.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    dialog.show();
  }

  @SuppressLint("StringFormatInvalid")
  private static void saveGameInDb(final ParentPlayActivity activity, Context context, final String gameName, final String notation) {
    // A new Room instance per save, closed once the game is saved or the overwrite prompt is
    // closed. Main-thread queries are allowed because both the lookup and the insert run in click
    // handlers.
    final AppDatabase database = Room.databaseBuilder(context,
        AppDatabase.class, "game").addMigrations(AppDatabase.MIGRATION_1_2).allowMainThreadQueries().build();


    String askOverwrite = context.getResources().getString(R.string.overwrite_game, gameName);
    if(database.gameDao().get(gameName) != null){
      new AlertDialog.Builder(activity)
          .setMessage(askOverwrite)
          .setIcon(android.R.drawable.ic_dialog_alert)
          .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              saveGameInDb(gameName, notation, database);
            }
          })
          .setNegativeButton(android.R.string.no, null)
          .setOnDismissListener(dialog -> database.close())
          .show();
    }else {
      saveGameInDb(gameName, notation, database);
      database.close();
    }

  }

  private static void saveGameInDb(String gameName, String notation, AppDatabase database) {
    Game game = new Game();
    game.setName(gameName);
    game.setNotation(notation);
    // The color column stays NULL when the computer has no color; the insert replaces any row with
    // the same name.
    if(Computer.getColor()!= null){
      game.setComputerColor(Computer.getColor().toString());
    }
    database.gameDao().insert(game);
  }
}
