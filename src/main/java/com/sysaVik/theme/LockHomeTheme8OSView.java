/*
 * Builds the lock screen's view tree: a FrameLayout holding a three-page ViewPager (passcode or
 * blank page, home page, blank page), with a status bar, page indicators and a control center
 * overlay stacked on top. Swiping the pager to page 0 either shows passcode entry or, with no
 * passcode, unlocks after 300 ms. Swiping to page 2 starts TransparentActivity. Dragging up on the
 * indicator strip fades the pager and switches to control center mode, and touching the control
 * center returns to home. Settings from the service are passed on to the home, passcode and
 * control center views, and a broadcast receiver keeps the battery and charging readouts current.
 * Requests to open a notification or settings are held in fields until enterPassWorkDone reports
 * the passcode result.
 */
package com.sysaVik.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sysaVik.R;
import com.sysaVik.theme.LockHomeThemeXOSView.ViewMode;
import com.sysaVik.util.SaveBitmapUtil;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.IOException;
import java.io.InputStream;

public class LockHomeTheme8OSView implements ThemeIOSInterface, ScreenThemeListener {


    /**
     * Chooses what page 0 shows. It is changed through setPassCodeEnable, which rebuilds the
     * adapter so the page is recreated.
     */
    boolean isPassCodeEnable = false;

    /**
     * Page last selected or forced: 0 is passcode or blank, 1 is home, 2 is the blank page that
     * launches TransparentActivity.
     */
    private int mCurrentPage = 0;

    Context mContext;

    final String TAG = this.getClass().getSimpleName();

    ViewPager mViewPager;
    PassCodeView passCodeView;
    LockHomeScreenView homeView;
    FrameLayout rootView;
    View statusBar;
    ControlCenterView controlCenterView;
    View indicatorView;

    /**
     * Key of a notification waiting to be opened after the passcode. enterPassWorkDone starts the
     * service only when this is non-empty, and clears it after use or on failure.
     */
    String mNeedOpenNotificationID = "";//use for "unlock after click"
    boolean isOpenNotificationFromActionView  = false;// use for "unlock after click"

    /**
     * When false, openNotification ignores taps that do not come from a notification action view.
     */
    boolean isUnlockAfterClickNotification = true;

