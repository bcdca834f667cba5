/*
 * Parses a table manager message only when its reload reason is a player joining. It then keeps
 * that reason, the joining player's name, the players on the table and the table id.
 */
package com.jb.hive.bga;

import java.util.List;

import org.json.simple.JSONObject;

public class TableManagerInfoChangeMessage extends BgaMessage {

	private String reloadReason;
	private List<Player> playersOnTable;	
	
	private String newPlayer;
	private String tableId;

	public static TableManagerInfoChangeMessage parse(JSONObject message) {

		TableManagerInfoChangeMessage tableManagerInfoChangeMessage = new TableManagerInfoChangeMessage();
		
		JSONObject args = (JSONObject) message.get(JsonConstants.ARGS);
		
		String reloadReason = (String) args.get(JsonConstants.RELOAD_REASON);
		// Any other reason, including a missing one, gives null, so callers must check for null
		// before using the result.
		if(!JsonConstants.PLAYER_JOIN_GAME.equals(reloadReason)){
			return null;
		}
		tableManagerInfoChangeMessage.setReloadReason(reloadReason);
		
		// The name and id are cast directly, so a non-string value throws ClassCastException.
		tableManagerInfoChangeMessage.setNewPlayer((String) args.get(JsonConstants.PLAYER_NAME));
		
		List<Player> playersOnTable = new PlayerParser().parsePlayers(args);
		tableManagerInfoChangeMessage.setPlayersOnTable(playersOnTable);
		
		tableManagerInfoChangeMessage.setTableId((String) args.get(JsonConstants.ID));								
		
		return tableManagerInfoChangeMessage;
	}

	private void setPlayersOnTable(List<Player> playersOnTable) {
		this.playersOnTable = playersOnTable;		
	}

	private void setReloadReason(String reloadReason) {
		this.reloadReason = reloadReason;		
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

	public void setNewPlayer(String newPlayer) {
		this.newPlayer = newPlayer;
	}

	private void setTableId(String tableId) {
		this.tableId = tableId;		
	}	
}
