/*
 * Builds and drives a lock-screen home view made of a clock and date, a media control panel, and a
 * list of device notifications grouped under day headers. The constructor registers receivers at
 * once: time changes always, and media updates on API 21 and up. getView must run before any
 * method that touches widgets, because it inflates the layout, wires the music panel and creates
 * the adapter. A notification list arrives by broadcast and is parsed, sorted and grouped on a
 * worker thread under listUpdateLock. The result reaches the adapter through a post to the
 * RecyclerView. destroy unregisters everything and then nulls the context.
 */
package com.sysaVik.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysaVik.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class LockHomeScreenView {
    /**
     * Tag for every Log call in this class, taken from the runtime class name.
     */
    String TAG = getClass().getName();
    TextView mTime;
    TextView mDate;
    Context mContext;
    LockHomeRecycleAdapter mAdapter;
    RecyclerView mRecycleView;
    /**
     * Rebuilt from scratch by each createAndViewNotificationList call, with header rows and
     * notification rows interleaved in display order.
     */
    ArrayList<LockHomeRecycleDataItem> listdata;
    ScreenThemeListener mSreenThemeListener;
    BroadcastReceiver mTimeChangeReceiver;
    /**
     * Stays null until registerNotificationReceiver runs, and is reset to null whenever it is
     * unregistered, so the null checks decide whether an unregister is due.
     */
    BroadcastReceiver mNotificationListChange = null;
    BroadcastReceiver mMusicControlLisener = null;
    BroadcastReceiver mReceiver = null;
    SettingsVolumeObserver mSettingsVolumeObserver = null;
    /**
     * Picks the clock pattern in updateTime: "HH:mm" when true, "hh:mm a" when false.
     */
    boolean is24TimeFormat = true;
    View rootView = null;
    //for multithread
    Object listUpdateLock = new Object();
    /**
     * The list the adapter shows. Each rebuild replaces it by reference, and the new list is
     * passed to the adapter through updateData.
     */
    ArrayList<LockHomeRecycleDataItem> listdataforview;
    /**
     * Last metadata object drawn. updateMusicPanelAPI21 compares it by reference, so art and
     * labels are only redrawn when the service publishes a different object.
     */
    MediaMetadata mCurrentMeta = null;
    /**
     * User setting. While it is false the panel is kept GONE, whatever the playback state.
     */
    boolean mMusicVisibilitySetting = true;
    /**
     * Set when the service reports playing or paused. It lets setMusicControlVisibility bring the
     * panel back without waiting for the next media update.
     */
    boolean mHasMusicPlaying = false;
    /**
     * Drives the play/pause icon. A tap flips it at once, and the next playback update overwrites
     * it.
     */
    boolean mIsMusicPlaying = false;

    MusicPannel mMusicPannel;

    /**
     * Holder for the panel's widgets and helpers. initMusicPanel fills the widget and AudioManager
     * fields, so they are null until getView has run.
     */
    public static final class MusicPannel {
        View pannel;
        SeekBar timeSeekBar;
        TextView startTime;
        TextView endTime;
        ImageView musicIcon;
        TextView album;
        TextView song;
        TextView band;
        ImageView musicPreviosbtn;
        ImageView musicNextbtn;
        ImageView musicPlaybtn;
        SeekBar voiceSeekBar;
        /**
         * Timer that moves the position display forward between service updates. Each update
         * cancels it and creates a new one.
         */
        CountDownTimer coundDownTime = null;
        /**
         * Formats millisecond positions as minutes and seconds. Minutes wrap at 60, so 3725000 ms
         * (62 min 5 s) shows as "02:05".
         */
        SimpleDateFormat dateformat = new SimpleDateFormat("mm:ss");
        private AudioManager mAudioManager;

    }

    /**
     * The music panel holder is created empty here and is filled later by getView. On APIs below
     * 21 no media receiver is registered here; initMusicVisibility registers one instead, when
     * getView runs.
     */
    public LockHomeScreenView(Context context, ScreenThemeListener listener) {
        mContext = context;
        listdataforview = new ArrayList<>();
        mSreenThemeListener = listener;
        mMusicPannel = new MusicPannel();
        mTimeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateLayoutForTimeChange();
            }
        };
        registerTimeChangeReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerMusicControlReceiver();
        }
    }

    /**
     * Inflates the layout only on the first call and returns the same root afterwards. rootView is
     * assigned before initMusicPanel runs, because that method looks up its widgets through
     * rootView.
     */
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.lockscreen, null);
            mTime = rootView.findViewById(R.id.lock_home_time);
            mDate = rootView.findViewById(R.id.lock_home_date);
            initMusicPanel();
            mRecycleView = rootView.findViewById(R.id.lock_home_recycleview);
            mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
            ScrollView scrollView = rootView.findViewById(R.id.lock_home_scroll);
            OverScrollDecoratorHelper.setUpOverScroll(scrollView);
            mRecycleView.setHasFixedSize(true);
            mAdapter = new LockHomeRecycleAdapter(mContext, listdataforview, mSreenThemeListener);
            mRecycleView.setAdapter(mAdapter);
            // With nested scrolling off, the list scrolls together with the surrounding
            // ScrollView, which carries the overscroll effect set up above.
            mRecycleView.setNestedScrollingEnabled(false);
            int spacing =
                    mContext.getResources().getDimensionPixelSize(R.dimen.lock_home_margin_recycleitems);
            // Adds the same bottom gap under every list item; the dimension resource sets its
            // pixel size.
            mRecycleView.addItemDecoration(new ItemOffsetDecoration(spacing));
        }

        return rootView;
    }

    /**
     * Binds every panel widget, attaches the seek, volume and button handlers, and applies the
     * initial visibility. Last, it registers a settings observer that keeps the volume bar in step
     * with the system volume. Because it calls initMusicVisibility, this is also where the
     * receiver for older APIs gets registered.
     */
    private void initMusicPanel() {
        mMusicPannel.pannel = rootView.findViewById(R.id.lock_home_music_panel);
        mMusicPannel.musicIcon = rootView.findViewById(R.id.lock_home_music_icon);
        mMusicPannel.album = rootView.findViewById(R.id.lock_home_music_albumtext);
        mMusicPannel.song = rootView.findViewById(R.id.lock_home_music_songtext);
        mMusicPannel.band = rootView.findViewById(R.id.lock_home_music_bandtext);
        mMusicPannel.timeSeekBar = rootView.findViewById(R.id.lock_home_musictime_seekbar);
        setSeekBarColor(mMusicPannel.timeSeekBar);
        mMusicPannel.startTime = rootView.findViewById(R.id.lock_home_music_start_time);
        // the times are durations: formatted in UTC, a zone's offset does not shift their minutes
        mMusicPannel.dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mMusicPannel.endTime = rootView.findViewById(R.id.lock_home_music_end_time);


        // Seeking and elapsed/remaining times depend on the transport control and positions
        // published by MusicControlService, so below API 21 these widgets are hidden instead of
        // wired.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SeekBar.OnSeekBarChangeListener timeSeekListener =
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only drags made by the user seek. The timer and the service updates
                            // also call setProgress, and without this check they would echo seeks
                            // back to the player.
                            if (fromUser) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // With no transport control available, a drag moves only the
                                    // bar and the player is not affected.
                                    if (MusicControlService.mTransportControl != null)
                                        MusicControlService.mTransportControl.seekTo(progress);
                                }

                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };
            mMusicPannel.timeSeekBar.setOnSeekBarChangeListener(timeSeekListener);
        } else {
            mMusicPannel.timeSeekBar.setVisibility(View.INVISIBLE);
            mMusicPannel.startTime.setVisibility(View.INVISIBLE);
            mMusicPannel.endTime.setVisibility(View.INVISIBLE);

        }
        mMusicPannel.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMusicPannel.musicPreviosbtn = rootView.findViewById(R.id.lock_home_music_previousbtn);
        mMusicPannel.musicPreviosbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A DOWN and an UP event together form one button press, so both are sent, in that
                // order.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);

                // KitKat and later send the events through AudioManager. Older versions broadcast
                // ACTION_MEDIA_BUTTON intents with the same key pair, stamped with the current
                // uptime.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mMusicPannel.mAudioManager.dispatchMediaKeyEvent(event);
                    mMusicPannel.mAudioManager.dispatchMediaKeyEvent(event1);
                } else {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Intent click =
                            new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent keyEvent = new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                    click.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                    mContext.sendBroadcast(click, null);

                    click = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    keyEvent = new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
                    click.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                    mContext.sendBroadcast(click, null);
                }
            }
        });
        mMusicPannel.musicNextbtn = rootView.findViewById(R.id.lock_home_music_nextbtn);
        mMusicPannel.musicNextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
                KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mMusicPannel.mAudioManager.dispatchMediaKeyEvent(event);
                    mMusicPannel.mAudioManager.dispatchMediaKeyEvent(event1);
                } else {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Intent click =
                            new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent keyEvent = new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                    click.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                    mContext.sendBroadcast(click, null);

                    click = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    keyEvent = new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
                    click.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                    mContext.sendBroadcast(click, null);
                }
            }
        });
        mMusicPannel.musicPlaybtn = rootView.findViewById(R.id.lock_home_music_playbtn);
        mMusicPannel.musicPlaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mMusicPannel.mAudioManager.dispatchMediaKeyEvent(event);
                    mMusicPannel.mAudioManager.dispatchMediaKeyEvent(event1);
                } else {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    Intent click =
                            new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    KeyEvent keyEvent = new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                    click.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                    mContext.sendBroadcast(click, null);

                    click = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
                    keyEvent = new KeyEvent(uptimeMillis, uptimeMillis, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
                    click.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                    mContext.sendBroadcast(click, null);
                }
                // The icon flips right away, before any confirmation from the player. The next
                // playback update sets the real state.
                mIsMusicPlaying = !mIsMusicPlaying;
                setPlayResource();
            }
        });

        mMusicPannel.voiceSeekBar = rootView.findViewById(R.id.lock_home_musicvoice_seekbar);
        setSeekBarColor(mMusicPannel.voiceSeekBar);
        // The bar's range matches the music stream's volume steps, so a progress value is used
        // directly as a volume index.
        mMusicPannel.voiceSeekBar.setMax(mMusicPannel.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mMusicPannel.voiceSeekBar.setProgress(mMusicPannel.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        mMusicPannel.voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs for progress set by code, such as the settings observer; in that
                // case the volume just read is written back unchanged.
                mMusicPannel.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        initMusicVisibility();

        // Watches all of Settings.System, including descendant URIs, so volume changes made
        // elsewhere, for example with the hardware keys, reach the volume bar.
        mSettingsVolumeObserver = new SettingsVolumeObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsVolumeObserver);
    }

    /**
     * Picks the session-based path on API 21 and up, and the broadcast-based path below it.
     */
    public void initMusicVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updateMusicPanelAPI21();
        } else {
            updateMusicPanelAPILower21();
        }

    }

    //controler api21
    public void updateMusicPanelAPI21() {
        // Both paused and playing count as having music, so the panel stays up while paused. Any
        // other state hides it.
        if (MusicControlService.currentlyPlayingState == PlaybackState.STATE_PAUSED
                || MusicControlService.currentlyPlayingState == PlaybackState.STATE_PLAYING) {
            mHasMusicPlaying = true;
            if (mMusicVisibilitySetting) {
                mMusicPannel.pannel.setVisibility(View.VISIBLE);
            }
            // Reference comparison: art and labels are redrawn only when the service holds a new
            // metadata object. When there is no art, a default cover drawable is shown.
            if (MusicControlService.meta != mCurrentMeta) {
                mCurrentMeta = MusicControlService.meta;
                if (MusicControlService.currentArt != null) {
                    mMusicPannel.musicIcon.setImageBitmap(MusicControlService.currentArt);
                } else {
                    mMusicPannel.musicIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ios11_music_controller_cover));
                }
                mMusicPannel.album.setText(MusicControlService.currentAlbum);
                mMusicPannel.song.setText(MusicControlService.currentSong);
                mMusicPannel.band.setText(MusicControlService.currentArtist);
            }
            // Remaining time is total duration minus position. With duration 200000 and position
            // 50000, start shows "00:50" and end shows "- 02:30".
            long totalduration = MusicControlService.duration - MusicControlService.currentPos;
            mMusicPannel.startTime.setText(mMusicPannel.dateformat.format(MusicControlService.currentPos));
            mMusicPannel.endTime.setText("- " + mMusicPannel.dateformat.format(totalduration));
            mMusicPannel.timeSeekBar.setMax((int) (MusicControlService.duration));
            mMusicPannel.timeSeekBar.setProgress((int) MusicControlService.currentPos);

            // Cancels the previous timer, so that only one timer ever writes to the time widgets.
            if (mMusicPannel.coundDownTime != null) {
                mMusicPannel.coundDownTime.cancel();
            }
            if (MusicControlService.currentlyPlayingState == PlaybackState.STATE_PLAYING) {
                // The countdown length equals the remaining time, and each tick derives the
                // position as duration minus millisUntilFinished. Continuing the example above,
                // the first tick with 149000 ms left sets progress to 51000 and shows "00:51" and
                // "- 02:29".
                if (MusicControlService.duration > 0)
                    mMusicPannel.coundDownTime = new CountDownTimer(MusicControlService.duration - MusicControlService.currentPos, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mMusicPannel.timeSeekBar.setProgress((int) (MusicControlService.duration - millisUntilFinished));
                            mMusicPannel.startTime.setText(mMusicPannel.dateformat.format(MusicControlService.duration - millisUntilFinished));
                            mMusicPannel.endTime.setText("- " + mMusicPannel.dateformat.format(millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                else {
                    // With no known duration (zero or less), a one-hour timer counts elapsed time
                    // up from zero, and only the start text changes. Elapsed time is measured from
                    // when the timer starts, not from currentPos.
                    mMusicPannel.coundDownTime = new CountDownTimer(60 * 60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mMusicPannel.startTime.setText(mMusicPannel.dateformat.format(60 * 60 * 1000 - millisUntilFinished));

                        }

                        @Override
                        public void onFinish() {

                        }
                    };
                }
                mMusicPannel.coundDownTime.start();
                mIsMusicPlaying = true;
            } else {
                // When paused no timer is started, because the old one was cancelled above, so the
                // bar and the times stay where the last update put them.
                mIsMusicPlaying = false;
            }
            setPlayResource();

        } else {
            mHasMusicPlaying = false;
            // This hide ignores mMusicVisibilitySetting, since no track is playing or paused.
            mMusicPannel.pannel.setVisibility(View.GONE);
        }

    }


    /**
     * Listens for metadata and play-state broadcasts that music players send. Each call creates a
     * new receiver and registers it, storing it in mReceiver.
     */
    public void updateMusicPanelAPILower21() {
        final IntentFilter iF = new IntentFilter();
        iF.addAction("com.htc.music.metachanged");
        iF.addAction("fm.last.android.metachanged");
        iF.addAction("com.sec.android.app.music.metachanged");
        iF.addAction("com.nullsoft.winamp.metachanged");
        iF.addAction("com.amazon.mp3.metachanged");
        iF.addAction("com.miui.player.metachanged");
        iF.addAction("com.real.IMP.metachanged");
        iF.addAction("com.sonyericsson.music.metachanged");
        iF.addAction("com.rdio.android.metachanged");
        iF.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
        iF.addAction("com.andrew.apollo.metachanged");
        iF.addAction("com.android.music.metachanged");
        iF.addAction("com.android.music.musicservicecommand");
        iF.addAction("com.android.music.playstatechanged");
        iF.addAction("com.android.music.playbackcomplete");
        iF.addAction("com.android.music.queuechanged");
        iF.addAction("com.android.music.updateprogress");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, intent.toString());
                String action = intent.getAction();
                String cmd = intent.getStringExtra("command");
                Log.i(TAG, "action" + action + " / command:  " + cmd);
                String artist = intent.getStringExtra("artist");
                String album = intent.getStringExtra("album");
                String track = intent.getStringExtra("track");
                // Playing is judged from AudioManager.isMusicActive rather than from the intent,
                // so any app playing music counts.
                mIsMusicPlaying = mMusicPannel.mAudioManager.isMusicActive();
                Log.i(TAG, "playing " + mIsMusicPlaying + "artist " + artist + "album " + album + "track " + track + "stopt ");
                mMusicPannel.album.setText(album);
                mMusicPannel.song.setText(track);
                mMusicPannel.band.setText(artist);
                // Unlike the API 21 path, the panel is hidden here as soon as music stops being
                // active, including when it is paused.
                if (mMusicVisibilitySetting && (mIsMusicPlaying)) {
                    mMusicPannel.pannel.setVisibility(View.VISIBLE);
                } else {
                    mMusicPannel.pannel.setVisibility(View.GONE);
                }
                setPlayResource();

            }

        };
        mContext.registerReceiver(mReceiver, iF);

    }


    /**
     * Shows the pause icon while playing and the play icon otherwise, matching what a tap would
     * do.
     */
    private void setPlayResource() {
        if (mIsMusicPlaying) {
            mMusicPannel.musicPlaybtn.setImageResource(R.drawable.ios11_music_controller_pause);
        } else {
            mMusicPannel.musicPlaybtn.setImageResource(R.drawable.ios11_music_controller_play);
        }

    }

    /**
     * Receivers and the observer are released while mContext is still set, and only then is it
     * cleared. Any method that uses the context fails after this.
     */
    public void destroy() {
        unRegisterReceiver();
        if (mSettingsVolumeObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mSettingsVolumeObserver);
        }
        mContext = null;

    }

    /**
     * Needs getView first, because it uses mRecycleView. Enabling registers a fresh receiver and
     * asks the listener service for the current list. Disabling hides the list and unregisters the
     * receiver.
     */
    public void setShowNotification(boolean enable) {
        if (!enable) {
            mRecycleView.setVisibility(View.GONE);
            if (mNotificationListChange != null) {
                mContext.unregisterReceiver(mNotificationListChange);
                mNotificationListChange = null;
            }
        } else {
            mRecycleView.setVisibility(View.VISIBLE);
            registerNotificationReceiver();
        }
    }

    /**
     * Hiding always applies. Showing takes effect only when a track is playing or paused;
     * otherwise the next update that finds music shows the panel.
     */
    public void setMusicControlVisibility(boolean enable) {
        mMusicVisibilitySetting = enable;
        if (enable) {
            if (mHasMusicPlaying) {
                mMusicPannel.pannel.setVisibility(View.VISIBLE);
            }
        } else {
            mMusicPannel.pannel.setVisibility(View.GONE);
        }

    }

    /**
     * Item decoration that puts a fixed gap under each row and nothing on the other three sides.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Replaces whatever the superclass put in outRect, so only the bottom offset remains.
            outRect.set(0, 0, 0, mItemOffset);
        }
    }


    /**
     * Redraws the clock at once, so mTime must exist, which means getView has already run.
     */
    public void setTime24Format(boolean is24TimeFormat) {
        this.is24TimeFormat = is24TimeFormat;
        updateTime();
    }

    /**
     * Returns null when the package is not installed, after printing the stack trace.
     */
    public Drawable getPackageIcon(String packagename, PackageManager manager) {
        Drawable appIcon = null;
        try {
            appIcon = manager.getApplicationIcon(packagename);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * Returns the app label when found, and "(unknown)" when the package lookup fails.
     */
    public String getAppName(String packagename, PackageManager manager) {
        String appname = "";
        ApplicationInfo ai;
        try {
            ai = manager.getApplicationInfo(packagename, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ai = null;

        }

        try {

            // If the lookup failed, "(unknown)" is used. getApplicationLabel returns a
            // CharSequence, so the cast throws when the label is not a String, and the empty catch
            // then leaves appname as "".
            appname = (String) (ai != null ? manager.getApplicationLabel(ai) : "(unknown)");
        } catch (Exception e) {

        }
        return appname;
    }

    /**
     * TIME_TICK arrives each minute, and the other two actions cover manual clock and zone
     * changes; all three lead to updateTime.
     */
    public void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        mContext.registerReceiver(mTimeChangeReceiver, filter);
    }

    public void registerNotificationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.lockscreen.updatelist");
        mNotificationListChange = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // goAsync keeps the broadcast alive after onReceive returns, so that the worker
                // thread can finish parsing. finish is called inside the lock, after the list has
                // been built.
                final PendingResult pd = goAsync();
                Log.i(TAG, "receiver notification : ");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (listUpdateLock) {
                            updateListNotification(intent);
                            if (pd != null) {
                                pd.finish();
                            }
                        }
                    }
                }).start();
            }
        };
        // Not exported: only broadcasts from inside this app reach the receiver.
        ContextCompat.registerReceiver(mContext, mNotificationListChange, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // ask the listener service to send the current notification list
        Intent i = new Intent(mContext, NotificationLisenerIOSService.class);
        // This extra is the flag the service receives to say that the current list is wanted.
        i.putExtra("com.android.lockscreen.getlist", true);
        mContext.startService(i);

    }

    /**
     * Each MEDIA_UPDATE broadcast from MusicControlService refreshes the panel from the service's
     * static fields.
     */
    public void registerMusicControlReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicControlService.MEDIA_UPDATE);
        mMusicControlLisener = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                updateMusicPanelAPI21();

            }
        };
        ContextCompat.registerReceiver(mContext, mMusicControlLisener, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void updateLayoutForTimeChange() {
        Log.i(TAG, "updateLayoutForTimeChange ");
        updateTime();
    }

    /**
     * Example: at 14:05 the 24-hour pattern gives "14:05" and the 12-hour pattern gives "02:05
     * PM". Both formatters use the default locale and time zone.
     */
    public void updateTime() {
        SimpleDateFormat dateFormat;
        Calendar c = Calendar.getInstance();
        if (is24TimeFormat) {
            dateFormat = new SimpleDateFormat("HH:mm");

        } else {
            dateFormat = new SimpleDateFormat("hh:mm a");
        }

        mTime.setText(dateFormat.format(c.getTime()));

        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE, MMMM d");
        mDate.setText(simpleDateformat.format(c.getTime()));
    }

    /**
     * The time receiver is unregistered without a null check, since the constructor always
     * registers it. The other three are unregistered only if they were created.
     */
    public void unRegisterReceiver() {
        mContext.unregisterReceiver(mTimeChangeReceiver);
        if (mNotificationListChange != null) {
            mContext.unregisterReceiver(mNotificationListChange);
        }
        mNotificationListChange = null;
        if (mMusicControlLisener != null) {
            mContext.unregisterReceiver(mMusicControlLisener);
        }
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Runs on the worker thread. The exception catch covers a missing bundle or a wrong payload
     * type, and it ends silently with the shown list unchanged. A null list also returns early.
     */
    public void updateListNotification(Intent i) {
        try {
            Bundle b = i.getBundleExtra("com.android.lockscreen.bunder");
            ArrayList<LockHomeDeviceNotificationItem> list = (ArrayList<LockHomeDeviceNotificationItem>) b.getSerializable("com.android.lockscreen.list");
            if (list == null) {
                return;
            }
            // Newest first. createAndViewNotificationList depends on this order to insert each day
            // header before that day's items.
            Collections.sort(list, new SortbyTime());
            createAndViewNotificationList(list);
        } catch (Exception e) {

        }


    }

    /**
     * Walks the sorted list and emits header rows and item rows. Today's items get a relative age,
     * and an "earlier today" header appears before the first of them that is more than a minute
     * old. Older items get a "yesterday" header or a weekday header, each added once per day. The
     * finished list goes to the adapter on the view's thread.
     */
    public void createAndViewNotificationList(ArrayList<LockHomeDeviceNotificationItem> list) {
        listdata = new ArrayList<>();
        long timenow = System.currentTimeMillis();
        boolean checkearlier = true;
        boolean checkyestertoday = true;
        Calendar calendar = new GregorianCalendar();
        // These fields are set to local midnight today, which is the boundary between today's
        // items and older ones.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todaytime = calendar.getTime().getTime();
        // start of the day whose header was added last
        long yestertoday = todaytime;
        for (LockHomeDeviceNotificationItem iter : list) {
            boolean istoday = todaytime <= (iter.postTime);
            if (istoday) {
                long diff = timenow - iter.postTime;
                // Items up to a minute old appear above every header. The header is added only
                // once, before the first item older than that.
                if (diff > 60000 && checkearlier) {
                    listdata.add(new LockHomeRecycleDataItem(true, mContext.getResources().getString(R.string.lockscreen_earlier_today)));
                    checkearlier = false;
                }
                PackageManager packageManager = mContext.getPackageManager();
                listdata.add(new LockHomeRecycleDataItem(iter.id, getPackageIcon(iter.packagename, packageManager),
                        getAppName(iter.packagename, packageManager), getDiffTime(iter.postTime, timenow), iter.title, iter.content));
            } else {
                // The window is midnight today minus 24 hours up to midnight today, and this
                // header can be added only once.
                boolean ischecked = (iter.postTime >= (todaytime - (1000 * 60 * 60 * 24))) && checkyestertoday;
                if (ischecked) {
                    listdata.add(new LockHomeRecycleDataItem(true, mContext.getResources().getString(R.string.lockscreen_yestertoday)));
                    // Moves the last-header day back to the start of yesterday.
                    yestertoday = yestertoday - (1000 * 60 * 60 * 24);
                    checkyestertoday = false;
                } else {
                    boolean isward = false;
                    // Steps back whole days until the marker is no more than a day after the
                    // item's day. Example: with the marker at midnight minus one day, an item
                    // posted 2.5 days before midnight moves it to minus two days and gets a
                    // weekday header, after which the marker becomes minus three days, the start
                    // of that item's day. A following item at minus 2.8 days gets no header.
                    while (iter.postTime < (yestertoday - (1000 * 60 * 60 * 24))) {
                        yestertoday = (yestertoday - (1000 * 60 * 60 * 24));
                        isward = true;
                    }
                    if (isward || iter.postTime < (yestertoday)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                "EEEE");
                        listdata.add(new LockHomeRecycleDataItem(true, simpleDateFormat.format(iter.postTime)));
                        yestertoday = yestertoday - (1000 * 60 * 60 * 24);
                    }
                }
                PackageManager packageManager = mContext.getPackageManager();
                listdata.add(new LockHomeRecycleDataItem(iter.id, getPackageIcon(iter.packagename, packageManager),
                        getAppName(iter.packagename, packageManager), getDiffTime(iter.postTime, timenow + (1000 * 60 * 60 * 24)), iter.title, iter.content));

            }
        }
        // The list is built off the main thread, and the adapter update is posted so that it runs
        // on the view's thread.
        listdataforview = listdata;
        mRecycleView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.updateData(listdataforview);
            }
        });

    }

    /**
     * Picks the largest unit that applies. A day or more gives the clock time of time1; otherwise
     * whole hours give "N" plus the hour and "ago" strings, with the minutes dropped. Between 1
     * and 59 minutes gives the minutes form. Under a minute gives the "now" string. Example: 2 h
     * 30 min gives the hour form with 2.
     */
    private String getDiffTime(long time1, long time2) {
        long diff = time2 - time1;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);
        if (diffDays > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            return dateFormat.format(time1);
        } else
            if (diffHours > 0) {
                return diffHours + mContext.getString(R.string.lockscreen_hour) + " " + mContext.getString(R.string.lockscreen_ago);
            } else
                if (diffMinutes >= 1) {
                    return diffMinutes + mContext.getString(R.string.lockscreen_minus) + " " + mContext.getString(R.string.lockscreen_ago);
                } else {
                    return mContext.getString(R.string.lockscreen_now);
                }

    }

    /**
     * Tints both the track and the thumb in MULTIPLY mode with the hint color. Any exception, such
     * as a missing thumb drawable, is swallowed and leaves the default look.
     */
    public void setSeekBarColor(SeekBar seekbar) {
        try {
            Drawable mbar = seekbar.getProgressDrawable();
            Drawable thumbbar = seekbar.getThumb();
            int colorseekbar = mContext.getResources().getColor(R.color.settings_text_hint);
            mbar.setColorFilter(colorseekbar, PorterDuff.Mode.MULTIPLY);
            thumbbar.setColorFilter(colorseekbar, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {

        }

    }

    /**
     * Orders notifications newest first, by comparing postTime in reverse.
     */
    class SortbyTime implements Comparator<LockHomeDeviceNotificationItem> {

        @Override
        public int compare(LockHomeDeviceNotificationItem o1, LockHomeDeviceNotificationItem o2) {
            // Long.compare avoids the overflow that subtracting two long values could cause.
            return Long.compare(o2.postTime, o1.postTime);
        }

    }

    /**
     * Refreshes the volume bar from the music stream's current volume whenever a system setting
     * changes.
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
            // Both fields are filled in initMusicPanel before the observer is registered.
            if (mMusicPannel.voiceSeekBar != null && mMusicPannel.mAudioManager != null) {
                mMusicPannel.voiceSeekBar.setProgress(mMusicPannel.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }
        }
    }
}
