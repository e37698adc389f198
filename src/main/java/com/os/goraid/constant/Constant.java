package com.os.goraid.constant;

/**
 * Keys and type values shared across the app. Matching is by exact string value, so changing a
 * value, spelling included, breaks any code that compares against the old text.
 */
public class Constant {

    public static String HOME_FRAGMENT = "HomeFragment";
    public static String PROFILE_FRAGMENT = "ProfileFragment";
    public static String GLOBAL_MESSAGES_FRAGMENT = "GlobalMessageFragment";

    public static String SQUAD = "SQUAD";
    public static String BUDDY = "BUDDY";
    public static String FIRST_NAME = "FIRST_NAME";
    public static String LAST_NAME = "LAST_NAME";
    public static String PROFILE_IMAGE = "PROFILE_IMAGE";


    //    Notification Type and message
    public static String FRIEND_REQUEST_SEND = "friendRequestSend";
    /**
     * This value is matched literally, so keep its spelling exactly as it is.
     */
    public static String FRIEND_REQUEST_ACCEPTED = "friendRequestAccpted";
    public static String RAID_REQUEST_SEND = "raidRequestSent";
    public static String RAID_REQUEST_ACCEPTED = "raidRequestAccepted";
    public static String RAID_JOINED = "raidJoined";
    public static String RAID_STARTED = "raidStarted";
    public static String SINGLE_CHAT = "single";
    public static String GROUP_CHAT = "group";

    public static String SENDER_ID = "sender_id";
    public static String SENDER_NAME = "sender_name";
    public static String SENDER_IMAGE = "sender_img";
}
