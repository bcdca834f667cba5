/*
 * Asks the game server to quit a table with the neutralized flag, retrying once a second while the
 * JSON answer carries an error. The final answer, or any exception, is handed to AsyncHttpGet's
 * result handling.
 */
package com.jb.hive.bga;

import android.app.Activity;

import org.json.simple.JSONObject;

public class AsyncQuitTableAfterExcludingOpponent extends AsyncHttpGet {
    private String gameServer, tableId;

    // attempt counter
    private final int[] attemptCount = {1};

    public AsyncQuitTableAfterExcludingOpponent(Activity callingActivity, String gameServer, String tableId) {
        super(callingActivity);
        this.gameServer = gameServer;
        this.tableId = tableId;
    }

    private AsyncTaskResult<JSONObject> tryToQuitTable(){
        try {

            JSONObject json;
            // At most 14 requests are made. The counter starts at 1 and the loop stops once the
            // pre-incremented value reaches 15. A 1000 ms sleep follows each error answer,
            // including the last one.
            do {
                json = ConnectionUtils.get("https://boardgamearena.com/" + gameServer + "/table/table/quitgame.html?neutralized=true&table=" + tableId, ConnectionHandler.msCookieManager);
                if (null == BgaError.isError(json)) {
                    return new AsyncTaskResult<>(json);

                }
                Thread.sleep(1000);
            } while (++attemptCount[0] < 15);
            // too many attempts: give up and return the last answer
            return new AsyncTaskResult<>(json);
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, is wrapped into the result in place
            // of a JSON answer.
            return new AsyncTaskResult<>(e);
        }
    }


    @Override
    protected AsyncTaskResult doInBackground(String... urls) {

        return tryToQuitTable();
    }
}
