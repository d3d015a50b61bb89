/*
 * Runs a full-screen overlay lock screen from a started service. onCreate registers a phone-state
 * receiver, builds the flashlight helper and the overlay window parameters. Each onStartCommand
 * may re-read settings through checkSettingChange, then shows or hides the shared root view and
 * re-applies the immersive flags. checkSettingChange builds one of two theme views, adds its view
 * to the WindowManager and later forwards only the settings that changed; the theme calls back
 * through ScreenServiceListener to drag, animate away, unlock and drive the flashlight.
 */
package com.sysaVik.theme;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.sysaVik.R;

public class LockScreenService extends Service implements ScreenServiceListener {

    private BroadcastReceiver mPhoneStateReceiver;

    private WindowManager mWindowManager;
    /**
     * Root view of the active theme inside the overlay window; static so the static hideSystemUI
     * methods can reach it, and null before the first checkSettingChange and after onDestroy.
     */
    public static View mMemoRootDecor;
    /**
     * Built once in onCreate and reused for every addView, so every theme view gets the same
     * window type, size and orientation.
     */
    protected WindowManager.LayoutParams mWindowAttributes;
    private FlashLightProvider mFlashLightProvider;
    private SharedPreferences mPrefs;



    /**
     * Set by unLockDevice; onStartCommand compares against it to keep the view hidden when a start
     * arrives right after an unlock.
     */
    private long mLastUnlockTime = 0;


    /**
     * Visibility the lock view should have when no call is active; the phone receiver restores
     * VISIBLE on idle only while this is VISIBLE, so a device unlocked before a call stays
     * unlocked after it.
     */
    private int currentVisibleLockState = View.VISIBLE;

    /**
     * True from ringing or off-hook until idle; while set, onStartCommand keeps the view invisible
     * and skips opening the camera.
     */
    private  boolean isCalling = false;
    LockHomeTheme8OSView them8osView;
    LockHomeThemeXOSView xosView;
    String TAG = "LockScreenService";




    /**
     * Immersive-sticky fullscreen flags; hideSystemUI reapplies them on every system UI visibility
     * change so bars that reappear are hidden again.
     */
    public static final int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LOW_PROFILE
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    public LockScreenService() {
    }
    /**
     * Whichever of the two theme views is current; all setting updates go through this interface
     * rather than the concrete fields.
     */
    ThemeIOSInterface theme;




