/*
 * Loads everything the lobby needs before it opens. A background task fetches the ongoing tables
 * and marks async ones as on turn or over time, using the user's global infos. It sorts them into
 * matchmaking, on-turn and not-on-turn lists, then fetches open tables that are not already
 * ongoing and works out a world ranking. All of this goes as intent extras to the lobby or the
 * arena lobby. setupViews must run first: it redirects to login or a tournament, and stores the
 * table id from a notification URL. When the task finds that table, it stops early and the lobby
 * also gets it as the next table.
 */
package com.jb.hive.bga;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jb.hive.android.CrashReportUtils;
import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.android.StartActivity;
import com.jb.hive.android.settings.SettingsConstant;
import com.jb.hive.bga.arena.LobbyInArenaModeActivity;
import com.jb.hive.bga.arena.OrderArenaTablesHelper;
import com.jb.hive.bga.finishedtables.RecentlyFinishedBgaTableParser;
import com.jb.hive.bga.tournament.PrepareTournamentActivity;
import com.jb.hiveandroid.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class PrepareLobbyActivity  extends SecondaryActivity {		
		
	public static final String ON_TURN_INTENT_VALUE = "onTurnTables";
	public static final String NOT_ON_TURN_INTENT_VALUE = "notOnTurnTables";
	public static final String OPEN_INTENT_VALUE = "openTables";
	public static final String WORLD_RANKING_RESPONSE_INTENT_VALUE = "worldRankingResponse";
	
	public static final String MATCHMAKING_INTENT_VALUE = "matchMakingTables";
	public static final String WAITING_FOR_MY_APPROVAL_INTENT_VALUE = "waitingForMyApprovalTables";
	
	/**
	 * Table the notification asked for, found by the background task; it is sent as the next-table
	 * extra only when non-null.
	 */
	private BgaTable toBeJoinedTable;
	
	/**
	 * These lists are filled by the background task and read by onPostExecute once it has
	 * finished. Each goes into the lobby intent under its matching key.
	 */
	private final ArrayList<BgaTable> tablesForMatchMakingOngoing = new ArrayList<BgaTable>();
    private ArrayList<BgaTable> ongoingOnTurnTables = new ArrayList<BgaTable>();   
    private final ArrayList<BgaTable> ongoingNotOnTurnTables = new ArrayList<BgaTable>();
	private final ArrayList<BgaTable> openTables = new ArrayList<BgaTable>();
	/**
	 * Stays null when the task returns early because a table to join was found.
	 */
	private WorldRankingResponse worldRankingResponse;
	
	public class PrepareLobbyTask extends AsyncTask<Void, Void, Exception> {

		@Override
		protected Exception doInBackground(Void... params) {
			try {	
				List<BgaTable> ongoingTables = getOngoingTables();
				if(ongoingTables!=null){
					// The on-turn and over-time flags must be set before splitting, because
					// splitAndOrderOngoingTables sorts the tables by isOnTurn.
					GlobalUserInfos globalUserInfos = GlobalUserInfosParser.getInstance().getGlobalUserInfos(LoginActivity.getLoginResponse().getUser());
					addOnTurnForAsync(globalUserInfos.getAsyncOnturnTables(), ongoingTables);
					addOverTimeForAsync(globalUserInfos.getOverTimeTables(), ongoingTables);
					splitAndOrderOngoingTables(ongoingTables);	
				}
				// Runs even when ongoingTables is null; findTableFromId then gives null and the
				// finished-table request is tried.
				toBeJoinedTable = findToBeJoinedTable(toBeJoinedTableId, ongoingTables);
				// Returning here skips open tables and world ranking, so the lobby then gets an
				// empty open list and a null ranking.
				if (toBeJoinedTable != null) {
					return null;
				}
				
				List<BgaTable> openTables = getOpenTables();
				if(openTables!=null){
					// Drops open tables whose id matches an ongoing one; for example, open [5, 7]
					// with ongoing [7] leaves [5].
					openTables = filterOutOpenTablesAlreadyPresentInOngoingTables(openTables, ongoingTables);
					splitOpenTables(openTables);
				}
				
				computeWorldRankingResponse(ongoingTables, openTables);
		
				return null;
			} catch (IOException e) {
				return e;
			} catch (ParseException e) {	
				return e;
			} catch (IllegalArgumentException e) {	
				return e;
			} catch (CsrfException e) {	
				return e;
			}
		}


		/**
		 * Sets on turn only for async tables whose id is in the list; other tables keep the flag
		 * the parser gave them.
		 */
		private void addOnTurnForAsync(List<String> asyncOnturnTables,
				List<BgaTable> ongoingTables) {
			for (BgaTable table : ongoingTables ) {
				if(!table.isAsync()){
					continue;
				}
				if(asyncOnturnTables.contains(table.getId())){ // asyncOnturnTables contains tables ids
					table.setOnTurn(true);
				}
			}
		}
		
		private void addOverTimeForAsync(List<String> overTimeTables,
				List<BgaTable> ongoingTables) {
			for (BgaTable table : ongoingTables ) {
				if(!table.isAsync()){
					continue;
				}
				if(overTimeTables.contains(table.getId())){
					table.setOverTime(true);
				}
			}
		}

		@Override
		protected void onPostExecute(Exception result) {
			if (result == null) {				
				Intent intent; 
				// Arena mode is read from the preferences named after LobbyActivity, not from this
				// activity's own preferences that hold the rank cache.
				if(getSharedPreferences(LobbyActivity.class.getCanonicalName(), Context.MODE_PRIVATE).getBoolean(SettingsConstant.ARENA_MODE, false)){
					intent = new Intent(PrepareLobbyActivity.this, LobbyInArenaModeActivity.class);	
				}
				else{
					intent = new Intent(PrepareLobbyActivity.this, LobbyActivity.class);
				}			
				intent.putExtra(MATCHMAKING_INTENT_VALUE, tablesForMatchMakingOngoing);				
				intent.putExtra(ON_TURN_INTENT_VALUE, ongoingOnTurnTables);
				intent.putExtra(NOT_ON_TURN_INTENT_VALUE, ongoingNotOnTurnTables);
				intent.putExtra(OPEN_INTENT_VALUE, openTables);
				intent.putExtra(WORLD_RANKING_RESPONSE_INTENT_VALUE, worldRankingResponse);
				if(toBeJoinedTable != null) {
					intent.putExtra(LobbyActivity.NEXT_TABLE_INTENT_VALUE, toBeJoinedTable);
				}
	            startActivity(intent);
	            finish();  
	        } else if (result instanceof CsrfException) {
	        	loginAgain(null);	       
	        }               
			else if (result instanceof IllegalArgumentException) {
				// Shows the crash report prompt and leaves this activity open.
				CrashReportUtils.askToSendEmail(PrepareLobbyActivity.this, result.getMessage());				
			}
	        else{			
	        	// Reached for IOException and ParseException; the caller gets ERROR_CODE.
	        	setResult(ERROR_CODE, null);  
	            finish();     
	        }
		}
	}
		
	/**
	 * Reuses the cached world ranking when the rank seen on the tables equals the stored rank;
	 * otherwise it fetches the ranking and stores it. For example, tables report 412 and 412 is
	 * stored: no request is made. Tables report 413, or no rank at all: a request is made and the
	 * server's rank is stored.
	 */
	private void computeWorldRankingResponse(List<BgaTable> ongoingTables,
			List<BgaTable> openTables) {		
		Long rank = findActualRank(ongoingTables, openTables);			
		SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
		long savedRank = sharedPref.getLong(SettingsConstant.CURRENT_RANK, VALUE_FOR_NO_SAVED_RANK);
		// we have the same rank as in the cache
		if(rank != null && savedRank!=VALUE_FOR_NO_SAVED_RANK && rank==savedRank){
			// The stored text may be null if the last fetched response had no world rank.
			String savedWorldRanking = sharedPref.getString(SettingsConstant.CURRENT_WORLD_RANKING, null);
			worldRankingResponse = new WorldRankingResponse(savedRank, savedWorldRanking);
		} 
		else{
			try {
				// A response without a data object stores rank 0, because parse leaves that
				// default.
				worldRankingResponse = WorldRankingResponse.parse(ConnectionUtils.get(JsonConstants.WORLD_RANKING_URL, ConnectionHandler.msCookieManager));
				// always store the last rank to the cache
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putLong(SettingsConstant.CURRENT_RANK, worldRankingResponse.getRank());
				String worldRank = worldRankingResponse.getWorldRank();
				if(worldRank!= null){
					editor.putString(SettingsConstant.CURRENT_WORLD_RANKING, worldRank);
				}
				editor.apply();
			} catch (IOException e) {		
				// Nothing is cached on a network failure, so the next run requests the ranking
				// again.
				worldRankingResponse = new WorldRankingResponse(Integer.MAX_VALUE, "currently not available");
			} 
		}
	}


	/**
	 * Matches by id only. A null list contains nothing, so with no ongoing tables every open table
	 * is kept.
	 */
	private static boolean containsTable(List<BgaTable> openTables, BgaTable table){
	if(openTables==null){
		return false;
	}
	for(BgaTable openTable : openTables){
		if(table.getId().equals(openTable.getId())){
			return true;
		}
	}
	return false;
	}

    private List<BgaTable> filterOutOpenTablesAlreadyPresentInOngoingTables(
		List<BgaTable> openTables, List<BgaTable> ongoingTables) {
	List<BgaTable> result = new ArrayList<BgaTable>();
	for (BgaTable bgaTable : openTables) {
		if(!containsTable(ongoingTables, bgaTable)){
			result.add(bgaTable);
		}
	}
	return result;
}


	/**
	 * Takes the first ongoing table's rank even if it is null. Only when there are no ongoing
	 * tables does it search the open tables for the first non-null rank.
	 */
	private Long findActualRank(List<BgaTable> ongoingTables, List<BgaTable> openTables) {
		if(ongoingTables != null && !ongoingTables.isEmpty()){
			return ongoingTables.get(0).getLoginPlayerRank();
		}
		if(openTables != null){
			for (BgaTable table : openTables) {
				Long rank = table.getLoginPlayerRank();
				if(rank != null){
					return rank;
				}
			}
		}
		return null;
	}
	
    public static final int PREPARE_LOBBY_CODE = 1;
    public static final int ERROR_CODE = 123;    
    
    /**
     * Default for the stored rank, meaning no rank has been cached yet.
     */
    public static final long VALUE_FOR_NO_SAVED_RANK = -1L;

	/**
	 * Set in setupViews from the notification URL before the task starts; null when there is no
	 * URL or no table id in it.
	 */
	private String toBeJoinedTableId; 

    @Override
	protected void configureLayout() {
		layoutId = R.layout.activity_prepare_lobby;       		  
		parentId = R.id.prepare_lobby_parent;
	}

	private static BgaTable findTableFromId(String tableId, List<BgaTable> tables) {
		if(tableId == null || tables==null){
			return null;
		}
		for (BgaTable table : tables) {
			if(tableId.equals(table.getId())){
				return table;
			}
		}
		return null;
	}
	
    
    /**
     * Looks in the ongoing tables first and asks the server's finished-table lookup only when the
     * id is not there. A null id means there is nothing to join.
     */
    private BgaTable findToBeJoinedTable(String tableId, List<BgaTable> tables) throws IOException {
    	if(tableId == null){
    		return null;
    	}
    	BgaTable foundTable = findTableFromId(tableId, tables );
    	if(foundTable!=null){
    		return foundTable;
    	}
    	return getFinishedTable(tableId);
	}
    
    private BgaTable getFinishedTable(String tableId) throws IOException {	
		JSONObject tableInfos = ConnectionUtils.get(JsonConstants.TABLE_INFOS_BY_TABLE_ID_URL+ tableId, ConnectionHandler.msCookieManager);
		RecentlyFinishedBgaTableParser recentlyFinishedBgaTableParser = new RecentlyFinishedBgaTableParser();
		BgaTable table = recentlyFinishedBgaTableParser.parseSingleTable_retrievedWithTableInfo(tableInfos);
		return table; 
	}
    
    static String extractTableIdFromUrl(String url){
    	if (url == null){
			return null;
		}
    	// Returns the text after the first "table=" up to the next "&" or "table=". For example,
    	// "…?table=123&x=1" gives "123". A URL ending in "table=" gives null, because split drops
    	// trailing empty strings.
    	String[] split = url.split("table=");
    	if(split.length> 1){
    		return split[1].split("&")[0];
    	}
    	return null;
    }

	private List<BgaTable> getOngoingTables() throws IOException {
		JSONObject recentTables = ConnectionUtils.get(JsonConstants.TABLE_INFOS_STATUS_PLAY_URL, ConnectionHandler.msCookieManager);
		BgaTableParser bgaTableParser = new BgaTableParser();
		List<BgaTable> tables = bgaTableParser.parseTableList(recentTables, false);
		return  tables;
	}
	
	private ArrayList<BgaTable> getOpenTables() throws IOException {
		JSONObject openTablesJson = ConnectionUtils.get(JsonConstants.TABLE_INFOS_STATUS_OPEN_URL, ConnectionHandler.msCookieManager);
		BgaTableParser bgaTableParser = new BgaTableParser();
		ArrayList<BgaTable> tables = bgaTableParser.parseTableList(openTablesJson, true);
		return  tables;
	}	

	private void loginAgain(String tournamentUrl) {
		Intent intent = new Intent(PrepareLobbyActivity.this, LoginActivity.class ); 
      	if(tournamentUrl!=null){
      		intent.putExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE, tournamentUrl);      	
	    }
	    intent.putExtra(LoginActivity.AUTO_LOGIN_INTENT_VALUE, true);
	    // The table asked for by a notification is opened once logged in.
	    intent.putExtra(StartActivity.NOTIF_URL_INTENT_VALUE, (String) getIntent().getSerializableExtra(StartActivity.NOTIF_URL_INTENT_VALUE));
	    startActivity(intent);
	    finish();
	}

	/**
	 * Non-async tables are skipped and reach no lobby list. Async tables waiting for an arena
	 * opponent go to matchmaking whatever their turn flag. The rest are split by isOnTurn, and the
	 * on-turn ones are then put in arena order.
	 */
	private void splitAndOrderOngoingTables(List<BgaTable> tables) {
		ArrayList<BgaTable> onTurnTables = new ArrayList<BgaTable>();
		
        for (BgaTable table : tables ) {
        	if(!table.isAsync()){
        		continue;
        	}         
        	if(table.isArenaWaitingForOpponent()){
        		tablesForMatchMakingOngoing.add(table);
        		continue;
        	}
        
        	if(table.isOnTurn()){
            	onTurnTables.add(table);
            }
        	else{
        		
        		ongoingNotOnTurnTables.add(table);
            }
		}
        
        ongoingOnTurnTables = OrderArenaTablesHelper.orderArenaTables(onTurnTables);      
	}
	
	/**
	 * Copies the filtered open tables into the field that the intent sends.
	 */
	private void splitOpenTables(List<BgaTable> tables) {
        for (BgaTable table : tables ) {
        	openTables.add(table);
		}
	}

	@Override
	protected void setupViews() {
		// Order matters: an expired login wins over a tournament link, which wins over the lobby.
		// Only the last path starts the task.
		String tournamentUrl =  (String) getIntent().getSerializableExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE);
		if(LoginActivity.shouldLoginAgain()){		
			loginAgain(tournamentUrl);
			return;
		}
		if(tournamentUrl!= null){			
			Intent intent = new Intent(this, PrepareTournamentActivity.class);
			intent.putExtra(PrepareTournamentActivity.TOURNAMENT_URL_INTENT_VALUE, tournamentUrl);
			startActivity(intent);
			finish();
			return;
		}
		
		String tableUrl = (String) getIntent().getSerializableExtra(StartActivity.NOTIF_URL_INTENT_VALUE);
		// Must be set before execute, since doInBackground reads it.
		toBeJoinedTableId = extractTableIdFromUrl(tableUrl);		
		new PrepareLobbyTask().execute();
        
	}
}
