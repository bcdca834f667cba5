/*
 * Holds one played token, built by parse from three related JSON messages, with the time per
 * player read through GameDataOnlyParser. toString renders the move as a query string.
 */
package com.jb.hive.bga;

import com.jb.hive.bga.time.GameDataOnlyParser;

import java.util.Map;

import org.json.simple.JSONObject;

public class TokenPlayedMessage extends BgaMessage {

	private boolean move;
	private String x;
	private String y;
	private String id;
	private String playerName;
	
	private long moveId;
	/**
	 * Time per player as extracted by GameDataOnlyParser; the field has a raw type and is read
	 * back as Map<String, Long>.
	 */
	Map timePerPlayer;

	/**
	 * Combines three messages. The id, coordinates and player come from firstMessage's args.
	 * move_id comes from message. Time per player comes from secondMessage's args.
	 */
	public static TokenPlayedMessage parse(JSONObject message, JSONObject firstMessage, JSONObject secondMessage) {

		TokenPlayedMessage tokenPlayedMessage = new TokenPlayedMessage();
		
		JSONObject data = (JSONObject) firstMessage.get(JsonConstants.ARGS);
		
		String id = (String) data.get(JsonConstants.ID);
		tokenPlayedMessage.setId(id);
		
		String x = (String) data.get("x");
		tokenPlayedMessage.setX(x);
		
		String y = (String) data.get("y");
		tokenPlayedMessage.setY(y);
		
		String playerName = (String) data.get(JsonConstants.PLAYER_NAME);
		tokenPlayedMessage.setPlayerName(playerName);
		
		// Unboxes a Long, so a missing move id throws NullPointerException.
		long moveId = (Long) message.get(JsonConstants.MOVE_ID);
		tokenPlayedMessage.setMoveId(moveId);
		
		// The move flag is read from firstMessage itself, not from its args, and stays false when
		// absent.
		Object move = firstMessage.get(JsonConstants.MOVE);		
		if(move!=null){
			tokenPlayedMessage.setMove((Boolean) move);
		}						
		
		// data is reused here for the second message's args, after the first message's fields have
		// been read.
		data = (JSONObject) secondMessage.get(JsonConstants.ARGS);	
		tokenPlayedMessage.setNewTimePerPlayer(GameDataOnlyParser.getInstance().extractTimePerPlayer(data));

		return tokenPlayedMessage;
	}

	private void setMoveId(long moveId) {
		this.moveId  = moveId;		
	}

	private void setNewTimePerPlayer(Map<String, Long> newTimePerPlayer) {
		timePerPlayer = newTimePerPlayer;		
	}

	private void setPlayerName(String playerName) {
		this.playerName = playerName;
		
	}

	public String getId() {
		return id;
	}

	public long getMoveId() {
		return moveId;
	}

	public Map<String, Long> getNewTimePerPlayer() {
		return timePerPlayer;
	}

	public String getPlayerName() {
		return playerName;
	}

	public String getX() {
		return x;
	}

	public String getY() {
		return y;
	}

	public boolean isMove() {
		return move;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMove(boolean move) {
		this.move = move;
	}

	public void setX(String x) {
		this.x = x;
	}

	public void setY(String y) {
		this.y = y;
	}	
	
	@Override
	public String toString(){
		// For x "1", y "-2", id "t3" and move true this gives x=1&y=-2&token=t3&move=true; null
		// fields print as null.
		return "x="+x+"&y="+y+"&token="+id+"&move="+move;
		
	}
}
