/*
 * Collects every value in a message's args as a spectator name and ignores the keys.
 */
package com.jb.hive.bga;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.simple.JSONObject;

public class UpdateSpectatorListMessage  extends BgaMessage {
	private List<String> spectatorList = new ArrayList<String>();
	
	private void addToSpectatorList(String spectator) {
		spectatorList.add(spectator);	
	}
	
	public static UpdateSpectatorListMessage parse(JSONObject message) {

		UpdateSpectatorListMessage updateSpectatorListMessage = new UpdateSpectatorListMessage();
		
		JSONObject args = (JSONObject) message.get(JsonConstants.ARGS);
		// The values are cast unchecked to strings, so a non-string value fails inside the loop.
		// Their order follows the JSONObject's HashMap iteration, not the message text.
		Collection<String> values = (Collection<String>) args.values();
		for (String spectator : values) {
			updateSpectatorListMessage.addToSpectatorList(spectator);		
		}								
		
		return updateSpectatorListMessage;
	}

	public List<String> getSpectatorList() {
		return spectatorList;
	}

}
