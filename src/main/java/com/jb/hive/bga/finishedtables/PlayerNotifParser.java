/*
 * Turns a player notification feed into PlayerNotif objects. It keeps only entries whose image
 * path contains the Hive fragment and that are less than 24 hours old.
 */
package com.jb.hive.bga.finishedtables;

import com.jb.hive.bga.JsonConstants;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class PlayerNotifParser {

    static String extractTableId(String html)
    {
        // Splits on runs of non-digits and returns the second piece. For "<a
        // href=/table?table=123>" the pieces are "" and "123", so the result is "123". If the text
        // starts with a digit, the second number is returned instead. With fewer than two pieces
        // the result is "".
        String[] split = html.split("\\D+");
        if(split.length < 2)
        {
            return "";
        }
        return split[1];
    }

    private Long convertToHour(String minutesString)
    {
        Long minutes = Long.parseLong(minutesString);
        // Integer division, so 150 minutes gives 2 hours.
        return minutes/60;
    }

    private PlayerNotif parseSinglePlayerNotif(JSONObject jsonObject)
    {
        String image = (String) jsonObject.get(PlayerNotifConstants.IMAGE);
        if(image != null && image.contains(PlayerNotifConstants.PART_OF_HIVE_IMAGE_PATH))
        {
            PlayerNotif playerNotif = new PlayerNotif();

            Long hoursAgo = convertToHour((String) jsonObject.get(PlayerNotifConstants.DATE_AGO));
            // The cut-off works on whole hours: 1439 minutes gives 23 and is kept, while 1440
            // gives 24 and is dropped.
            if(hoursAgo >= 24)
            {
                return null;
            }
            playerNotif.setHoursAgo(hoursAgo);

            String gameId = extractTableId((String) jsonObject.get(PlayerNotifConstants.HTML));
            playerNotif.setGameId(gameId);

            return playerNotif;
        }
        return null;

    }

    public ArrayList<PlayerNotif> parse(JSONObject result)
    {
        // A missing data array gives an empty list. Entries of other types are not checked, so a
        // wrong type fails at the casts.
        JSONArray data = (JSONArray) result.get(JsonConstants.DATA);
        if(data == null)
        {
            return new ArrayList<>();
        }

        ArrayList<PlayerNotif> playerNotifs = new ArrayList<PlayerNotif>();
        for(int i = 0; i < data.size(); i++)
        {
            JSONObject jsonObject = (JSONObject) data.get(i);
            PlayerNotif playerNotif = parseSinglePlayerNotif(jsonObject);
            if(playerNotif != null)
            {
                playerNotifs.add(playerNotif);
            }
        }
        return playerNotifs;
    }


}