    /**
     * Service callback used to unlock. It is also handed to the passcode and control center views.
     */
    ScreenServiceListener mLockScreenServiceLisener;
    /**
     * Set by openSettingActivity so that a successful passcode entry starts the settings activity.
     * Both success and failure clear it.
     */
    boolean justRequestOpenSetting  = false;
    /**
     * Drag distance in pixels that completes the swipe-up into the control center. It is also the
     * control center layout's bottom padding. For example, a 110 px drag fades the views to alpha
     * 0.5.
     */
    int ACTIVE_CHANGEMODE_POSITION = 220;
    /**
     * Adds children in stacking order: pager at the bottom, then status bar, then indicators, then
     * the control center on top. The receiver registered by initStatusBar stays registered until
     * destroy.
     */
    public LockHomeTheme8OSView(Context context, ScreenServiceListener screenServiceListener)
    {
        mLockScreenServiceLisener = screenServiceListener;
        mContext = context;
        rootView =  new FrameLayout(context);

        mViewPager = new ViewPager(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        rootView.addView(mViewPager,params);

        LayoutInflater inflater = LayoutInflater.from(mContext);


        // status bar
        statusBar = inflater.inflate(R.layout.lockscreen_statusbar,null);
        // Added after the pager, so the status bar draws over the pages.
        rootView.addView(statusBar,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT) );
        // Registers the status receiver on mContext, so mContext must already be set.
        initStatusBar(statusBar);

        //indicator
        indicatorView = inflater.inflate(R.layout.lockscreen_oldtheme_indicators,null);
        FrameLayout.LayoutParams indicatorParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        indicatorParam.gravity = Gravity.BOTTOM;
        // The 30 px bottom padding lifts the indicator dots off the screen edge.
        indicatorView.setPadding(0,0,0,30);
        rootView.addView(indicatorView,indicatorParam);

        // The indicator strip doubles as the swipe-up handle for the control center.
        setBottomTouchViewTouchLisenerAndAnimation(indicatorView);


        // home screen
        homeView = new LockHomeScreenView(context, this);
        View homeLayout = homeView.getView();

        RelativeLayout.LayoutParams slideTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        slideTextParams.setMargins(0,0,0,100);
        slideTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The cast on the next line needs the home layout to be a RelativeLayout, because the text
        // is anchored 100 px above its bottom edge.
        ShimmerTextView slideUnlockText = (ShimmerTextView)inflater.inflate(R.layout.lockscreen_oldtheme_slideunlock_text, null);

        ((RelativeLayout)homeLayout).addView(slideUnlockText,slideTextParams);

        Shimmer shimmer = new Shimmer();
        // Each shimmer sweep across the text lasts 3000 ms.
        shimmer.setDuration(3000);
        shimmer.start(slideUnlockText);


        //passcode screen
        passCodeView = new PassCodeView(mContext, mLockScreenServiceLisener, this);
        passCodeView.getView();

        controlCenterView = new ControlCenterView(context,mLockScreenServiceLisener, this);
        LinearLayout controlCenterLayout = (LinearLayout)controlCenterView.getView();
        controlCenterLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Bottom padding equals the drag threshold, so the content sits 220 px above the screen
        // bottom.
        controlCenterLayout.setPadding(0,0,0, ACTIVE_CHANGEMODE_POSITION);
        // Any touch that reaches this layout itself switches back to home mode. Returning true
        // keeps the rest of that gesture here.
        controlCenterLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changeMode(ViewMode.HOME);
                return true;
            }
        });
        // Added last so it covers everything else. The next line hides it until a swipe-up opens
        // it.
        rootView.addView(controlCenterView.getView());

        setControlCenterViewVisibility(false);

        setPagerAdapter();



        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The passcode hint is refreshed on every page change, not only when page 0 is
                // selected.
                passCodeView.updateHintText();
                mCurrentPage = position;
                updateIndicatorState(position);

                if (position == 0) { // passcode screen
                    // With a passcode, page 0 is the passcode view and unlocking waits for
                    // enterPassWorkDone. Without one, the page is blank and selecting it unlocks.
                    if (!isPassCodeEnable)
                    {
                        Log.i(TAG, "onPageSelect unlock");

                        // The unlock runs 300 ms after the page is selected, posted on the pager's
                        // message queue.
                        mViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLockScreenServiceLisener.unLockScreen();
                            }
                        },300);

                    }
                }
                else if (position == 2) {
                    // Page 2 starts TransparentActivity with ACTIVITY_CALL 2.
                    // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
                    Intent intent = new Intent (mContext, TransparentActivity.class);
                    intent.putExtra("ACTIVITY_CALL", 2);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        // With three pages and a limit of 3, every page stays attached once built, so destroyItem
        // is rarely reached.
        mViewPager.setOffscreenPageLimit(3);


    }

    // swiping up on the bottom view fades the lock screen out and opens the control center
    private void setBottomTouchViewTouchLisenerAndAnimation(View bottomTouchView) {
        bottomTouchView.setOnTouchListener(new View.OnTouchListener() {

            float mLastTouchY ;
            // Raw screen Y where the gesture began. Each move measures its drag distance from this
            // point.
            float mFirstTouychY ;
            float mCurrentTouchY ;


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside home mode, returning false leaves the event unconsumed, so the strip
                // does nothing while the control center is open.
                if (currentMode != ViewMode.HOME)
                {
                    return false;
                }

                switch(event.getAction()) {

                    case MotionEvent.ACTION_DOWN :
                        mCurrentTouchY = event.getRawY();
                        mLastTouchY = mCurrentTouchY;
                        mFirstTouychY = mCurrentTouchY;

                        break;


                    case MotionEvent.ACTION_MOVE :
                        mCurrentTouchY = event.getRawY();
                        // Screen Y grows downward, so a positive value means the finger moved up.
                        float deltaY =  mFirstTouychY - mCurrentTouchY ;

                        if (deltaY > 0) { // finger moved up
                            if (deltaY < ACTIVE_CHANGEMODE_POSITION) {
                                // Opacity falls linearly with the drag. For example, 55 px up with
                                // a 220 px threshold gives alpha 0.25, so the views draw at 0.75.
                                float alpha = deltaY / ACTIVE_CHANGEMODE_POSITION;
                                mViewPager.setAlpha(1 - alpha);
                                statusBar.setAlpha(1 - alpha);
                                // v is the indicator strip itself, faded together with the pager
                                // and status bar.
                                v.setAlpha(1 - alpha);
                            } else { // deltaY >= ACTIVE_CHANGEMODE_POSITION
                                // After this, currentMode is no longer HOME, so the remaining
                                // events of the gesture are rejected at the top.
                                changeMode(ViewMode.CONTROL_CENTER);
                            }
                        }
                        mLastTouchY = mCurrentTouchY;
                        break;

                    case MotionEvent.ACTION_UP :
                    case MotionEvent.ACTION_CANCEL:
                        // The drag ended short of the threshold, so the faded views animate back
                        // to full opacity.
                        if (currentMode.equals(ViewMode.HOME)) // control has not open
                        {
                            // The pager's alpha serves as the start value for all three views,
                            // since they were faded together.
                            final float currentAlpha = mViewPager.getAlpha();

                            // The fade runs 400 ms in 10 ms ticks. For example, starting at 0.5
                            // with 200 ms left gives 0.5 + 0.5 * 200 / 400 = 0.75.
                            CountDownTimer timer = new CountDownTimer(400,10) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // alpha from currentAlpha -> 1
                                    mViewPager.setAlpha(currentAlpha + ( 1 - currentAlpha)*(400 - millisUntilFinished)/400);
                                    indicatorView.setAlpha(currentAlpha + ( 1 - currentAlpha)*(400 - millisUntilFinished)/400);
                                    statusBar.setAlpha(currentAlpha + ( 1 - currentAlpha)*(400 - millisUntilFinished)/400);

                                }

                                @Override
                                public void onFinish() {
                                    // onFinish sets exactly 1 because the last tick can fall short
                                    // of full opacity.
                                    mViewPager.setAlpha(1);
                                    statusBar.setAlpha(1);
                                    indicatorView.setAlpha(1);
                                }
                            };
                            timer.start();

                        }



                    break;
                }
                // Consuming the event in home mode keeps MOVE and UP events coming to the strip.
                return true;
            }
        });
    }

    /**
     * A new adapter is installed on each call. setPassCodeEnable calls it again so that page 0 is
     * rebuilt with the passcode view or a blank view.
     */
    public void setPagerAdapter() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page is identified by the view returned from instantiateItem.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View pagerView = null;
                switch (position) {
                    case 0:
                        // The passcode view is one shared instance. Otherwise a fresh empty View
                        // fills the page, so page 0 can still be swiped to.
                        if (isPassCodeEnable)
                            pagerView = passCodeView.getView();
                        else {
                            pagerView = new View(mContext);
                        }
                        container.addView(pagerView, 0);
                        break;
                    case 1:
                        // The home view is a single reused instance. destroyItem detaches it so a
                        // later instantiateItem can add it again, because a view that still has a
                        // parent cannot be added.
                        pagerView = homeView.getView();
                        container.addView(pagerView, 0);
                        break;
                    case 2:
                        pagerView = new View(mContext);
                        container.addView(pagerView, 0);
                    break;
                }
                return pagerView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Detaches the page so the shared passcode and home views can be added to a
                // container again.
                container.removeView((View)object);
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }



    /**
     * Returns to the home page and marks its indicator, for example after the adapter is swapped.
     */
    public void resetToView()
    {
        mCurrentPage = 1;

        mViewPager.setCurrentItem(1);

        // the indicator state is set after a short delay
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the middle indicator's drawable state is set here. The other two are left
                // as they were.
                final int[] SELECTED_STATES = { android.R.attr.state_selected };
                Drawable d = rootView.findViewById(R.id.lockscreen_oldtheme_second_indicator).getBackground();
                d.setState(SELECTED_STATES);
            }
        },100);
    }

    // marks the indicator of the given page as selected
    public void updateIndicatorState(int index)
    {
        // Indexes outside 0 to 2 leave all three drawables unchanged. The indicators are looked up
        // again on each call.
        final int[] SELECTED_STATES = { android.R.attr.state_selected };


        final int[] EMPTY_STATES    = { android.R.attr.state_empty };
        Drawable d1 = rootView.findViewById(R.id.lockscreen_oldtheme_first_indicator).getBackground();
        Drawable d2 = rootView.findViewById(R.id.lockscreen_oldtheme_second_indicator).getBackground();
        Drawable d3 = rootView.findViewById(R.id.lockscreen_oldtheme_third_indicator).getBackground();

        switch (index)
        {
            case 0:
                d1.setState(SELECTED_STATES);
                d2.setState(EMPTY_STATES);
                d3.setState(EMPTY_STATES);
                break;
            case 1:
                d1.setState(EMPTY_STATES);
                d2.setState(SELECTED_STATES);
                d3.setState(EMPTY_STATES);
                break;
            case 2:
                d1.setState(EMPTY_STATES);
                d2.setState(EMPTY_STATES);
                d3.setState(SELECTED_STATES);
                break;
        }

    }

    /**
     * The root frame that the caller attaches to its window.
     */
    public View getView()
    {
        return rootView;
    }

    /**
     * LockScreenService calls this when it drops the view. It must be the last call, as
     * homeView.destroy() clears the home view's context.
     */
    public void destroy()
    {
        // Pairs with registerReceiver in initStatusBar. A second call would throw
        // IllegalArgumentException, because the receiver is no longer registered.
        mContext.unregisterReceiver(statusBarReceiver);
        homeView.destroy();
    }

    @Override
    public void setPassCodeEnable(boolean enable) {
        // Returns early when the value is unchanged, so the adapter is not rebuilt and the page is
        // not reset.
        if (isPassCodeEnable == enable)
        {
            return;
        }
        isPassCodeEnable = enable;
        // Rebuilds the pages so page 0 switches between the passcode view and a blank view.
        setPagerAdapter();
        controlCenterView.setPassCodeEnable(enable);
        // Puts the pager back on the home page after the adapter change.
        resetToView();

    }

    @Override
    public void setUnlockAfterClickNotification(boolean enable){
        isUnlockAfterClickNotification  = enable;
    }

    @Override
    public void setSwipeUnLockText(String text) {
    }

    @Override
    public void setShowNotification(boolean enable) {
        homeView.setShowNotification(enable);
    }

    @Override
    public void setMusicControlEnable(boolean enable) {
        homeView.setMusicControlVisibility(enable);
    }

    @Override
    public void setVibrationEnable(boolean enable) {
        passCodeView.setVibration(enable);
    }

    @Override
    public void setUnLockSoundEnable(boolean enable) {
        passCodeView.setSound(enable);
    }

    @Override
    public void setTime24Format(boolean set24Format) {
        homeView.setTime24Format(set24Format);
    }

    @Override
    public void setShowBatteryPercent(boolean show) {
        // GONE removes the text from the layout, not just from view.
        TextView batteryPerText = rootView.findViewById(R.id.lockscreen_statusbar_textbattery);
        if (show)
            batteryPerText.setVisibility(View.VISIBLE);
        else batteryPerText.setVisibility(View.GONE);
    }

    @Override
    public void setWallPager(String wallpagerPath, boolean fromAsset) {
        // Asset wallpapers are read from under "wps/". If the asset fails to open, the stack trace
        // is printed and the stream is left null.
        if (fromAsset) {
            InputStream ims;
            try {
                ims = mContext.getAssets().open("wps/" + wallpagerPath);
            } catch (IOException e) {
                e.printStackTrace();
                ims = null;
            }
            Drawable d = Drawable.createFromStream(ims, null);
            try {
                // The stream is closed only after createFromStream has read it.
                if (ims != null) ims.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            rootView.setBackground(d);
        }
        else {
            // This branch ignores wallpagerPath and loads the drawable saved under the name "wall"
            // through SaveBitmapUtil.
            Drawable drawable = SaveBitmapUtil.loadDrawable(mContext, "wall");
            rootView.setBackground(drawable);
        }

    }

    @Override
    public void setCurrentPassCode(String passCode) {
        passCodeView.setPassCode(passCode);
    }

    @Override
    public void setSlideUnLockText(String unlockText) {
        TextView slideUnlockText = homeView.getView().findViewById(R.id.lockscreen_oldtheme_text);
        // The lookup can find nothing in the home layout, hence the null check before setting
        // text.
        if (slideUnlockText != null) {
            slideUnlockText.setText(unlockText);
        }
    }

    @Override
    public void setCarrierText(String carrierText) {
        TextView carrierTextView = rootView.findViewById(R.id.lockscreen_statusbar_textcarrier) ;
        carrierTextView.setText(carrierText);
    }

    private StatusBarReceiver statusBarReceiver;

    private void initStatusBar(View statusBar) {
        statusBarReceiver = new StatusBarReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);


        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
        // after registering. Registration must be undone in destroy.
        mContext.registerReceiver(statusBarReceiver,filter);

        TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The carrier text is replaced only when the name is non-empty. Otherwise the layout's own
        // text stays.
        String carrier = telephonyManager.getNetworkOperatorName();
        if (carrier != null) {
            if (!carrier.equals("")) {
                ( (TextView) statusBar.findViewById(R.id.lockscreen_statusbar_textcarrier) ).setText(carrier);
            }
            Log.i(TAG, "carrier " + carrier);
        }
        else {
            Log.i(TAG, "carrier null");
        }

    }

    /**
     * Gates the indicator drag listener. It holds only HOME or CONTROL_CENTER, as changeMode maps
     * PASSCODE to HOME.
     */
    private ViewMode currentMode= ViewMode.HOME;
    @Override
    public void changeMode(ViewMode newMode) {
        // The drag on the indicators acts only in HOME. The passcode page counts as HOME, as a
        // swipe of the pager leaves it too.
        currentMode = newMode == ViewMode.CONTROL_CENTER ? newMode : ViewMode.HOME;
        // Resets visibility and alpha, since an abandoned drag may have left the views faded, then
        // jumps the pager and indicators to the home page.
        if (newMode == ViewMode.HOME) {
            setControlCenterViewVisibility(false);
            mViewPager.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
            statusBar.setVisibility(View.VISIBLE);
            mViewPager.setAlpha(1);
            indicatorView.setAlpha(1);
            statusBar.setAlpha(1);
            mViewPager.setCurrentItem(1);
            updateIndicatorState(1);
            mCurrentPage = 1;
        }
        else if (newMode == ViewMode.CONTROL_CENTER) {
            // INVISIBLE keeps the hidden views' layout sizes, so showing them again causes no
            // relayout jump.
            mViewPager.setVisibility(View.INVISIBLE);
            indicatorView.setVisibility(View.INVISIBLE);
            statusBar.setVisibility(View.INVISIBLE);
            setControlCenterViewVisibility(true);


        }
        else if (newMode == ViewMode.PASSCODE) {
            // Same restore as HOME but lands on page 0. If the pager moves there, onPageSelected
            // shows the passcode or, with none set, unlocks.
            setControlCenterViewVisibility(false);
            mViewPager.setVisibility(View.VISIBLE);
            indicatorView.setVisibility(View.VISIBLE);
            statusBar.setVisibility(View.VISIBLE);
            mViewPager.setAlpha(1);
            indicatorView.setAlpha(1);
            statusBar.setAlpha(1);
            mViewPager.setCurrentItem(0);
            updateIndicatorState(0);
            mCurrentPage = 0;
        }

    }

    @Override
    public void updateWifiState(Boolean newWifiState) {
        // A null argument means no state was given, so the current state is read from WifiManager.
        if (newWifiState == null) {
            WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            newWifiState = wifiManager.isWifiEnabled();
        }
        View wifiView = rootView.findViewById(R.id.lockscreen_statusbar_wifiicon);
        if (newWifiState) wifiView.setVisibility(View.VISIBLE);
        else wifiView.setVisibility(View.GONE);
    }

    @Override
    public void openSettingActivity() {
        // Moves to the passcode page. enterPassWorkDone then opens settings on success.
        justRequestOpenSetting = true;
        changeMode(ViewMode.PASSCODE);

    }


    @Override
    public void openNotification(String packageNameAndTag, boolean fromNotificationActionView) {
        // A tap is acted on when it comes from an action view or when unlock-after-click is
        // enabled.
        if (fromNotificationActionView || isUnlockAfterClickNotification) {
            mNeedOpenNotificationID = packageNameAndTag;
            isOpenNotificationFromActionView = fromNotificationActionView;
            // With a passcode, this shows page 0 and waits for enterPassWorkDone. Without one, it
            // unlocks at once and reports success itself, so the notification opens straight away.
            if (isPassCodeEnable) {
                mViewPager.setCurrentItem(0);
                mCurrentPage = 0;
            } else {
                mLockScreenServiceLisener.unLockScreen();
                enterPassWorkDone(true);
            }
        }
    }






    @Override
    public void enterPassWorkDone(boolean success) {
        // A failed or cancelled entry drops both pending requests.
        if (!success)
        {
            mNeedOpenNotificationID = "";
            justRequestOpenSetting = false;
            return;
        }
        if (justRequestOpenSetting) {
            justRequestOpenSetting = false;
            // Starts TransparentActivity with ACTIVITY_CALL 8 from a possibly non-Activity
            // context, hence FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent (mContext, TransparentActivity.class);
            intent.putExtra("ACTIVITY_CALL", 8);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);

            // Returns to home before unlocking, so the next lock starts on page 1 with the control
            // center hidden.
            changeMode(ViewMode.HOME);
            mLockScreenServiceLisener.unLockScreen();
        }

        if (!"".equals(mNeedOpenNotificationID)) {
            // Hands the pending key to the notification service under the
            // "com.android.lockscreen.opennotification" extra. Clearing it afterwards stops a
            // later success from opening it again.
            Intent intent = new Intent (mContext, NotificationLisenerIOSService.class);
            intent.putExtra("com.android.lockscreen.opennotification", mNeedOpenNotificationID);
            mContext.startService(intent);
            mNeedOpenNotificationID = "";
        }


    }

    /**
     * Showing also calls init on the control center every time. Hiding uses INVISIBLE rather than
     * GONE.
     */
    void setControlCenterViewVisibility(boolean visibileOrGone) {
        if (visibileOrGone) {
            controlCenterView.getView().setVisibility(View.VISIBLE);
            controlCenterView.init();
        }
        else {
            controlCenterView.getView().setVisibility(View.INVISIBLE);
        }
    }


    /* BroadcastReceiver listen to Event ---------------- */
     public class StatusBarReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the charging icon and picks the bar style by current level: above 15 uses the
            // charging style, 15 or below uses the low style.
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                Log.i(TAG, "ACTION_POWER_CONNECTED");
                rootView.findViewById(R.id.lockscreen_statusbar_charging).setVisibility(View.VISIBLE);
                ProgressBar batteryProgress = rootView.findViewById(R.id.lockscreen_statusbar_battery);
                int curProgress = batteryProgress.getProgress();
                if (curProgress > 15)
                    batteryProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.charging_normal_battery_seekbar_progress));
                else batteryProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                Log.i(TAG, "ACTION_POWER_DISCONNECTED");
                rootView.findViewById(R.id.lockscreen_statusbar_charging).setVisibility(View.GONE);
                ProgressBar batteryProgress = rootView.findViewById(R.id.lockscreen_statusbar_battery);
                int curProgress = batteryProgress.getProgress();
                // After unplugging, the same 15 threshold picks between the normal and low styles.
                if (curProgress > 15)
                    batteryProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.normal_battery_seekbar_progress));
                else batteryProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));

            } else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
                Log.i(TAG, "BATTERY_LOW");
            } else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
                Log.i(TAG, "BATTERY_OKAY");
            } else   if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Log.i(TAG, "android.net.ConnectivityManager.CONNECTIVITY_ACTION");
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                Log.i(TAG, "android.ACTION_BATTERY_CHANGED");
                // Percent is truncated to an int. For example, level 45 with scale 100 gives 45%,
                // and level 2 with scale 3 gives 66.67, shown as 66%.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                TextView batteryPerText = rootView.findViewById(R.id.lockscreen_statusbar_textbattery);
                float per = (float) level * 100 / scale;
                int percent = (int) per;

                batteryPerText.setText(percent + "%");

                ProgressBar batteryProgress = rootView.findViewById(R.id.lockscreen_statusbar_battery);
                // The old progress is read before updating, so the drawable is swapped only when
                // the level crosses 15. For example, 16 to 15 switches to low, and 15 to 16
                // switches back.
                int curProgress = batteryProgress.getProgress();
                batteryProgress.setProgress(percent);

                if (curProgress <= 15 && percent > 15) {
                    // The charging icon's visibility, set by the power broadcasts, decides between
                    // the charging and normal styles.
                    if (rootView.findViewById(R.id.lockscreen_statusbar_charging).getVisibility() == View.VISIBLE)
                        batteryProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.charging_normal_battery_seekbar_progress));
                    else batteryProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.normal_battery_seekbar_progress));
                }
                else if (curProgress > 15 && percent <= 15) {
                    batteryProgress.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.low_battery_seekbar_progress));
                }



            }

        }

    }



}
