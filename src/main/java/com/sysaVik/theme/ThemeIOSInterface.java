/*
 * Setters that a theme view exposes for lock-screen options, including texts, time format,
 * notifications, battery percent, wallpaper, carrier text, passcode, vibration and Wi-Fi state.
 * The interface is package-private, so only classes in this package can use it.
 */
package com.sysaVik.theme;

interface ThemeIOSInterface {
    void setSwipeUnLockText(String mSwipeText);
    void setSlideUnLockText(String mSlideUnLockText);
    void setUnlockAfterClickNotification(boolean value);
    void setTime24Format(boolean value);
    void setUnLockSoundEnable(boolean value);
    void setShowNotification(boolean value);
    void setShowBatteryPercent(boolean value);
    void setWallPager(String path,boolean isReal);
    void setCarrierText(String value);
    void setCurrentPassCode(String value);
    void setMusicControlEnable(boolean value);
    void setPassCodeEnable(boolean value);
    void setVibrationEnable(boolean value);
    void updateWifiState(Boolean isOn);
}
