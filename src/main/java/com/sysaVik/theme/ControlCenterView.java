/*
 * Builds and runs a control-centre panel. It inflates one layout and wires quick toggles for
 * flashlight, rotation lock, do-not-disturb, Wi-Fi and Bluetooth. It also wires shortcut buttons
 * that start TransparentActivity with an integer ACTIVITY_CALL code, brightness and volume sliders
 * that write system settings and the music stream, and a small music player that sends media key
 * events. Callers first call getView(), which inflates the root, registers the settings observer
 * and builds the media filter. They then call init(), which finds every widget and registers a
 * music receiver. startScaleAnimator() plays the entry animation and destroyView() unregisters
 * what init() and getView() registered. The fields are shared across these calls, so skipping or
 * reordering a step leaves later code working on null references.
 */
package com.sysaVik.theme;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysaVik.R;

/**
 * Holds one inflated root view plus references to the widgets inside it. The fields are filled by
 * getView() and init(), so apart from the constructor, setPassCodeEnable and unLockDevice, the
 * methods expect both to have run.
 */
public class ControlCenterView {

    /**
     * Log tag used by the legacy metadata receiver.
     */
    private static final String TAG = "ControlCenterView";

    private Context mContext;
    /**
     * Source of the flashlight state and the target of flashlight toggles and of unLockDevice().
     */
    private ScreenServiceListener mScreenListener;
    /**
     * Told about Wi-Fi toggles, and asked to open settings when a passcode is enabled.
     */
    private ScreenThemeListener mScreenThemeListener;

    /**
     * The two panels only get a press-scale touch effect. Group 1 is found in initBottomFeature()
     * and group 2 in initMusicPlayer().
     */
    private LinearLayout mControlCenterGroup1;
    private LinearLayout mControlCenterGroup2;

    private ImageView mFlashLight;
    private ImageView mCamera;
    private ImageView mCalculator;
    private ImageView mAlarm;

    private TextView mSubTitle;
    private TextView mTitle;
    /**
     * The brightness bar always runs 0..100. The volume bar's range is set later to the music
     * stream's maximum.
     */
    private VerticalSeekBar mBrightnessSeekBar;
    private VerticalSeekBar mVolumeSeekBar;

    private ImageView mLockRotate;
    private ImageView mDnD;

    /**
     * Assigned in initVolumeSeekBar(). The pre-Lollipop branch of init(), the media buttons, the
     * volume listener and the observer all read it afterwards.
     */
    private AudioManager mAudioManager;
    private NotificationManager mNotificationManager;

    private TextView mSettings;
    private ImageView mWifi;
    private BluetoothAdapter mBluetoothAdapter;
    private ImageView mBluetooth;
    private ImageView mCellular;
    private ImageView mAirplane;

    // music player
    private ImageView mPrev;
    private ImageView mNext;
    private ImageView mPlay;

    private WifiManager mWifiManager;

    /**
     * The panel's own idea of whether music is playing; setPlayResource() draws the play/pause
     * icon from it. It is set from the service or AudioManager in init(), and flipped locally on
     * each play tap.
     */
    private boolean mMusicRunning = false;
    /**
     * Read each time the settings button is tapped, so changing it after init() still takes
     * effect.
     */
    private boolean isPassCodeEnable;

    /**
     * Containers for the two sliders, used only by the entry animation in startScaleAnimator().
     */
    RelativeLayout mBrightnessView;
    RelativeLayout mVolumeView;

    /**
     * Registered once in getView() and unregistered in destroyView().
     */
    private SettingsVolumeObserver mSettingsVolumeObserver;

    /**
     * Inflated on the first getView() call; later calls return the same instance.
     */
    private View mRootView;

