package com.jb.hive.stubs.site;

/**
 * Stand-in of the board-game site: one account, read from the accounts file.
 */
public class Account {

    public final String login;
    public final String password;
    /** The player id, as the site writes it (a string of digits). */
    public final String id;
    public final String name;
    /** The raw rating; the app shows it less 1300. */
    public long rank;
    /** Push settings the app sent with its last login. */
    public String fcmToken;
    public boolean pushSubscribed;

    public Account(String login, String password, String id, String name, long rank) {
        this.login = login;
        this.password = password;
        this.id = id;
        this.name = name;
        this.rank = rank;
    }
}
