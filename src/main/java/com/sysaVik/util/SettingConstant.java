package com.sysaVik.util;

public class SettingConstant {
    // Keys for saving app_preferences
    public static final String MY_PREFS_SETTINGS = "lockscreen_setting";
    /**
     * These strings are the stored preference keys. Renaming one loses any value already saved
     * under the old string, and two constants sharing a string would overwrite each other.
     */
    public static final String IS_APPLE_WALL = "is_apple_wall";
    public static final String IS_CHANGE_GALLERY_IMAGE = "is_change_gallery";
    public static final String CARRIER_NAME = "carrier_name";
    public static final String WALL_NAME = "wall_name";
    public static final String PASS_CODE = "pass_code";
    public static final String FIRST_OPEN_APP_TIME = "first_open_app";
    public static final String OPEN_APP_TIME = "times_open_app";
    public static final String SLIDE_UNLOCK_TEXT = "slide_unlock_text";
    public static final String SWIPE_UNLOCK_TEXT = "swipe_unlock_text";

    /* Keys for Switch Button values */
    // 24H time format
    public static final String SB_TIME_24H = "sb_time_24h";
    // Enable screen lock
    public static final String SB_ENABLE_SCREEN_LOCK = "sb_enable_screen_lock";
    // Music Control
    public static final String SB_MUSIC_CONTROL = "sb_music_control";
    // Keep App Running
    public static final String SB_KEEP_APP_RUNNING = "sb_keep_app_running";
    // Simple passcode
    public static final String SB_SIMPLE_PASSCODE = "sb_simple_passcode";
    // Enable unlock with passcode
    public static final String SB_UNLOCK_PASSCODE = "sb_unlock_passcode";
    // Show battery percentage
    public static final String SB_BATTERY_PERCENTAGE = "sb_battery_percentage";
    // Sound after unlock
    public static final String SB_UNLOCK_SOUND = "sb_unlock_sound";
    // Vibration
    public static final String SB_VIBRATION = "sb_vibration";
    // Show content of new nofitications or not
    public static final String SB_HIDE_CONTENT = "sb_hide_content";
    // Theme X
    public static final String SB_THEMEX = "sb_themeX";
    // Theme 8
    public static final String SB_THEME8 = "sb_theme8";
}
