package com.jb.hive.bga;

/**
 * The answer of the login request: whether it succeeded, and the player's id and name.
 */
public class LoginResponse {

    private final boolean success;
    private final String user;
    private final String name;

    LoginResponse(boolean success, String user, String name) {
        this.success = success;
        this.user = user;
        this.name = name;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The player id, as a string.
     */
    public String getUser() {
        return user;
    }

    /**
     * The player name, as the tables and the chat write it.
     */
    public String getName() {
        return name;
    }
}
