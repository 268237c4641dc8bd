/*
 * Holds app-wide constants (a room limit, a default operation time, a refresh timeout, and
 * directory and file path fragments) plus one mutable static gateway uuid.
 */
package com.cyvelin.smartlife.util.manager;

public class SettingsManager {

    public static final int MAX_ROOM_COUNT = 18;
    public static final int OPERATE_TIME_DEFAULT = 300;
    public static final int REFRESH_TIMEOUT = 8 * 1000;

    public static final String ADMIN_PASSWORD = "ADMIN_PASSWORD_PLACEHOLDER";

    public static final String mainDir = "/ddzd";
    public static final String downloadDir = "/Download";
    public static final String alarmImage = "/AlarmImage";

    public static final String Cache  = "/cache.txt";


    public static String gatewayUuid;

}
