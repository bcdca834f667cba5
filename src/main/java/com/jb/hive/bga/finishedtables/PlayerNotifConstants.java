/*
 * Field names, a request template and the image path fragment used to select Hive notifications
 * from the player notification feed.
 */
package com.jb.hive.bga.finishedtables;

interface PlayerNotifConstants {
    String DATE_AGO = "date_ago";
    String GET_FINISHED_TABLES_URL = "https://boardgamearena.com/message/board?type=playernotif&id=%s&social=false&per_page=10";
    String HTML = "html";
    String IMAGE = "img";
    String PART_OF_HIVE_IMAGE_PATH = "/hive";

}
