/*
 * Screen shown while the player sits on a table that has not started. setupViews checks the table
 * passed in, and cancel leaves the table and returns to lobby preparation. handleBeforePlay loads
 * the game once a message reports the game start.
 */
package com.jb.hive.bga;

import android.content.Intent;
import android.view.View;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hiveandroid.R;

public class WaitForOpponentConfirmationActivity extends SecondaryActivity  {

	private BgaTable bgaTable; 

	@Override
	protected void configureLayout() {
		layoutId = R.layout.activity_wait_for_opponent_confimation;       		  
		parentId = R.id.wait_for_opponent_confirmation_parent;
	}

	@Override
	protected void setupViews() {
		// The TABLE_OBJECT extra must be present; without it, the isLoginPlayerInGame call throws
		// NullPointerException.
		bgaTable = (BgaTable) getIntent().getSerializableExtra(LoadBgaGameActivity.TABLE_OBJECT);
		if(!bgaTable.isLoginPlayerInGame()){
			throw new IllegalArgumentException("Android player should be on table!");
		}
		if(bgaTable.isStarted()){
			throw new IllegalArgumentException("Should not be started!");
		}
		
	}	

	
	   public void cancel(View view){
		// The quit request runs asynchronously, and the lobby is prepared again without waiting
		// for its result.
		new AsyncHttpGet(this).execute(JsonConstants.QUIT_TABLE_URL+bgaTable.getId()); 
		
		Intent intent = new Intent(this, PrepareLobbyActivity.class);
		startActivity(intent);
		finish();	
		
	}

	private void handleBeforePlay(TableInfoChangeMessage tableInfoChangeMessage) {
		// The reload reason is compared case-insensitively; any other reason leaves the screen as
		// it is.
		if(JsonConstants.GAME_START.equalsIgnoreCase(tableInfoChangeMessage.getReloadReason())){
			// The game server from the message is copied onto the table before the table is passed
			// to the loading screen.
			bgaTable.setGameServer(tableInfoChangeMessage.getGameServer());	
			startLoadBgaGameActivity(bgaTable);
		}
	}
	

	private void startLoadBgaGameActivity(BgaTable bgaTable) {
		Intent intent = new Intent(this, LoadBgaGameActivity.class);
		intent.putExtra(LoadBgaGameActivity.TABLE_OBJECT, bgaTable);
		startActivity(intent);
		finish();	
	}	


}