    /**
     * Registered in init() on Lollipop and later for MusicControlService.MEDIA_UPDATE. It ignores
     * the intent's extras and rereads the static fields that the service publishes.
     */
    private BroadcastReceiver mMusicControlLisener = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {

            mTitle.setText(MusicControlService.currentSong);
            mSubTitle.setText(MusicControlService.currentArtist);
            // Any playback state other than STATE_PLAYING, such as paused, buffering or stopped,
            // counts as not running and shows the play icon.
            if (MusicControlService.currentlyPlayingState == PlaybackState.STATE_PLAYING) {
                mMusicRunning = true;
            } else {
                mMusicRunning = false;
            }
            setPlayResource();
        }
    };

    /**
     * Duration in milliseconds shared by the press-scale, pulse and entry animations.
     */
    private static final int SCALE_ANIMATION_DURATION = 200;

    /**
     * Only stores the collaborators; no view exists until getView() runs.
     */
    public ControlCenterView(Context context, ScreenServiceListener listener, ScreenThemeListener themeListener) {
        mContext = context;
        mScreenListener = listener;
        mScreenThemeListener = themeListener;
    }

    /**
     * Inflates without a parent, so the root's own layout_* attributes are not applied here;
     * whoever attaches the view supplies them. Repeated calls reuse mRootView, but the media
     * filter is rebuilt each time.
     */
    public View getView() {
        if (mRootView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            mRootView = li.inflate(R.layout.control_center_layout, null);
        }

        // The null guard keeps repeated getView() calls from registering a second observer. With
        // notifyForDescendants set to true, a change to any Settings.System entry triggers
        // onChange, and onChange then rereads the music volume. new Handler() binds to the calling
        // thread's looper, so this must run on a looper thread for callbacks to arrive.
        if (mSettingsVolumeObserver == null) {
            mSettingsVolumeObserver = new SettingsVolumeObserver(new Handler());
            mContext.getContentResolver().registerContentObserver(
                    android.provider.Settings.System.CONTENT_URI, true,
                    mSettingsVolumeObserver);
        }

        //Music Control
        mMediaFilter = new IntentFilter();
        mMediaFilter.addAction("com.android.music.metachanged");
        mMediaFilter.addAction("com.htc.music.metachanged");
        mMediaFilter.addAction("fm.last.android.metachanged");
        mMediaFilter.addAction("com.sec.android.app.music.metachanged");
        mMediaFilter.addAction("com.nullsoft.winamp.metachanged");
        mMediaFilter.addAction("com.amazon.mp3.metachanged");
        mMediaFilter.addAction("com.zing.mp3.metachanged");
        mMediaFilter.addAction("com.miui.player.metachanged");
        mMediaFilter.addAction("com.real.IMP.metachanged");
        mMediaFilter.addAction("com.sonyericsson.music.metachanged");
        mMediaFilter.addAction("com.rdio.android.metachanged");
        mMediaFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        mMediaFilter.addAction("com.andrew.apollo.metachanged");

        // Callers attach this view before init(), because init() searches it for child widgets.
        return mRootView;
    }

    /**
     * Only picks which settings screen the settings button opens.
     */
    public void setPassCodeEnable(boolean isEnable) {
        this.isPassCodeEnable = isEnable;
    }

    /**
     * Must follow getView(), because every init helper calls findViewById on mRootView. The order
     * inside also matters. initVolumeSeekBar() sets mAudioManager before the legacy branch below
     * calls isMusicActive(). initMusicPlayer() sets mPlay, mTitle and mSubTitle before they are
     * written here.
     */
    public void init() {
        initBrightnessSeekBar();
        initVolumeSeekBar();
        initMusicPlayer();
        initBottomFeature();

        // On Lollipop and later, the panel listens to the service's update broadcast, then seeds
        // title, artist and play state from the service's current values. This way the panel is
        // correct before the first broadcast arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(MusicControlService.MEDIA_UPDATE);
            mContext.registerReceiver(mMusicControlLisener, intentFilter);
            mTitle.setText(MusicControlService.currentSong);
            mSubTitle.setText(MusicControlService.currentArtist);
            if (MusicControlService.currentlyPlayingState == PlaybackState.STATE_PLAYING) {
                mMusicRunning = true;
            } else {
                mMusicRunning = false;
            }
            setPlayResource();
        } else {
            mContext.registerReceiver(mReceiver, mMediaFilter);
            if (mAudioManager.isMusicActive()) {
                mMusicRunning = true;
            } else {
                mMusicRunning = false;
            }

            setPlayResource();
        }
    }

    /**
     * Shows the pause icon while mMusicRunning is true and the play icon otherwise. Every path
     * that changes the flag calls this afterwards.
     */
    private void setPlayResource() {
        if (mMusicRunning) {
            mPlay.setImageResource(R.drawable.ios11_control_center_music_pause);
        } else {
            mPlay.setImageResource(R.drawable.ios11_control_center_music_play);
        }
    }

    /**
     * Binds the music panel. The play, previous and next buttons each send a key press and release
     * pair for their media key code.
     */
    private void initMusicPlayer() {

        mControlCenterGroup2 = mRootView.findViewById(R.id.control_center_group_2);

        // Returning true consumes every touch on the panel. It grows to 1.03 on down and shrinks
        // back on up or cancel. Events that do reach the panel itself therefore never become a
        // click on it.
        mControlCenterGroup2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                }
                return true;
            }
        });

        mPlay = mRootView.findViewById(R.id.control_center_music_control_play);
        mPrev = mRootView.findViewById(R.id.control_center_music_control_previous);
        mNext = mRootView.findViewById(R.id.control_center_music_control_next);

        mTitle = mRootView.findViewById(R.id.control_center_music_title);
        mSubTitle = mRootView.findViewById(R.id.control_center_music_sub_title);

        // Sends KEYCODE_MEDIA_PLAY_PAUSE as a down event followed by an up event, which together
        // form one complete button press.
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

                // From KitKat on, AudioManager.dispatchMediaKeyEvent hands the key to the current
                // media receiver. Earlier releases broadcast ACTION_MEDIA_BUTTON intents instead,
                // stamping both with the same uptime.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAudioManager.dispatchMediaKeyEvent(downEvent);
                    mAudioManager.dispatchMediaKeyEvent(upEvent);
                } else {
                    long eventTime = SystemClock.uptimeMillis();
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                            new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
                    mContext.sendBroadcast(downIntent, null);

                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                            new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0));
                    mContext.sendBroadcast(upIntent, null);
                }

                // Flips the icon right away instead of waiting for the player. On Lollipop and
                // later, the next MEDIA_UPDATE broadcast overwrites the flag with the real state.
                mMusicRunning = !mMusicRunning;
                setPlayResource();
            }
        });

        // Previous-track press. Unlike play, it leaves mMusicRunning and the icon as they are.
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAudioManager.dispatchMediaKeyEvent(downEvent);
                    mAudioManager.dispatchMediaKeyEvent(upEvent);
                } else {
                    long eventTime = SystemClock.uptimeMillis();
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                            new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
                    mContext.sendBroadcast(downIntent, null);

                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                            new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0));
                    mContext.sendBroadcast(upIntent, null);
                }
            }
        });

        // Next-track press, built the same way as previous, with KEYCODE_MEDIA_NEXT.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mAudioManager.dispatchMediaKeyEvent(downEvent);
                    mAudioManager.dispatchMediaKeyEvent(upEvent);
                } else {
                    long eventTime = SystemClock.uptimeMillis();
                    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    downIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                            new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0));
                    mContext.sendBroadcast(downIntent, null);

                    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    upIntent.putExtra(Intent.EXTRA_KEY_EVENT,
                            new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0));
                    mContext.sendBroadcast(upIntent, null);
                }
            }
        });
    }

    /**
     * Runs a scale animation from the "from" pair to the "to" pair, and when it ends, starts
     * scaleView back the other way. The result is a pulse of two 200 ms legs, about 400 ms in all.
     */
    private void scaleUpScaleDown(final View view, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY) {
        ObjectAnimator objectAnimator;
        PropertyValuesHolder scaleXValue = PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX);
        PropertyValuesHolder scaleYValue = PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY);
        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXValue, scaleYValue);
        objectAnimator.setDuration(SCALE_ANIMATION_DURATION);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Swapping the arguments returns the view to its starting scale.
                scaleView(view, toScaleX, fromScaleX, toScaleY, fromScaleY);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * SCREEN_BRIGHTNESS is stored on a 0..255 scale, while the bar runs 0..100. Dividing by 2.55
     * maps between them; for example, 128 / 2.55 = 50.19, truncated to 50. If the setting is
     * missing, the value stays 0 and the bar starts empty.
     */
    private void initBrightnessSeekBar() {
        mBrightnessView = mRootView.findViewById(R.id.control_center_brightness);
        mBrightnessSeekBar = mRootView.findViewById(R.id.brightness_seekbar);

        mBrightnessSeekBar.setMax(100);
        // mutate() gives this bar its own thumb drawable, so hiding it with alpha 0 does not
        // change other widgets that share the same drawable.
        mBrightnessSeekBar.getThumb().mutate().setAlpha(0);
        double currentBrightness = 0;
        try {
            currentBrightness = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        mBrightnessSeekBar.setProgress((int) (currentBrightness / 2.55));
        // The listener is attached after setProgress, so placing the initial value does not write
        // brightness back into settings.
        mBrightnessSeekBar.setOnSeekBarChangeListener(mOnBrightnessChangeListener);
    }

    private void initVolumeSeekBar() {
        // This is also where the shared mAudioManager is obtained. init() and the music buttons
        // depend on it, which is why this helper runs before them.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        mVolumeView = mRootView.findViewById(R.id.control_center_volume);
        mVolumeSeekBar = mRootView.findViewById(R.id.volume_seekbar);

        // Reads the stream's maximum and current volume on a worker thread. It then posts to the
        // bar so that setMax and setProgress run on the UI thread. Until that runnable runs, the
        // bar keeps its layout defaults.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                final int curVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                mVolumeSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        mVolumeSeekBar.setMax(maxVol);
                        mVolumeSeekBar.setProgress(curVol);
                    }
                });
            }
        }).start();
        // The listener is attached before the posted runnable runs. That runnable's setProgress
        // therefore reaches mOnVolumeChangeListener, which sets the music stream to the value just
        // read.
        mVolumeSeekBar.getThumb().mutate().setAlpha(0);
        mVolumeSeekBar.setOnSeekBarChangeListener(mOnVolumeChangeListener);
    }

    /**
     * Animates scaleX and scaleY together from the given start to end values over 200 ms. Callers
     * use 1.0 → 1.03 for a press and 1.03 → 1.0 for a release.
     */
    public void scaleView(View view, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY) {
        ObjectAnimator objectAnimator;
        PropertyValuesHolder scaleXValue = PropertyValuesHolder.ofFloat("scaleX", fromScaleX, toScaleX);
        PropertyValuesHolder scaleYValue = PropertyValuesHolder.ofFloat("scaleY", fromScaleY, toScaleY);
        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXValue, scaleYValue);
        objectAnimator.setDuration(SCALE_ANIMATION_DURATION);
        objectAnimator.start();
    }

    /**
     * Binds the tiles under the sliders. Several tiles share one touch pattern: press-scale on
     * down, shrink on up or cancel, and an action on up only when the gesture counts as a tap.
     */
    private void initBottomFeature() {

        mFlashLight = mRootView.findViewById(R.id.control_center_flash_light);
        // The initial look comes from checkFlashLightStatus(), while taps later decide using
        // isFlashLightOn().
        if (mScreenListener.checkFlashLightStatus()) {
            mFlashLight.setImageResource(R.drawable.ios11_control_center_flashlight_on);
            mFlashLight.setBackgroundResource(R.drawable.control_center_flash_light_on_shape);
        } else {
            mFlashLight.setImageResource(R.drawable.ios11_control_center_flashlight_off);
            mFlashLight.setBackgroundResource(R.drawable.control_center_group_shape);
        }

        mFlashLight.setClickable(true);
        // Without flash hardware, the tile is disabled and gets no touch listener, so it never
        // calls into the listener.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // Disable Flash Light button
            mFlashLight.setEnabled(false);
        } else {
            // On down, the listener records the position. A release counts as a tap only when the
            // finger moved at most 20 px on each axis and the press lasted under 200 ms. For
            // example, down at (10,10) and up at (25,40) gives dy = 30, so it is not a tap. A 250
            // ms hold is not a tap either.
            mFlashLight.setOnTouchListener(new View.OnTouchListener() {
                private float startX;
                private float startY;
                private int CLICK_ACTION_THRESHOLD = 20;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // release
                            scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                            break;
                        case MotionEvent.ACTION_UP:
                            // release
                            scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                            float endX = event.getX();
                            float endY = event.getY();
                            // The icon is updated before the listener is asked to switch the
                            // light, so the tile reflects the requested state immediately.
                            if (isAClick(startX, endX, startY, endY) && (event.getEventTime() - event.getDownTime() < 200)) {
                                if (mScreenListener.isFlashLightOn()) {
                                    mFlashLight.setImageResource(R.drawable.ios11_control_center_flashlight_off);
                                    mFlashLight.setBackgroundResource(R.drawable.control_center_group_shape);
                                    mScreenListener.turnFlashLightOff();
                                } else {
                                    mFlashLight.setImageResource(R.drawable.ios11_control_center_flashlight_on);
                                    mFlashLight.setBackgroundResource(R.drawable.control_center_flash_light_on_shape);
                                    mScreenListener.turnFlashLightOn();
                                }
                            }
                            break;
                    }
                    return true;
                }

                // The comparison is strict, so a movement of exactly 20 px still counts as a tap.
                private boolean isAClick(float startX, float endX, float startY, float endY) {
                    float differenceX = Math.abs(startX - endX);
                    float differenceY = Math.abs(startY - endY);
                    if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                        return false;
                    }
                    return true;
                }
            });
        }

        mCamera = mRootView.findViewById(R.id.control_center_camera);
        mCamera.setClickable(true);
        // A tap starts TransparentActivity with ACTIVITY_CALL 2. That activity decides what each
        // code does.
        mCamera.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private int CLICK_ACTION_THRESHOLD = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        float endX = event.getX();
                        float endY = event.getY();
                        if (isAClick(startX, endX, startY, endY) && (event.getEventTime() - event.getDownTime() < 200)) {
                            Intent i = new Intent(mContext, TransparentActivity.class);
                            i.putExtra("ACTIVITY_CALL", 2);
                            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an
                            // Activity. CLEAR_TOP reuses an existing TransparentActivity in that
                            // task instead of stacking another.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(i);
                        }
                        break;
                }
                return true;
            }

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                    return false;
                }
                return true;
            }
        });

        mCalculator = mRootView.findViewById(R.id.control_center_calculator);
        mCalculator.setClickable(true);
        // The same tap pattern as the camera tile, but it sends ACTIVITY_CALL 3.
        mCalculator.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private int CLICK_ACTION_THRESHOLD = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        float endX = event.getX();
                        float endY = event.getY();
                        if (isAClick(startX, endX, startY, endY) && (event.getEventTime() - event.getDownTime() < 200)) {
                            Intent i = new Intent(mContext, TransparentActivity.class);
                            i.putExtra("ACTIVITY_CALL", 3);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(i);
                        }
                        break;
                }
                return true;
            }

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                    return false;
                }
                return true;
            }
        });

        mAlarm = mRootView.findViewById(R.id.control_center_alarm);
        mAlarm.setClickable(true);
        // The same tap pattern again, sending ACTIVITY_CALL 4.
        mAlarm.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private int CLICK_ACTION_THRESHOLD = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        float endX = event.getX();
                        float endY = event.getY();
                        if (isAClick(startX, endX, startY, endY) && (event.getEventTime() - event.getDownTime() < 200)) {
                            Intent i = new Intent(mContext, TransparentActivity.class);
                            i.putExtra("ACTIVITY_CALL", 4);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(i);
                        }
                        break;
                }
                return true;
            }

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                    return false;
                }
                return true;
            }
        });

        // ACCELEROMETER_ROTATION 1 means auto-rotate is on, which this tile shows with the
        // lock_device_on image and the group 3 shape. If the setting is missing, neither image is
        // set and the layout's default remains.
        mLockRotate = mRootView.findViewById(R.id.control_center_lock_rotate);
        try {
            if (android.provider.Settings.System.getInt(
                    mContext.getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION) == 1) {
                mLockRotate.setImageResource(R.drawable.ios11_control_center_lock_device_on);
                mLockRotate.setBackgroundResource(R.drawable.control_center_group_3_shape);
            } else {
                mLockRotate.setImageResource(R.drawable.ios11_control_center_lock_device_off);
                mLockRotate.setBackgroundResource(R.drawable.control_center_group_shape);
            }
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        mLockRotate.setClickable(true);
        mLockRotate.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private int CLICK_ACTION_THRESHOLD = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        float endX = event.getX();
                        float endY = event.getY();
                        if (isAClick(startX, endX, startY, endY) && (event.getEventTime() - event.getDownTime() < 200)) {
                            // Each tap flips the system rotation setting and redraws this tile.
                            setRotationScreenFromSettings();
                        }
                        break;
                }
                return true;
            }

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                    return false;
                }
                return true;
            }
        });

        // Also used later by setDoNotDisturb(), which relies on this assignment having happened
        // first.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mDnD = mRootView.findViewById(R.id.control_center_dnd);
        // From Marshmallow on, any interruption filter other than ALL counts as do-not-disturb on.
        // Below that, the global "zen_mode" value decides: 0 is off and anything else is on.
        // Before JELLY_BEAN_MR1 the tile keeps its layout image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mNotificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL) {
                mDnD.setImageResource(R.drawable.ios11_control_center_dnd_on);
                mDnD.setBackgroundResource(R.drawable.control_center_group_3_shape);
            } else {
                mDnD.setImageResource(R.drawable.ios11_control_center_dnd_off);
                mDnD.setBackgroundResource(R.drawable.control_center_group_shape);
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (Settings.Global.getInt(mContext.getContentResolver(), "zen_mode") == 0) {
                        mDnD.setImageResource(R.drawable.ios11_control_center_dnd_off);
                        mDnD.setBackgroundResource(R.drawable.control_center_group_shape);
                    } else {
                        mDnD.setImageResource(R.drawable.ios11_control_center_dnd_on);
                        mDnD.setBackgroundResource(R.drawable.control_center_group_3_shape);
                    }
                }
            } catch (SettingNotFoundException e) {
                e.printStackTrace();
            }

        }
        mDnD.setClickable(true);
        mDnD.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private int CLICK_ACTION_THRESHOLD = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        float endX = event.getX();
                        float endY = event.getY();
                        if (isAClick(startX, endX, startY, endY) && (event.getEventTime() - event.getDownTime() < 200)) {
                            // Each tap flips the interruption state and redraws this tile.
                            setDoNotDisturb();
                        }
                        break;
                }
                return true;
            }

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                    return false;
                }
                return true;
            }
        });

        mControlCenterGroup1 = mRootView.findViewById(R.id.control_center_group_1);

        // Same press-scale feedback as group 2. Consuming every event here keeps the group's scale
        // from fighting the child tiles' own scale animations only as far as the children handle
        // touches first.
        mControlCenterGroup1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                }

                return true;
            }
        });

        // The Wi-Fi tile's first look comes from isWifiEnabled() at init time. It has a plain
        // click listener, with no press-scale and no tap filter.
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mWifi = mRootView.findViewById(R.id.control_center_wifi);
        if (mWifiManager.isWifiEnabled()) {
            mWifi.setImageResource(R.drawable.ios11_control_center_wifi_on);
            mWifi.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
        } else {
            mWifi.setImageResource(R.drawable.ios11_control_center_wifi_off);
            mWifi.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
        }
        mWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon and the theme listener are updated from the requested state right after
                // setWifiEnabled, without re-reading the adapter.
                if (mWifiManager.isWifiEnabled()) {
                    mWifiManager.setWifiEnabled(false);
                    mWifi.setImageResource(R.drawable.ios11_control_center_wifi_off);
                    mWifi.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
                    mScreenThemeListener.updateWifiState(false);
                } else {
                    mWifiManager.setWifiEnabled(true);
                    mWifi.setImageResource(R.drawable.ios11_control_center_wifi_on);
                    mWifi.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
                    mScreenThemeListener.updateWifiState(true);

                }
            }
        });

        // The Bluetooth tile reuses the Wi-Fi on/off shapes. enable() and disable() only start the
        // switch, so the icon shows the requested state, not a confirmed one.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetooth = mRootView.findViewById(R.id.control_center_bluetooth);
        if (mBluetoothAdapter.isEnabled()) {
            mBluetooth.setImageResource(R.drawable.ios11_control_center_bluetooth_on);
            mBluetooth.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
        } else {
            mBluetooth.setImageResource(R.drawable.ios11_control_center_bluetooth_off);
            mBluetooth.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
        }
        mBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                    mBluetooth.setImageResource(R.drawable.ios11_control_center_bluetooth_off);
                    mBluetooth.setBackgroundResource(R.drawable.control_center_wifi_off_shape);
                } else {
                    mBluetoothAdapter.enable();
                    mBluetooth.setImageResource(R.drawable.ios11_control_center_bluetooth_on);
                    mBluetooth.setBackgroundResource(R.drawable.control_center_wifi_on_shape);
                }
            }
        });

        // Cellular and airplane are plain clicks that only start TransparentActivity, with codes 5
        // and 6. They get no press-scale and no tap filter.
        mCellular = mRootView.findViewById(R.id.control_center_cellular);
        mCellular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext, TransparentActivity.class);
                i.putExtra("ACTIVITY_CALL", 5);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i);
            }
        });

        mAirplane = mRootView.findViewById(R.id.control_center_airplane);
        mAirplane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext, TransparentActivity.class);
                i.putExtra("ACTIVITY_CALL", 6);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(i);
            }
        });

        // The settings button uses the tap filter. Without a passcode it starts
        // TransparentActivity with ACTIVITY_CALL 8; with one, it hands off to the theme listener's
        // openSettingActivity().
        mSettings = mRootView.findViewById(R.id.control_center_settings);

        mSettings.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;
            private int CLICK_ACTION_THRESHOLD = 20;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        scaleView(v, 1.0f, 1.03f, 1.0f, 1.03f);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                        // release
                        scaleView(v, 1.03f, 1.0f, 1.03f, 1.0f);
                        float endX = event.getX();
                        float endY = event.getY();
                        if (isAClick(startX, endX, startY, endY) && (event.getEventTime() - event.getDownTime() < 200)) {
                            if (!isPassCodeEnable) {
                                Intent i = new Intent(mContext, TransparentActivity.class);
                                i.putExtra("ACTIVITY_CALL", 8);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(i);
                            } else {
                                mScreenThemeListener.openSettingActivity();
                            }
                        }
                        break;
                }
                return true;
            }

            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * From Marshmallow on, this toggles between INTERRUPTION_FILTER_ALL and
     * INTERRUPTION_FILTER_ALARMS. If setting ALARMS throws, it returns before the icon changes.
     * Below Marshmallow, it flips the global "zen_mode" between 0 and 1. Each putInt comes before
     * its icon update, so a SecurityException leaves the tile unchanged.
     */
    private void setDoNotDisturb() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (mNotificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL) {
                mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                mDnD.setImageResource(R.drawable.ios11_control_center_dnd_off);
                mDnD.setBackgroundResource(R.drawable.control_center_group_shape);
            } else {
                try {
                    mNotificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                } catch (Exception e) {
                    // Can't change the DND mode on this device
                    return;
                }

                mDnD.setImageResource(R.drawable.ios11_control_center_dnd_on);
                mDnD.setBackgroundResource(R.drawable.control_center_group_3_shape);
            }
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    if (Settings.Global.getInt(mContext.getContentResolver(), "zen_mode") == 0) {

                        Settings.Global.putInt(mContext.getContentResolver(),
                                "zen_mode", 1);
                        mDnD.setImageResource(R.drawable.ios11_control_center_dnd_on);
                        mDnD.setBackgroundResource(R.drawable.control_center_group_3_shape);
                    } else {
                        Settings.Global.putInt(mContext.getContentResolver(),
                                "zen_mode", 0);
                        mDnD.setImageResource(R.drawable.ios11_control_center_dnd_off);
                        mDnD.setBackgroundResource(R.drawable.control_center_group_shape);
                    }
                }
            } catch (SettingNotFoundException | SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When auto-rotate is on, the current display rotation is saved into USER_ROTATION before
     * auto-rotate is turned off. With auto-rotate disabled, the system uses USER_ROTATION, so the
     * screen stays in its present orientation. When auto-rotate is off, it is re-enabled; a
     * failure returns before the icon changes.
     */
    public void setRotationScreenFromSettings() {
        try {
            if (android.provider.Settings.System.getInt(
                    mContext.getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION) == 1) {

                WindowManager windowManager = (WindowManager)
                        mContext.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // Save current rotation
                Settings.System.putInt(
                        mContext.getContentResolver(), Settings.System.USER_ROTATION,
                        display.getRotation());
                Settings.System.putInt(
                        mContext.getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION,
                        0);
                mLockRotate.setImageResource(R.drawable.ios11_control_center_lock_device_off);
                mLockRotate.setBackgroundResource(R.drawable.control_center_group_shape);
            } else {
                try {
                    Settings.System.putInt(
                            mContext.getContentResolver(),
                            android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
                } catch (Exception e) {
                    // Can't change the rotate mode on this device
                    return;
                }
                mLockRotate.setImageResource(R.drawable.ios11_control_center_lock_device_on);
                mLockRotate.setBackgroundResource(R.drawable.control_center_group_3_shape);
            }
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows and fades in these eleven views from scale 0 and alpha 0, then shows the root. It
     * needs init() to have filled every field. It also needs the views to be measured, so that
     * scaleAnimation can centre their pivots.
     */
    public void startScaleAnimator() {
        scaleAnimation(mControlCenterGroup1);
        scaleAnimation(mControlCenterGroup2);
        scaleAnimation(mLockRotate);
        scaleAnimation(mDnD);
        scaleAnimation(mSettings);
        scaleAnimation(mBrightnessView);
        scaleAnimation(mVolumeView);
        scaleAnimation(mFlashLight);
        scaleAnimation(mAlarm);
        scaleAnimation(mCalculator);
        scaleAnimation(mCamera);
        mRootView.setVisibility(View.VISIBLE);
    }

    /**
     * The pivot is set from the measured size using integer division; for example, a width of 301
     * gives a pivot X of 150. An unmeasured view has a size of 0, so it would grow from its
     * top-left corner.
     */
    private void scaleAnimation(final View view) {
        ObjectAnimator objectAnimator;
        PropertyValuesHolder scaleXValue = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder scaleYValue = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        PropertyValuesHolder alphaPropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        view.setPivotX(view.getMeasuredWidth() / 2);
        view.setPivotY(view.getMeasuredHeight() / 2);
        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXValue, scaleYValue,
                alphaPropertyValuesHolder);
        objectAnimator.setDuration(SCALE_ANIMATION_DURATION);
        objectAnimator.start();
        // Alpha 0 equals the animation's start value, so the view stays hidden until the
        // animator's frames take over.
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
    }

    //Music control
    private IntentFilter mMediaFilter;

    /**
     * The pre-Lollipop metadata receiver. It shows the "track" and "artist" extras and logs the
     * action and any "command" extra. It redraws the play button from the current mMusicRunning,
     * which this receiver does not change.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, intent.getAction() + " / " + intent.getStringExtra("command"));
            String artist = intent.getStringExtra("artist");
            String track = intent.getStringExtra("track");

            mTitle.setText(track);
            mSubTitle.setText(artist);

            setPlayResource();
        }
    };

    /**
     * Keeps the volume bar in step with the music stream whenever any Settings.System entry
     * changes, including changes made outside this panel.
     */
    public class SettingsVolumeObserver extends ContentObserver {

        public SettingsVolumeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // The observer is registered in getView(), before init() creates the bar and audio
            // manager. Until then, callbacks are ignored.
            if (mVolumeSeekBar != null && mAudioManager != null) {
                mVolumeSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }

    }

    /**
     * init() registered only one of the two receivers, chosen by the same SDK check. The observer
     * comes from getView(). Calling this before init() would unregister a receiver that was never
     * registered, which makes unregisterReceiver throw IllegalArgumentException.
     */
    public void destroyView() {
        // only the receiver registered in init() for this SDK level can be unregistered
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext.unregisterReceiver(mMusicControlLisener);
        } else {
            mContext.unregisterReceiver(mReceiver);
        }
        mContext.getContentResolver().unregisterContentObserver(mSettingsVolumeObserver);
    }

    /**
     * Writes every progress change to the music stream, ignoring fromUser, so updates from the
     * observer and the startup runnable also pass through here. Flags of 0 mean the system volume
     * UI is not shown.
     */
    SeekBar.OnSeekBarChangeListener mOnVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            scaleView(seekBar, 1.0f, 1.03f, 1.0f, 1.03f);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scaleView(seekBar, 1.03f, 1.0f, 1.03f, 1.0f);
        }
    };

    /**
     * Maps progress 0..100 onto SCREEN_BRIGHTNESS 0..255; for example, 50 becomes 0.5 × 255 =
     * 127.5, stored as 127. Manual mode is written first so that the value takes effect. A failure
     * on either write, such as a missing WRITE_SETTINGS grant, shows a toast instead.
     */
    SeekBar.OnSeekBarChangeListener mOnBrightnessChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            float brightness = progress / 100f;
            try {
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                        (int) (brightness * 255));
            } catch (Exception e) {
                Toast.makeText(mContext, "Please add write setting permission", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            scaleView(seekBar, 1.0f, 1.03f, 1.0f, 1.03f);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            scaleView(seekBar, 1.03f, 1.0f, 1.03f, 1.0f);
        }
    };

    /**
     * Only delegates to the screen listener; no state in this class changes.
     */
    public void unLockDevice() {
        mScreenListener.unLockScreen();
    }
}
