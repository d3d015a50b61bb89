/*
 * Callbacks to the theme view; PassCodeView reports passcode results and mode changes through
 * enterPassWorkDone and changeMode.
 */
package com.sysaVik.theme;

public interface ScreenThemeListener {
    void enterPassWorkDone(boolean isUnlock);
    void openNotification(String notificationPkg, boolean isNotification);
    void changeMode(LockHomeThemeXOSView.ViewMode possstate);
    void openSettingActivity();
    void updateWifiState(Boolean isWifiOn);
}
