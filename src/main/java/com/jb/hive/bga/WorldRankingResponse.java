/*
 * Serializable rank and world-rank text. PrepareLobbyActivity sends it as an intent extra and
 * caches its values in preferences; parse reads them from the data object of a JSON response.
 */
package com.jb.hive.bga;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class WorldRankingResponse implements Serializable {	
	private long rank;
	private String worldRank;
	
	/**
	 * Package-private constructor used for cached and fallback values.
	 */
	WorldRankingResponse(long rank, String worldRank){
		this.rank= rank;
		this.worldRank = worldRank;
	}
	
	public static WorldRankingResponse parse(JSONObject worldRankingJson) {
		WorldRankingResponse worldRankingResponse = new WorldRankingResponse();
		JSONObject data = (JSONObject) worldRankingJson.get(JsonConstants.DATA);
		// Without data the result has rank 0 and a null world rank. A rank that is not a Long, or
		// a world rank that is not a String, likewise leaves its default.
		if(data == null){
			return worldRankingResponse;
		}
		
		Object rank = data.get(JsonConstants.RANK);
		if(rank instanceof Long){
			worldRankingResponse.setRank((Long) rank);
		}
				
		Object worldRank = data.get(JsonConstants.WORLD_RANK);
		if(worldRank instanceof String){
			worldRankingResponse.setWorldRank((String) worldRank);
		}		
		
		return worldRankingResponse;
	}
	
	private void setRank(long rank) {
		this.rank = rank;		
	}

	private void setWorldRank(String worldRank) {
		this.worldRank = worldRank;		
	}

	private WorldRankingResponse(){
		
	}
	

	long getRank(){
		return rank;
	}
	
	String getWorldRank(){
		return worldRank;
	}
}