    //setting variable
    Boolean isCurrentUseThemeX = null;
    /**
     * These fields mirror the last values pushed into the theme; checkSettingChange compares fresh
     * preference values against them to forward only changes.
     */
    boolean isPassCodeEnable = false;
    boolean isUnlockAfterClickNotification = true;
    boolean isShowNotification = false;
    boolean isMusicControlEnable = true;
    boolean isVibrationEnable = false;
    boolean isUnLockSoundEnable = false;
    boolean isTime24Format = true;
    boolean isShowBatteryPercent = true;
    boolean isUseAppletWallPaper = true;
    String wallpaperpath = "";
    String currentPassCode="";
    String swipeUnLockText = "";
    String slideUnLockText = "";
    String carrierText = "";

    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(R.style.ServiceLockTheme);
        mPrefs = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);

        Log.i(TAG," onCreateservice LockScreenSevice");
        IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
        filter.setPriority(999);
        mPhoneStateReceiver = new PhoneStateReciver();
        registerReceiver(mPhoneStateReceiver, filter);
        mFlashLightProvider = new FlashLightProvider(this);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Created before any view exists so checkSettingChange can add the first layout with it.
        mWindowAttributes = createLayoutParams();
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG," onStartCommand LockScreenService");


        // A null intent is what a START_STICKY restart delivers; nothing is refreshed in that
        // case.
        if (intent == null){
            Log.i(TAG,"intent null1");
            return START_STICKY;
        }


        // An unlock request hides the view and returns before any layout or visibility work.
        if(intent.getBooleanExtra("needUnlock",false)) {
            unLockDevice();
            return START_STICKY;
        }

        boolean needInitLayout = intent.getBooleanExtra("needInitLayout",true);
        // needInitLayout defaults to true; a null isCurrentUseThemeX forces the first layout even
        // when the caller passed false, so mMemoRootDecor exists before it is used below.
        if(needInitLayout || isCurrentUseThemeX==null) {
            checkSettingChange();
        }

        // Example: unlock at t=1000 ms and a start with needInitLayout false at t=1300 gives 300
        // <= 400, so the view stays INVISIBLE; the same start at t=1500 gives 500 and the view
        // becomes VISIBLE.
        if(System.currentTimeMillis()-mLastUnlockTime <= 400 && !needInitLayout) {
            currentVisibleLockState = View.INVISIBLE;
        }
        else {
            currentVisibleLockState = View.VISIBLE;
        }

        if(isCalling) {
            mMemoRootDecor.setVisibility(View.INVISIBLE);
        }
        else {
            mFlashLightProvider.openCamera();
            mMemoRootDecor.setVisibility(currentVisibleLockState);
        }
        // Only the 8OS view is reset on each start; the X view keeps its state.
        if(them8osView!=null) {
            them8osView.resetToView();
        }

        if(needInitLayout) {
            showHackStatusBar();
        }
        hideSystemUI();

        return START_STICKY;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads every setting, detects a theme switch, and either rebuilds the whole overlay or
     * forwards just the values that differ from the cached fields.
     */
    void checkSettingChange() {

        Log.i(TAG,"checkSettingChange");


        boolean simple_password = mPrefs.getBoolean("sb_simple_passcode",false);
        boolean unlock_pass = mPrefs.getBoolean("sb_unlock_passcode",true);
        boolean show_content = !mPrefs.getBoolean("sb_hide_content",false);
        boolean music_control = mPrefs.getBoolean("sb_music_control",true);
        boolean vibration_sb = mPrefs.getBoolean("sb_vibration",false);
        boolean unlock_sound = mPrefs.getBoolean("sb_unlock_sound",false);
        boolean time_24h = mPrefs.getBoolean("sb_time_24h",true);
        boolean batery_sb = mPrefs.getBoolean("sb_battery_percentage",true);
        boolean use_wall = mPrefs.getBoolean("is_apple_wall",true);
        boolean is_change_gallery = mPrefs.getBoolean("is_change_gallery",false);

        // The gallery flag is one-shot: it is cleared in the stored preferences, but the local
        // copy still forces a wallpaper reapply further down.
        if(is_change_gallery) {
            SharedPreferences.Editor pref_edit = mPrefs.edit();
            pref_edit.putBoolean("is_change_gallery",false);
            pref_edit.apply();
        }
        String path_wall = mPrefs.getString("wall_name","1.jpg");
        String pass_code = mPrefs.getString("pass_code","");

        String swipe_unlock = mPrefs.getString("swipe_unlock_text",getString(R.string.ios11x_lock_swipe_unlock));
        String slide_unlock = mPrefs.getString("slide_unlock_text",getString(R.string.ios11_lock_swipe_unlock));
        String carrier_text = mPrefs.getString("carrier_name",getString(R.string.carrier_name));

        boolean isChangeTheme=false;
        // The first call always counts as a theme change because no view has been built yet.
        if(isCurrentUseThemeX==null) {
            isChangeTheme = true;
            isCurrentUseThemeX = mPrefs.getBoolean("sb_themeX",true);
        }
        else {
            //check theme x change
            boolean isUseThemeX = mPrefs.getBoolean("sb_themeX",true);
            isChangeTheme = isUseThemeX != isCurrentUseThemeX;
            isCurrentUseThemeX = isUseThemeX;
        }

        if(isChangeTheme) {
            isPassCodeEnable = simple_password;
            isUnlockAfterClickNotification = unlock_pass;
            isShowNotification = show_content;
            isMusicControlEnable = music_control;
            isVibrationEnable = vibration_sb;
            isUnLockSoundEnable= unlock_sound;
            isTime24Format = time_24h;
            isShowBatteryPercent = batery_sb;
            isUseAppletWallPaper = use_wall;
            wallpaperpath = path_wall;
            currentPassCode = pass_code;
            swipeUnLockText = swipe_unlock;
            slideUnLockText = slide_unlock;
            carrierText = carrier_text;

            Log.i(TAG,"readd Layout");
            // The old view must leave the window before its replacement is added, otherwise two
            // overlays would be stacked.
            if(mMemoRootDecor!=null)
                mWindowManager.removeView(mMemoRootDecor);
            // the dropped view lets go of its receivers
            if(xosView!=null)
                xosView.destroy();
            if(them8osView!=null)
                them8osView.destroy();

            // The unused theme reference is dropped so later null checks in onStartCommand and
            // here only see the current theme.
            if(isCurrentUseThemeX) {
                xosView = new LockHomeThemeXOSView(this,this);
                theme = xosView;
                mMemoRootDecor = xosView.getView();
                if(them8osView!=null) {
                    them8osView = null;
                }
            }
            else {
                if(xosView!=null)
                    xosView = null;
                them8osView = new LockHomeTheme8OSView(this,this);
                theme = them8osView;
                mMemoRootDecor = them8osView.getView();
            }
            // A freshly built view has seen no settings, so all of them are pushed, not just
            // changed ones.
            theme.setPassCodeEnable(isPassCodeEnable);
            theme.setUnlockAfterClickNotification(isUnlockAfterClickNotification);
            theme.setShowNotification(isShowNotification);
            theme.setMusicControlEnable(isMusicControlEnable);
            theme.setVibrationEnable(isVibrationEnable);
            theme.setUnLockSoundEnable(isUnLockSoundEnable);
            theme.setTime24Format(isTime24Format);
            theme.setShowBatteryPercent(isShowBatteryPercent);
            theme.setWallPager(wallpaperpath,isUseAppletWallPaper);
            theme.setCurrentPassCode(currentPassCode);
            theme.setSwipeUnLockText(swipeUnLockText);
            theme.setSlideUnLockText(slideUnLockText);
            theme.setCarrierText(carrierText);

            //add new Layout
            mWindowManager.addView(mMemoRootDecor, mWindowAttributes);

            //setup system ui
            mMemoRootDecor.setSystemUiVisibility(uiOptions);
            // Any change to the bars, such as a user swipe revealing them, triggers hideSystemUI
            // to re-hide them.
            mMemoRootDecor.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int i) {
                    Log.i("sysui.watch","systemUIchange");
                    hideSystemUI();
                }
            });

        }else{

            // Same theme as before: each setting is compared with its cached copy and only
            // differences are stored and sent to the theme.
            if(isPassCodeEnable!=simple_password) {
                isPassCodeEnable = simple_password;
                theme.setPassCodeEnable(isPassCodeEnable);
            }
            if(isUnlockAfterClickNotification!=unlock_pass) {
                isUnlockAfterClickNotification = unlock_pass;
                theme.setUnlockAfterClickNotification(isUnlockAfterClickNotification);
            }
            if(isShowNotification!=show_content) {
                isShowNotification = show_content;
                theme.setShowNotification(isShowNotification);
            }
            if(isMusicControlEnable!=music_control) {
                isMusicControlEnable = music_control;
                theme.setMusicControlEnable(isMusicControlEnable);
            }
            if(isVibrationEnable!=vibration_sb) {
                isVibrationEnable=vibration_sb;
                theme.setVibrationEnable(isVibrationEnable);
            }
            if(isUnLockSoundEnable!=unlock_sound) {
                isUnLockSoundEnable = unlock_sound;
                theme.setUnLockSoundEnable(isUnLockSoundEnable);
            }
            if(isTime24Format!=time_24h) {
                isTime24Format = time_24h;
                theme.setTime24Format(isTime24Format);
            }
            if(isShowBatteryPercent!=batery_sb) {
                isShowBatteryPercent = batery_sb;
                theme.setShowBatteryPercent(isShowBatteryPercent);
            }
            // The wallpaper is reapplied if the flag or path changed, or when the one-shot gallery
            // flag was set even with the same path.
            if((isUseAppletWallPaper!=use_wall) || (!wallpaperpath.equals(path_wall) || is_change_gallery)) {
                isUseAppletWallPaper = use_wall;
                wallpaperpath = path_wall;
                theme.setWallPager(wallpaperpath, isUseAppletWallPaper);
            }
            if(!currentPassCode.equals(pass_code)) {
                currentPassCode = pass_code;
                theme.setCurrentPassCode(currentPassCode);
            }
            if(!swipeUnLockText.equals(swipe_unlock)) {
                swipeUnLockText = swipe_unlock;
                theme.setSwipeUnLockText(swipeUnLockText);
            }
            if(!slideUnLockText.equals(slide_unlock)) {
                slideUnLockText = slide_unlock;
                theme.setSlideUnLockText(slideUnLockText);
            }
            if(!carrierText.equals(carrier_text)) {
                carrierText = carrier_text;
                theme.setCarrierText(carrierText);
            }
        }
        // Runs after both branches, so the wifi display is refreshed on every settings check.
        theme.updateWifiState(null);

    }

    /**
     * Needs mMemoRootDecor to be non-null, which holds only between the first checkSettingChange
     * and onDestroy.
     */
    public static void hideSystemUI() {
        mMemoRootDecor.setSystemUiVisibility(uiOptions);
    }
    /**
     * Applies non-sticky immersive flags, then posts hideSystemUI to the view's queue so the
     * sticky set from uiOptions is applied afterwards.
     */
    public static void hideSystemUI1() {
        mMemoRootDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);


        mMemoRootDecor.post(new Runnable() {
            @Override
            public void run() {
                hideSystemUI();
            }
        });
    }



    /**
     * Full-screen, top-left, portrait, translucent overlay; the window type is TYPE_SYSTEM_ERROR
     * below Android O and TYPE_APPLICATION_OVERLAY from O on.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(type,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Greater than O_MR1 means API 28 and up, where the cutout mode field exists; short-edges
        // mode lets the overlay extend under a notch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        return params;
    }

    /**
     * Unlocks first so the flashlight is released and state is reset, then unregisters the
     * receiver and removes and clears the static view.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        Log.i("MyApplicaion","onDestroy");
        unLockDevice();
        unregisterReceiver(mPhoneStateReceiver);
        if(mMemoRootDecor!=null) {
            mWindowManager.removeView(mMemoRootDecor);
            mMemoRootDecor = null;
        }
    }

    @Override
    public boolean stopService(Intent name) {
        Log.i("MyApplicaion","stopservice");
        return super.stopService(name);
    }

    /**
     * Maps call state to visibility: ringing and off-hook hide the overlay, idle shows it again
     * only if the lock was visible before the call.
     */
    class PhoneStateReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String state = intent.getExtras().getString("state");

            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                isCalling = false;
                if (null != mMemoRootDecor && currentVisibleLockState == View.VISIBLE) {
                    mMemoRootDecor.setVisibility(View.VISIBLE);
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                isCalling = true;
                if (null != mMemoRootDecor) {
                    mMemoRootDecor.setVisibility(View.INVISIBLE);
                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                isCalling = true;
                if (null != mMemoRootDecor) {
                    mMemoRootDecor.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void unLockScreen() {
        unLockDevice();
    }


    @Override
    public void movewindow(float detalY) {
        // Moves the view by the drag delta and clamps it at 0 so it can only slide upward;
        // example: y=-50 with delta +80 gives 30, clamped to 0.
        int currentY= (int) (mMemoRootDecor.getY()+detalY);
        if(mMemoRootDecor.getY()==0) {
            hideHackStatusBar();
        }
        if(currentY>0) {
            currentY = 0;
        }
        mMemoRootDecor.setY(currentY);
    }

    @Override
    public void endMoveEvent(boolean isUnLockEvent) {

        Log.i(TAG,"endMoveEvent " + isUnLockEvent);
        if(isUnLockEvent) {
            // Starts from at least three quarters up: with height 2000 and y=-300,
            // startY=min(-300,-1500)=-1500 and detalY=-2000+1500=-500, so the view slides from
            // -1500 to -2000.
            int startY = Math.min((int) mMemoRootDecor.getY(),-mMemoRootDecor.getHeight()*3/4);
            int detalY = -mMemoRootDecor.getHeight()-startY;

            new CountDownTimer(300,1) {
                @Override
                public void onTick(long l) {
                    // l is the milliseconds left, so progress is (300-l)/300; at l=150, y = -1500
                    // + 0.5*-500 = -1750.
                    int y = startY + (int) ((1f*(300-l)/300)*detalY);
                    mMemoRootDecor.setY(y);
                }

                @Override
                public void onFinish() {
                    unLockDevice();
                    // The view is already invisible after unLockDevice, so it is put back at the
                    // top ready for the next lock.
                    mMemoRootDecor.setY(0);
                    // Only the stored parameters change here; they take effect the next time a
                    // view is added with them.
                    mWindowAttributes.y = 0;

                }
            }.start();

        }
        else {
            // Cancelled swipe: slides back from the current offset to 0 over 200 ms.
            int detalY = (int) mMemoRootDecor.getY();
            int durration = 200;
            new CountDownTimer(durration,1) {
                @Override
                public void onTick(long l) {
                    long ms = durration-l;
                    // durration-ms equals l, so y = l/200*detalY; with detalY=-300, y is -300 at
                    // the start, -150 at l=100 and 0 at the end.
                    int y = (int) ((1f*(durration-ms)/durration)*detalY);
                    mMemoRootDecor.setY(y);
                }

                @Override
                public void onFinish() {
                    mMemoRootDecor.setY(0);
                    showHackStatusBar();
                }
            }.start();

        }
    }





    /**
     * The flashlight methods forward the theme's requests straight to the provider created in
     * onCreate.
     */
    @Override
    public boolean checkFlashLightStatus(){
        return mFlashLightProvider.checkFlashLightStatus();
    }

    @Override
    public boolean isFlashLightOn() {
        return mFlashLightProvider.isFlashLightOn();
    }

    @Override
    public void turnFlashLightOn() {
        mFlashLightProvider.turnFlashLightOn();
    }

    @Override
    public void turnFlashLightOff() {
        mFlashLightProvider.turnFlashLightOff();
    }

    @Override
    public void release() {
        mFlashLightProvider.release();
    }

    /**
     * Hides the overlay, records the unlock time for onStartCommand, releases the flashlight, and
     * marks the lock state INVISIBLE so a call ending later does not re-show it.
     */
    void unLockDevice() {
        hideHackStatusBar();

        mLastUnlockTime = System.currentTimeMillis();
        // The null check covers calls before onCreate has built the provider.
        if(mFlashLightProvider!=null)
            mFlashLightProvider.release();
        currentVisibleLockState = View.INVISIBLE;
        if(mMemoRootDecor != null)
            mMemoRootDecor.setVisibility(View.INVISIBLE);

        // Only themes that also implement ScreenThemeListener are switched back to HOME mode.
        if(theme instanceof ScreenThemeListener){
            ((ScreenThemeListener) theme).changeMode(LockHomeThemeXOSView.ViewMode.HOME);
        }


    }

    // no-op
    private void hideHackStatusBar() {
    }

    // no-op
    private void showHackStatusBar() {
    }
}
