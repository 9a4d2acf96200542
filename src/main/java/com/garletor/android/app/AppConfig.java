/*
 * Holds the integer constants the app shares: screen selectors, sub-states, download states, media
 * types, list view sizes, alarm request codes and signup steps.
 */
package com.garletor.android.app;

public class AppConfig {

    public static final int SHOW_DOWNLOADS = 1;
    public static final int SHOW_PROFILE = 2;
    public static final int SHOW_SUPPORTS = 3;

    public static final int SUB_STATE_SEARCH = 10;
    public static final int SUB_STATE_LIST = 20;
    public static final int SUB_STATE_CHOOSE = 30;

    /**
     * Groups reuse numbers, for example SHOW_DOWNLOADS, DL_STATE_IDLE, STEP_CHECK_EXISTENCE and
     * SHOW_VIP are all 1, so a value only has meaning inside its own group.
     */
    public static final int DL_STATE_IDLE = 1;
    public static final int DL_STATE_DOWNLOADING = 2;
    public static final int DL_STATE_FAILED = 3;
    public static final int DL_STATE_RETRYING = 4;
    public static final int DL_STATE_PENDING = 5;
    public static final int DL_STATE_FINISHED = 6;

    public static final int TYPE_MOVIE = 100;
    public static final int TYPE_TV = 200;

    public static final int VIEW_TYPE_BIG = 5;
    public static final int VIEW_TYPE_SMALL = 8;

    /**
     * AppController uses these two as PendingIntent request codes, and keeping them distinct keeps
     * the start and stop alarms apart.
     */
    public static final int DOWNLOAD_START = 10;
    public static final int DOWNLOAD_STOP = 20;

    public static final int STEP_CHECK_EXISTENCE = 1;
    public static final int STEP_LOGIN_OR_REGISTER = 2;
    public static final int STEP_NAME = 3;

    public static final int SHOW_VIP = 1;


}
