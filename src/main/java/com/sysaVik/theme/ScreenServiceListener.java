/*
 * Callbacks from lock-screen views to the hosting service; PassCodeView uses only unLockScreen.
 */
package com.sysaVik.theme;

public interface ScreenServiceListener {
    void endMoveEvent(boolean isComplete);
    void movewindow(float offset);
    void release();
    void unLockScreen();
    void turnFlashLightOn();
    void turnFlashLightOff();
    boolean checkFlashLightStatus();
    boolean isFlashLightOn();
}
