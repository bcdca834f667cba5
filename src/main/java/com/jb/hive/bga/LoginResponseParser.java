package com.jb.hive.bga;

import org.json.simple.JSONObject;

/**
 * Reads the login answer: {"status":1,"data":{"success":true,"infos":{"id":"84","name":"bob"}}}.
 * A refused login has "success" false and no infos.
 */
class LoginResponseParser {

    /**
     * Null when the answer has no "data" object. A success without infos counts as a refusal,
     * since no request can be made without the player's id and name.
     */
    LoginResponse parse(JSONObject root) {
        if (root == null || !(root.get(JsonConstants.DATA) instanceof JSONObject)) {
            return null;
        }
        JSONObject data = (JSONObject) root.get(JsonConstants.DATA);
        boolean success = Boolean.TRUE.equals(data.get(JsonConstants.SUCCESS));
        Object infos = data.get(JsonConstants.INFOS);
        if (!success || !(infos instanceof JSONObject)) {
            return new LoginResponse(false, null, null);
        }
        String id = (String) ((JSONObject) infos).get(JsonConstants.ID);
        String name = (String) ((JSONObject) infos).get(JsonConstants.NAME);
        return new LoginResponse(id != null && name != null, id, name);
    }
}
