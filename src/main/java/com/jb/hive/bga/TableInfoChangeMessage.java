/*
 * Builds a table info change from a message's args: the reload reason, game server and players,
 * plus the table id and new player name when those are strings. shouldBeHandled lets a receiver
 * act only on messages for a table it administers.
 */
package com.jb.hive.bga;

import java.util.List;

import org.json.simple.JSONObject;

public class TableInfoChangeMessage extends BgaMessage {

	private String reloadReason;
	private String gameServer;	
	private List<Player> playersOnTable;
	private String tableId;
	
	private String newPlayer;

	public static TableInfoChangeMessage parse(JSONObject message) {

		TableInfoChangeMessage tableInfoChangeMessage = new TableInfoChangeMessage();
		
		JSONObject args = (JSONObject) message.get(JsonConstants.ARGS);
		
		String reloadReason = (String) args.get(JsonConstants.RELOAD_REASON);
		tableInfoChangeMessage.setReloadReason(reloadReason);
		
		String gameServer = (String) args.get(JsonConstants.GAME_SERVER);
		tableInfoChangeMessage.setGameServer(gameServer);
		
		List<Player> playersOnTable = new PlayerParser().parsePlayers(args);
		tableInfoChangeMessage.setPlayersOnTable(playersOnTable);
		
		// The id and the new player are kept only when they are strings; otherwise they stay null.
		Object tableId = args.get(JsonConstants.ID);
		if(tableId instanceof String){
			tableInfoChangeMessage.setTableId((String) tableId);
		}
		
		Object newPlayer = args.get(JsonConstants.PLAYER_NAME);
		if(newPlayer instanceof String){
			tableInfoChangeMessage.setNewPlayer((String) newPlayer);
		}									
		
		return tableInfoChangeMessage;
	}

	private void setPlayersOnTable(List<Player> playersOnTable) {
		this.playersOnTable = playersOnTable;		
	}

	private void setReloadReason(String reloadReason) {
		this.reloadReason = reloadReason;		
	}

	private void setTableId(String tableId) {
		this.tableId  = tableId;		
	}

	public String getGameServer() {
		return gameServer;
	}

	public String getNewPlayer() {
		return newPlayer;
	}

	public List<Player> getPlayersOnTable() {
		return playersOnTable;
	}

	public String getReloadReason() {
		return reloadReason;
	}

	public void setGameServer(String gameServer) {
		this.gameServer = gameServer;
	}

	public void setNewPlayer(String newPlayer) {
		this.newPlayer = newPlayer;
	}

	
	/**
	 * Returns false for a null or non-admin table. It is also false when the message had no string
	 * id, since equals(null) is false.
	 */
	public boolean shouldBeHandled(BgaTable bgaTable) {
		if(bgaTable==null || !bgaTable.isAdmin()){
			return false;
		}
		return bgaTable.getId().equals(tableId);
	}
}
