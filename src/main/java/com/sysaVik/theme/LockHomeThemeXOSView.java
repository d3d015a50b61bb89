/*
 * Builds a lock screen as one FrameLayout that stacks a home view, a passcode view, a
 * control-center view, a status bar and a bottom swipe strip over a wallpaper background.
 * changeMode decides which layer is shown and records the choice in currentMode. Touch listeners
 * on the bottom strip and the status bar drive the switches: dragging the strip up either fades
 * toward PASSCODE or moves the window through the ScreenServiceListener, and dragging the status
 * bar down past ACTIVE_CHANGEMODE_POSITION opens CONTROL_CENTER. A settings request or a
 * notification to open is held in justRequestOpenSetting and mNeedOpenNotificationID until
 * enterPassWorkDone reports the passcode result. A StatusBarReceiver registered in the constructor
 * keeps the battery and charging indicators current, and destroy unregisters it.
 */
package com.sysaVik.theme;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaVik.R;
import com.sysaVik.util.SaveBitmapUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements both listener interfaces so the child views, which are each given this instance, can
 * call back into it to change mode or report the passcode result.
 */
public class LockHomeThemeXOSView implements ScreenThemeListener, ThemeIOSInterface {
	FrameLayout rootView;
	PassCodeView passCodeView;
	LockHomeScreenView homeView;
	ControlCenterView controlCenterView;
	Context mContext;
	ImageView mCamera;
	ImageView mFlashLight;
	ScreenServiceListener mScreenServiceListener;
	/**
	 * Pixel offset read from resources. The status bar animates to this translationY when it is
	 * released below ACTIVE_CHANGEMODE_POSITION.
	 */
	int STATUSBAR_TOPMARGIN;
	/**
	 * Raw-Y pixel threshold with two uses. The status bar switches to CONTROL_CENTER once dragged
	 * below it. The bottom strip switches to PASSCODE once dragged up this many pixels from where
	 * the touch started.
	 */
	int ACTIVE_CHANGEMODE_POSITION = 120;

	/**
	 * Set in the constructor to screen height minus the bottom strip height. For example, 1920 -
	 * 200 = 1720, so without a passcode a release with raw Y under 1720 completes the unlock.
	 */
	int ACTIVE_UNLOCK_POSITION;
	final String TAG = getClass().getSimpleName();
	private View statusBar;
	View bottomTouchView;
	View bottomView;
	TextView batteryPercent;

	/**
	 * Starts as PASSCODE so that the constructor's closing changeMode(HOME) sees a different mode
	 * and runs the whole HOME setup, including starting the hint animation.
	 */
	private ViewMode currentMode = ViewMode.PASSCODE;

	/**
	 * Chooses how the bottom strip reacts to a drag, and whether openNotification goes through the
	 * passcode screen or unlocks at once.
	 */
	boolean passCodeEnable = false;

	private static final int SCALE_ANIMATION_DURATION = 200;

	/**
	 * Set by openSettingActivity and consumed by enterPassWorkDone. A failed passcode clears it,
	 * so the settings activity opens only after a successful entry.
	 */
	private boolean justRequestOpenSetting = false;

	public enum ViewMode {
		HOME, PASSCODE, CONTROL_CENTER
	};

	/**
	 * The empty string means no notification is waiting. enterPassWorkDone compares against "" and
	 * resets the field after starting the service.
	 */
	String mNeedOpenNotificationID = "";
	boolean isOpenNotificationFromActionView = false;
	boolean isUnlockAfterClickNotification = true;

	public LockHomeThemeXOSView(Context context,
			final ScreenServiceListener screenServiceListener) {
		mScreenServiceListener = screenServiceListener;
		// mContext and rootView must both exist before setWallPaper, because it opens an asset
		// through the context and sets the result as the root background.
		mContext = context;
		this.STATUSBAR_TOPMARGIN = context.getResources()
				.getDimensionPixelSize(R.dimen.lock_home_statusbar_margin_top);
		rootView = new FrameLayout(context);
		setWallPaper();

		homeView = new LockHomeScreenView(context, this);

		// The passcode and control-center views receive this instance and the service listener so
		// they can call changeMode and enterPassWorkDone.
		passCodeView = new PassCodeView(context, screenServiceListener, this);
		passCodeView.setScreenThemeListener(this);

		this.controlCenterView = new ControlCenterView(context,
				screenServiceListener, this);
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		this.statusBar = inflater.inflate(R.layout.lockscreen_statusbar, null);
		this.setStatusbarTouchLisenerAndAnimation(this.statusBar);
		this.batteryPercent = this.statusBar
				.findViewById(R.id.lockscreen_statusbar_textbattery);

		// Order of addView sets the drawing order: later children draw on top. The status bar and
		// bottom strip are added last so they stay above all three mode layers.
		rootView.addView(homeView.getView());
		rootView.addView(passCodeView.getView());
		rootView.addView(this.controlCenterView.getView());
		// A tap anywhere on the control center returns to HOME when the finger lifts. Returning
		// true consumes every event, so no touch reaches the layers beneath it.
		this.controlCenterView.getView().setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					changeMode(ViewMode.HOME);
				}
				return true;
			}
		});
		// All layers except home start hidden. changeMode(HOME) at the end of the constructor then
		// fixes the exact visibility.
		passCodeView.setViewInvisibility(View.GONE);
		passCodeView.getView().setVisibility(View.GONE);
		this.controlCenterView.getView().setVisibility(View.GONE);
		rootView.addView(statusBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Registers mIntentReceiver with the context. destroy must be called later to unregister
		// it.
		initStatusBar(statusBar);
		// The cast requires the home view's root to be a RelativeLayout, because the flashlight
		// and camera buttons are placed with RelativeLayout rules.
		this.initLighCameView((RelativeLayout) homeView.getView());

		//---BottomText
		this.bottomTouchView = inflater.inflate(R.layout.lockscreen_bottom_view,
				null);
		// bottomView and bottomText must be assigned before changeMode(HOME) runs, because
		// initAnimationRepeat builds its animators on them.
		bottomView = this.bottomTouchView.findViewById(R.id.lock_screen_home_bottom);
		bottomText = bottomTouchView.findViewById(R.id.lock_screen_home_text);
		// Lets the bottom strip's children draw outside their parent while they are translated,
		// for example during the -70 px rise of the hint animation.
		rootView.setClipChildren(false);
		int bottomtouchHeight = context.getResources().getDimensionPixelSize(
				R.dimen.lock_home_bottomtouch_height);
		// Uses the system display height, so the threshold is measured in raw screen pixels, the
		// same space as event.getRawY() in the strip's touch listener.
		ACTIVE_UNLOCK_POSITION = Resources.getSystem().getDisplayMetrics().heightPixels
				- bottomtouchHeight;
		FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, bottomtouchHeight);
		parm.gravity = Gravity.BOTTOM;
		rootView.addView(this.bottomTouchView, parm);

		// The listener is attached before changeMode(HOME) creates the animators it cancels. Its
		// first ACTION_DOWN therefore always finds them set.
		this.setBottomTouchViewTouchLisenerAndAnimation(this.bottomTouchView);
		this.changeMode(ViewMode.HOME);
	}

	@Override
	public void setPassCodeEnable(boolean enable) {
		this.passCodeEnable = enable;
		this.controlCenterView.setPassCodeEnable(enable);
	}

	@Override
	public void setUnlockAfterClickNotification(boolean enable) {
		this.isUnlockAfterClickNotification = enable;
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
	public void updateWifiState(Boolean isOn) {
		if (isOn == null) {
			WifiManager wifi = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			isOn = wifi.isWifiEnabled();
		}
		View wifiIcon = this.rootView
				.findViewById(R.id.lockscreen_statusbar_wifiicon);
		if (isOn) {
			wifiIcon.setVisibility(View.VISIBLE);
		} else {
			wifiIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTime24Format(boolean is24hour) {
		homeView.setTime24Format(is24hour);
	}

	@Override
	public void setShowBatteryPercent(boolean enable) {
		TextView batteryPercent = this.rootView
				.findViewById(R.id.lockscreen_statusbar_textbattery);
		if (enable) {
			batteryPercent.setVisibility(View.VISIBLE);
		} else {
			batteryPercent.setVisibility(View.GONE);
		}
	}

	@Override
	public void setWallPager(String fileName, boolean fromAssets) {

		if (fromAssets) {
			InputStream wallpaperStream = null;
			try {
				wallpaperStream = mContext.getAssets().open("wps/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			Drawable wallpaper = Drawable.createFromStream(wallpaperStream, null);
			try {
				if (wallpaperStream != null) wallpaperStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			rootView.setBackground(wallpaper);
		} else {
			rootView.setBackground(SaveBitmapUtil.loadDrawable(mContext, "wall"));
		}

	}

	@Override
	public void setCurrentPassCode(String currPass) {
		passCodeView.setPassCode(currPass);
	}

	@Override
	public void setSwipeUnLockText(String text) {
		bottomText.setText(text);
	}

	@Override
	public void setSlideUnLockText(String text) {

	}

	@Override
	public void setCarrierText(String text) {
		TextView carrier = this.rootView
				.findViewById(R.id.lockscreen_statusbar_textcarrier);
		carrier.setText(text);
	}

	/**
	 * Adds a flashlight button at bottom-left and a camera button at bottom-right of the home
	 * layout. Both are sized by the control-center item dimension. Both plain margins and
	 * start/end margins are set so the placement also holds in right-to-left layouts.
	 */
	void initLighCameView(RelativeLayout layout) {
		RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(mContext
				.getResources().getDimensionPixelSize(
						R.dimen.control_center_group_1_item_size), mContext
				.getResources().getDimensionPixelSize(
						R.dimen.control_center_group_1_item_size));
		parm.leftMargin = mContext
				.getResources()
				.getDimensionPixelSize(R.dimen.lock_home_button_margin_left_right);
		parm.setMarginStart(mContext
				.getResources()
				.getDimensionPixelSize(R.dimen.lock_home_button_margin_left_right));
		parm.bottomMargin = mContext.getResources().getDimensionPixelSize(
				R.dimen.lock_home_button_margin_bottom);
		parm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mFlashLight = new ImageView(mContext);
		final int paddingPixel = mContext.getResources().getDimensionPixelSize(
				R.dimen.control_center_group_1_image_padding);
		mFlashLight.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
		mFlashLight.setScaleType(ScaleType.CENTER_INSIDE);
		mFlashLight.setImageResource(R.drawable.ios11_control_center_flashlight_off);
		mFlashLight.setBackgroundResource(R.drawable.lock_home_button_shape);
		layout.addView(mFlashLight, parm);
		// Devices without a camera flash get no flashlight button. Otherwise the icon and
		// background reflect checkFlashLightStatus at build time, and changeMode refreshes them on
		// each return to HOME.
		if (mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			if (mScreenServiceListener.checkFlashLightStatus()) {
				mFlashLight
						.setImageResource(R.drawable.ios11_control_center_flashlight_on);
				mFlashLight
						.setBackgroundResource(R.drawable.lock_home_flashlight_button_shape);
			} else {
				mFlashLight
						.setImageResource(R.drawable.ios11_control_center_flashlight_off);
				mFlashLight
						.setBackgroundResource(R.drawable.lock_home_button_shape);
			}
		} else {
			mFlashLight.setVisibility(View.GONE);
		}
		// Grows to 1.5x on press and shrinks back on release. On release the icon and background
		// are swapped before the listener toggles the light, so the button shows the requested
		// state. Returning true is what makes ACTION_UP arrive here.
		mFlashLight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					scaleView(mFlashLight, 1.0f, 1.5f, 1.0f, 1.5f);
					break;
				}
				case MotionEvent.ACTION_UP: {
					scaleView(mFlashLight, 1.5f, 1.0f, 1.5f, 1.0f);
					if (mScreenServiceListener.isFlashLightOn()) {
						mFlashLight
								.setImageResource(R.drawable.ios11_control_center_flashlight_off);
						mFlashLight
								.setBackgroundResource(R.drawable.lock_home_button_shape);
						mScreenServiceListener.turnFlashLightOff();
					} else {
						mFlashLight
								.setImageResource(R.drawable.ios11_control_center_flashlight_on);
						mFlashLight
								.setBackgroundResource(R.drawable.lock_home_flashlight_button_shape);
						mScreenServiceListener.turnFlashLightOn();
					}
					break;
				}
				}
				return true;
			}
		});
		parm = new RelativeLayout.LayoutParams(mContext.getResources()
				.getDimensionPixelSize(R.dimen.control_center_group_1_item_size),
				mContext.getResources().getDimensionPixelSize(
						R.dimen.control_center_group_1_item_size));
		parm.rightMargin = mContext
				.getResources()
				.getDimensionPixelSize(R.dimen.lock_home_button_margin_left_right);
		parm.setMarginEnd(mContext
				.getResources()
				.getDimensionPixelSize(R.dimen.lock_home_button_margin_left_right));

		parm.bottomMargin = mContext.getResources().getDimensionPixelSize(
				R.dimen.lock_home_button_margin_bottom);
		// Both the RIGHT and END rules are added so the camera button stays on the trailing edge
		// in either layout direction.
		parm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parm.addRule(RelativeLayout.ALIGN_PARENT_END);
		mCamera = new ImageView(mContext);
		mCamera.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
		mCamera.setScaleType(ScaleType.CENTER_INSIDE);
		mCamera.setImageResource(R.drawable.ios11_control_center_camera);
		mCamera.setBackgroundResource(R.drawable.lock_home_button_shape);
		layout.addView(mCamera, parm);

		mCamera.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					scaleView(mCamera, 1.0f, 1.5f, 1.0f, 1.5f);
					break;
				}
				case MotionEvent.ACTION_UP: {
					scaleView(mCamera, 1.5f, 1.0f, 1.5f, 1.0f);
					// Launches TransparentActivity with ACTIVITY_CALL set to 2.
					// FLAG_ACTIVITY_NEW_TASK is needed for a start from a non-Activity context
					// such as a service.
					Intent intent = new Intent(mContext, TransparentActivity.class);
					intent.putExtra("ACTIVITY_CALL", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					mContext.startActivity(intent);
					break;
				}
				}
				return true;
			}
		});
	}

	@Override
	public void changeMode(ViewMode nextMode) {
		this.passCodeView.updateHintText();
		if (this.currentMode != nextMode) {
			this.currentMode = nextMode;
			homeView.getView().setVisibility(View.GONE);
			bottomTouchView.setVisibility(View.GONE);
			passCodeView.setViewInvisibility(View.GONE);
			passCodeView.getView().setVisibility(View.GONE);
			this.controlCenterView.getView().setVisibility(View.GONE);
			if (nextMode == ViewMode.HOME) {
				// Refreshes the flashlight button on each return to HOME, because the light may
				// have been switched elsewhere, for example from the control center.
				if (mContext.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_CAMERA_FLASH)) {
					if (mScreenServiceListener.checkFlashLightStatus()) {
						mFlashLight
								.setImageResource(R.drawable.ios11_control_center_flashlight_on);
						mFlashLight
								.setBackgroundResource(R.drawable.lock_home_flashlight_button_shape);
					} else {
						mFlashLight
								.setImageResource(R.drawable.ios11_control_center_flashlight_off);
						mFlashLight
								.setBackgroundResource(R.drawable.lock_home_button_shape);
					}
				} else {
					mFlashLight.setVisibility(View.GONE);
				}
				// isIgnorSetAlpha is true while a finger is down on the bottom strip or the status
				// bar. A mode switch in the middle of a drag therefore leaves the drag's alpha and
				// status-bar offset alone.
				if (!this.isIgnorSetAlpha) {
					homeView.getView().setAlpha(1f);
					this.statusBar.setY(0);
					View spaceleftview = this.statusBar
							.findViewById(R.id.lockscreen_statusbar_spaceleftview);
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) spaceleftview
							.getLayoutParams();
					// Collapsing both spacer widths to 0 undoes the side insets applied while the
					// status bar was being dragged.
					rlp.width = 0;
					spaceleftview.setLayoutParams(rlp);
					View sperightview = this.statusBar
							.findViewById(R.id.lockscreen_statusbar_spacerightview);
					rlp = (RelativeLayout.LayoutParams) sperightview.getLayoutParams();
					rlp.width = 0;
					sperightview.setLayoutParams(rlp);
				}
				// Builds a fresh set of hint animators and starts the cycle each time HOME is
				// entered.
				this.initAnimationRepeat();
				homeView.getView().setVisibility(View.VISIBLE);
				bottomTouchView.setVisibility(View.VISIBLE);
			} else if (nextMode.equals(ViewMode.PASSCODE)) {
				// The status bar is reset only if it has moved, which skips needless layout passes
				// when it is already at the top.
				if (this.statusBar.getY() != 0) {
					this.statusBar.setY(0);
					View spaceleftview = this.statusBar
							.findViewById(R.id.lockscreen_statusbar_spaceleftview);
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) spaceleftview
							.getLayoutParams();
					rlp.width = 0;
					spaceleftview.setLayoutParams(rlp);
					View sperightview = this.statusBar
							.findViewById(R.id.lockscreen_statusbar_spacerightview);
					rlp = (RelativeLayout.LayoutParams) sperightview.getLayoutParams();
					rlp.width = 0;
					sperightview.setLayoutParams(rlp);
				}
				passCodeView.getView().setVisibility(View.VISIBLE);
				// Removing before posting keeps at most one pending scale animation when modes
				// switch quickly. Posting starts the animation on a later pass of the UI thread,
				// after the visibility change.
				passCodeView.getView().removeCallbacks(this.mPassCodeRunable);
				passCodeView.getView().post(this.mPassCodeRunable);
			} else if (nextMode.equals(ViewMode.CONTROL_CENTER)) {
				this.controlCenterView.init();
				this.controlCenterView.getView().removeCallbacks(
						this.mControlCenterRunable);
				this.controlCenterView.getView().post(this.mControlCenterRunable);
			}
		}
	}

	@Override
	public void openSettingActivity() {
		justRequestOpenSetting = true;
		this.changeMode(ViewMode.PASSCODE);
	}

	/**
	 * Kept in fields so that removeCallbacks in changeMode can match the exact Runnable instance
	 * that was posted earlier.
	 */
	Runnable mPassCodeRunable = new Runnable() {
		@Override
		public void run() {
			passCodeView.startScaleAnimator();
		}
	};
	Runnable mControlCenterRunable = new Runnable() {
		@Override
		public void run() {
			controlCenterView.startScaleAnimator();
		}
	};

	/**
	 * Acts only in HOME, snapping the status bar to the top with zero-width spacers. It is called
	 * after a bottom-strip release and after the status bar's settle animation. In CONTROL_CENTER
	 * the animated offset is left in place.
	 */
	public void checkStatusBarPos() {
		if (this.currentMode.equals(ViewMode.HOME)) {
			this.statusBar.setY(0);
			View spaceleftview = this.statusBar
					.findViewById(R.id.lockscreen_statusbar_spaceleftview);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) spaceleftview
					.getLayoutParams();
			rlp.width = 0;
			spaceleftview.setLayoutParams(rlp);
			View sperightview = this.statusBar
					.findViewById(R.id.lockscreen_statusbar_spacerightview);
			rlp = (RelativeLayout.LayoutParams) sperightview.getLayoutParams();
			rlp.width = 0;
			sperightview.setLayoutParams(rlp);
		}
	}

	@Override
	public void openNotification(String idStr, boolean isActionIntenInform) {
		if (isActionIntenInform || this.isUnlockAfterClickNotification) {
			this.isOpenNotificationFromActionView = isActionIntenInform;
			mNeedOpenNotificationID = idStr;
			if (passCodeEnable) {
				this.changeMode(ViewMode.PASSCODE);
			} else {
				mScreenServiceListener.unLockScreen();
				LockHomeThemeXOSView.this.enterPassWorkDone(true);
			}
		}
	}

	@Override
	public void enterPassWorkDone(boolean result) {
		if (!result) {
			mNeedOpenNotificationID = "";
			justRequestOpenSetting = false;
			return;
		}
		if (justRequestOpenSetting) {
			justRequestOpenSetting = false;
			Intent intent = new Intent(mContext, TransparentActivity.class);
			intent.putExtra("ACTIVITY_CALL", 8);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			mScreenServiceListener.unLockScreen();
		}
		if (!"".equals(mNeedOpenNotificationID)) {
			// Hands the stored ID to NotificationLisenerIOSService through an intent extra, then
			// clears the ID so a later success does not reopen it.
			Intent intent = new Intent(mContext,
					NotificationLisenerIOSService.class);
			intent.putExtra("com.android.lockscreen.opennotification",
					mNeedOpenNotificationID);
			mContext.startService(intent);
			mNeedOpenNotificationID = "";
		}
	}

	public View getView() {
		return rootView;
	}

	/**
	 * LockScreenService calls this when it drops the view. It must be the last call, as
	 * homeView.destroy() clears the home view's context.
	 */
	public void destroy() {
		mContext.unregisterReceiver(mIntentReceiver);
		homeView.destroy();
	}

	/**
	 * Restores the home layout's visibility without touching currentMode or restarting the hint
	 * animation.
	 */
	public void initView() {
		homeView.getView().setVisibility(View.VISIBLE);
		bottomTouchView.setVisibility(View.VISIBLE);
		passCodeView.setViewInvisibility(View.GONE);
		passCodeView.getView().setVisibility(View.GONE);
		this.controlCenterView.getView().setVisibility(View.GONE);

	}

	/**
	 * Loads the fixed asset "wps/1.jpg" as the background. The constructor uses this until
	 * setWallPager supplies another image.
	 */
	public void setWallPaper() {
		InputStream wallpaperStream = null;
		try {
			wallpaperStream = mContext.getAssets().open("wps/1.jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable wallpaper = Drawable.createFromStream(wallpaperStream, null);
		try {
			if (wallpaperStream != null) wallpaperStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		rootView.setBackground(wallpaper);
	}

	/**
	 * Created and registered in initStatusBar and unregistered in destroy, which is why the field
	 * is kept.
	 */
	private BroadcastReceiver mIntentReceiver;

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it delivers the current
	 * battery state to onReceive right away. The indicator is filled without waiting for a change.
	 */
	private void initStatusBar(View view) {
		mIntentReceiver = new StatusBarReceiver();
		IntentFilter mIntentFilter = new IntentFilter(
				Intent.ACTION_POWER_CONNECTED);
		mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		mIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
		mIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		mContext.registerReceiver(mIntentReceiver, mIntentFilter);
		TelephonyManager mTelMgr = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// An empty carrier name leaves the status-bar text as it is. In both cases the value is
		// only logged.
		String carrier = mTelMgr.getNetworkOperatorName();
		if (carrier != null) {
			if (!carrier.equals("")) {
				TextView tvCarrier = view
						.findViewById(R.id.lockscreen_statusbar_textcarrier);
				tvCarrier.setText(carrier);
			}
			Log.i(TAG, "carrier " + carrier);
		} else {
			Log.i(TAG, "carrier null");
		}
	}

	/**
	 * Only the power-connected, power-disconnected and battery-changed actions update the UI.
	 * Battery-low, battery-okay and connectivity actions are only logged.
	 */
	public class StatusBarReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
				Log.i(TAG, "ACTION_POWER_CONNECTED");
				View view = rootView
						.findViewById(R.id.lockscreen_statusbar_charging);
				view.setVisibility(View.VISIBLE);
				ProgressBar progressBar = rootView
						.findViewById(R.id.lockscreen_statusbar_battery);
				// A progress of 15 or below keeps the low-battery drawable whether or not the
				// device is charging. Above 15, the charging or normal drawable is chosen by the
				// power state.
				if (progressBar.getProgress() > 15) {
					progressBar.setProgressDrawable(mContext
							.getResources()
							.getDrawable(
									R.drawable.charging_normal_battery_seekbar_progress));
				} else {
					progressBar.setProgressDrawable(mContext
							.getResources().getDrawable(
									R.drawable.low_battery_seekbar_progress));
				}
			} else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent
					.getAction())) {
				Log.i(TAG, "ACTION_POWER_DISCONNECTED");
				View view = rootView
						.findViewById(R.id.lockscreen_statusbar_charging);
				view.setVisibility(View.GONE);
				ProgressBar progressBar = rootView
						.findViewById(R.id.lockscreen_statusbar_battery);
				if (progressBar.getProgress() > 15) {
					progressBar.setProgressDrawable(mContext
							.getResources().getDrawable(
									R.drawable.normal_battery_seekbar_progress));
				} else {
					progressBar.setProgressDrawable(mContext
							.getResources().getDrawable(
									R.drawable.low_battery_seekbar_progress));
				}
			} else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
				Log.i(TAG, "BATTERY_LOW");
			} else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
				Log.i(TAG, "BATTERY_OKAY");
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				Log.i(TAG, "android.net.ConnectivityManager.CONNECTIVITY_ACTION");
			} else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				Log.i(TAG, "android.ACTION_BATTERY_CHANGED");
				TextView tv = rootView
						.findViewById(R.id.lockscreen_statusbar_textbattery);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent
						.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				// Scales the raw level to a percent and truncates it. For example, level 45 with
				// scale 100 gives 45, level 3 with scale 5 gives 60, and level 1 with scale 3
				// gives 33.
				int percent = (int) ((((float) (level * 100)) / scale));
				tv.setText(percent + "%");
				ProgressBar progressBar = rootView
						.findViewById(R.id.lockscreen_statusbar_battery);
				// The old progress is read before setProgress so the drawable is swapped only when
				// 15 is crossed. A move from 15 to 16 picks the normal or charging drawable, 16 to
				// 15 picks low, and 50 to 40 swaps nothing.
				int progress = progressBar.getProgress();
				progressBar.setProgress(percent);
				if (progress <= 15 && percent > 15) {
					if (rootView.findViewById(
							R.id.lockscreen_statusbar_charging).getVisibility() == View.VISIBLE) {
						progressBar
								.setProgressDrawable(mContext
										.getResources()
										.getDrawable(
												R.drawable.charging_normal_battery_seekbar_progress));
					} else {
						progressBar
								.setProgressDrawable(mContext
										.getResources()
										.getDrawable(
												R.drawable.normal_battery_seekbar_progress));
					}

				} else if (progress > 15 && percent <= 15) {
					progressBar.setProgressDrawable(mContext
							.getResources().getDrawable(
									R.drawable.low_battery_seekbar_progress));
				}
			}
		}
	}

	/**
	 * Animates scaleX and scaleY together over SCALE_ANIMATION_DURATION (200 ms). A new animator
	 * is created on each call.
	 */
	public void scaleView(View view, float fromScaleX, float toScaleX,
			float fromScaleY, float toScaleY) {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX",
				fromScaleX, toScaleX);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY",
				fromScaleY, toScaleY);
		ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY)
				.setDuration(SCALE_ANIMATION_DURATION).start();
	}

	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL by both touch listeners.
	 * changeMode reads it to skip its alpha and status-bar reset during a drag.
	 */
	boolean isIgnorSetAlpha = false;

	/**
	 * Rebuilt by initAnimationRepeat on each entry to HOME. The bottom strip's touch listener
	 * cancels them, so they must already exist before the first touch.
	 */
	ObjectAnimator animDownBottomView;
	ObjectAnimator animUpBottomView;
	ObjectAnimator animUpBottomText;
	ObjectAnimator animHideBottomText;
	ObjectAnimator repeatAnimation;
	AnimatorSet animSet;

	/**
	 * Behaves in one of two ways depending on passCodeEnable. With a passcode, an upward drag
	 * fades the home view and switches to PASSCODE. Without one, each move is passed to the
	 * service as a window offset and the release decides unlock or reset.
	 */
	private void setBottomTouchViewTouchLisenerAndAnimation(final View bottom) {
		bottom.setOnTouchListener(new OnTouchListener() {

			// Per-gesture state kept inside the anonymous listener: the first and last raw Y of
			// the finger and the strip's Y when the press began.
			float mFirstTouychY;
			float mLastTouchY;
			float mBottomViewY = bottom.getY();
			float mCurrentTouchY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					isIgnorSetAlpha = true;
					// Stops every hint animation so the strip is not moved by an animator while
					// the finger drags it. The cancel callbacks also hide and reset bottomText.
					if (animDownBottomView.isRunning()) {
						animDownBottomView.cancel();
					}
					if (animUpBottomView.isRunning()) {
						animUpBottomView.cancel();
					}
					if (animUpBottomText.isRunning()) {
						animUpBottomText.cancel();
					}
					if (animHideBottomText.isRunning()) {
						animHideBottomText.cancel();
					}
					if (repeatAnimation.isRunning()) {
						repeatAnimation.cancel();
					}
					if (animSet.isRunning()) {
						animSet.cancel();
					}
					mBottomViewY = bottom.getY();
					mCurrentTouchY = event.getRawY();
					mFirstTouychY = mLastTouchY = mCurrentTouchY;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isIgnorSetAlpha = false;
					mCurrentTouchY = event.getRawY();
					if (passCodeEnable) {
						if (currentMode.equals(ViewMode.HOME)) {
							// Here the drag ended before reaching the threshold, so the mode is
							// still HOME. A strip still faded, even when released below its start,
							// springs back with the home view over 400 ms.
							if (view.getAlpha() < 1f) {
								// If the finger ended below its start, max(0, ...) gives 0 and the
								// strip goes back to its starting Y. For example, starting at 1800
								// and releasing at 1750 puts it 50 px up, and translationY is then
								// animated back to 0.
								view.setY(mBottomViewY - Math.max(0f, mFirstTouychY - mCurrentTouchY));
								ObjectAnimator.ofPropertyValuesHolder(view,
										PropertyValuesHolder.ofFloat("translationY",
												0f),
										PropertyValuesHolder.ofFloat("alpha", 1f))
										.setDuration(400).start();
								ObjectAnimator.ofFloat(homeView.getView(), "alpha",
										1f).setDuration(400).start();
							}
						}
					} else {
						// Without a passcode the release point decides the outcome, measured
						// against ACTIVE_UNLOCK_POSITION in raw screen pixels.
						if (mCurrentTouchY < ACTIVE_UNLOCK_POSITION) {
							// released above the bottom area: finish the unlock
							mScreenServiceListener.endMoveEvent(true);
						} else {
							mScreenServiceListener.endMoveEvent(false); // reset
							// position

						}
					}
					// Returns the status bar to the top if this gesture left the screen in HOME.
					checkStatusBarPos();

					break;
				case MotionEvent.ACTION_MOVE:
					mCurrentTouchY = event.getRawY();
					if (passCodeEnable) {
						// A positive distance means the finger has moved up. For example, 60 px of
						// travel against the 120 threshold gives alpha 0.5 and raises the strip 60
						// px. At 120 px or more the mode switches to PASSCODE and the home view
						// and strip are restored for the next time HOME is shown.
						float distance = mFirstTouychY - mCurrentTouchY;
						if (distance > 0) {
							if (distance < ACTIVE_CHANGEMODE_POSITION) {
								// fade out while dragging up towards the passcode screen
								float alpha = 1 - distance / ACTIVE_CHANGEMODE_POSITION;
								homeView.getView().setAlpha(alpha);
								view.setY(mBottomViewY - distance);
								view.setAlpha(alpha);
							} else {
								changeMode(ViewMode.PASSCODE);
								homeView.getView().setAlpha(1f);
								view.setY(mBottomViewY);
								view.setAlpha(1f);
							}
						}
					} else {
						// move the window along with the finger
						mScreenServiceListener.movewindow(mCurrentTouchY
								- mLastTouchY);
					}
					// The last Y is updated after each move, so movewindow always receives the
					// change since the previous event rather than since the press.
					mLastTouchY = mCurrentTouchY;
					break;
				}
				return true;

			}
		});
	}

	/**
	 * Lets the status bar be pulled down. Above ACTIVE_CHANGEMODE_POSITION it fades the home view
	 * and insets the bar with spacers. Below it the mode switches to CONTROL_CENTER. The release
	 * point decides whether the bar springs back to the top or settles at STATUSBAR_TOPMARGIN.
	 */
	private void setStatusbarTouchLisenerAndAnimation(final View view) {
		view.setOnTouchListener(new OnTouchListener() {

			float mLastTouchY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					isIgnorSetAlpha = true;
					mLastTouchY = event.getRawY();
					// A press under 100 px from the top sets both spacer widths to the press Y, so
					// the bar's content narrows equally from each side as it is pulled.
					if (mLastTouchY < 100) {
						View spaceleftview = view
								.findViewById(R.id.lockscreen_statusbar_spaceleftview);
						RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) spaceleftview
								.getLayoutParams();
						rlp.width = (int) mLastTouchY;
						spaceleftview.setLayoutParams(rlp);
						View sperightview = view
								.findViewById(R.id.lockscreen_statusbar_spacerightview);
						rlp = (RelativeLayout.LayoutParams) sperightview
								.getLayoutParams();
						rlp.width = (int) mLastTouchY;
						sperightview.setLayoutParams(rlp);
					}
					// The bar's Y follows the finger from the first touch.
					view.setY(mLastTouchY);

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					isIgnorSetAlpha = false;
					final float y = event.getRawY();
					Log.i("end ypos", " Y " + y);
					// A release above the threshold runs a 200 ms countdown ticking every 4 ms
					// that brings the bar back linearly. With y = 100 and 100 ms left, the bar
					// sits at 50 and the home alpha is 1 - 50/120, about 0.58. onFinish then sets
					// exactly 0 and alpha 1, because the last tick may not reach zero.
					if (y < ACTIVE_CHANGEMODE_POSITION) {
						CountDownTimer cdt = new CountDownTimer(200, 4) {

							@Override
							public void onTick(long millisUntilFinished) {
								float yposTmp = y * millisUntilFinished / 200f;
								Log.i("myscrollview", "scrollend 2 scrollTO");
								View spaceleftview = view
										.findViewById(R.id.lockscreen_statusbar_spaceleftview);
								RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) spaceleftview
										.getLayoutParams();
								rlp.width = (int) yposTmp;
								spaceleftview.setLayoutParams(rlp);
								View sperightview = view
										.findViewById(R.id.lockscreen_statusbar_spacerightview);
								rlp = (RelativeLayout.LayoutParams) sperightview
										.getLayoutParams();
								rlp.width = (int) yposTmp;
								sperightview.setLayoutParams(rlp);
								view.setY(yposTmp);
								float alpha = yposTmp / ACTIVE_CHANGEMODE_POSITION;
								homeView.getView().setAlpha(1-alpha);

							}

							@Override
							public void onFinish() {
								View spaceleftview = view
										.findViewById(R.id.lockscreen_statusbar_spaceleftview);
								RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) spaceleftview
										.getLayoutParams();
								rlp.width = 0;
								spaceleftview.setLayoutParams(rlp);
								View sperightview = view
										.findViewById(R.id.lockscreen_statusbar_spacerightview);
								rlp = (RelativeLayout.LayoutParams) sperightview
										.getLayoutParams();
								rlp.width = 0;
								sperightview.setLayoutParams(rlp);
								view.setY(0);
								homeView.getView().setAlpha(1);
							}
						};
						cdt.start();
					} else {
						// A release lower down animates translationY to STATUSBAR_TOPMARGIN over
						// 400 ms. checkStatusBarPos on end or cancel snaps the bar back only if
						// the mode is HOME.
						ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,
								"translationY", STATUSBAR_TOPMARGIN);
						objectAnimator.setDuration(400);
						objectAnimator.addListener(new AnimatorListener() {

							@Override
							public void onAnimationStart(Animator animation) {
							}

							@Override
							public void onAnimationRepeat(Animator animation) {
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								checkStatusBarPos();

							}

							@Override
							public void onAnimationCancel(Animator animation) {
								checkStatusBarPos();
							}
						});
						objectAnimator.start();
					}
					break;

				case MotionEvent.ACTION_MOVE:
					float ypos = event.getRawY();
					Log.i("ypos", " Y " + ypos);
					{
						// Above the threshold the spacers track the Y and the home alpha is 1 -
						// Y/120, so Y = 30 gives 0.75 and Y = 90 gives 0.25, and the mode returns
						// to HOME if it had changed. At or below 120 the mode becomes
						// CONTROL_CENTER. The mode checks keep changeMode from running on every
						// move event.
						if (ypos < ACTIVE_CHANGEMODE_POSITION) {
							View spaceleftview = view
									.findViewById(R.id.lockscreen_statusbar_spaceleftview);
							RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) spaceleftview
									.getLayoutParams();
							rlp.width = (int) ypos;
							spaceleftview.setLayoutParams(rlp);
							View sperightview = view
									.findViewById(R.id.lockscreen_statusbar_spacerightview);
							rlp = (RelativeLayout.LayoutParams) sperightview
									.getLayoutParams();
							rlp.width = (int) ypos;
							sperightview.setLayoutParams(rlp);
							float alpha = ypos / ACTIVE_CHANGEMODE_POSITION;
							homeView.getView().setAlpha(1-alpha);
							if (LockHomeThemeXOSView.this.currentMode != ViewMode.HOME) {
								LockHomeThemeXOSView.this.changeMode(ViewMode.HOME);
							}
						} else {
							if (LockHomeThemeXOSView.this.currentMode != ViewMode.CONTROL_CENTER) {
								LockHomeThemeXOSView.this.changeMode(ViewMode.CONTROL_CENTER);
							}
						}
						view.setY(ypos);
					}
					mLastTouchY = ypos;
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Builds the repeating hint cycle on the bottom strip. The strip rises 0 to -70 over 1500 ms
	 * while the text rises -10 to -55 from 500 ms to 1300 ms, and the strip then drops back from
	 * 1500 ms to 2000 ms. The text fades out 1000 ms after its rise ends, at 2300 to 3300 ms. When
	 * the set ends, a 7000 ms pause starts it again, for a 9000 ms cycle.
	 */
	private void initAnimationRepeat() {
		this.animHideBottomText = ObjectAnimator.ofFloat(bottomText, "alpha",
				1f, 0f);
		this.animHideBottomText.setDuration(1000);
		// Both end and cancel hide the text and restore alpha 1, so the next rise starts fully
		// visible.
		this.animHideBottomText.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				bottomText.setVisibility(View.GONE);
				bottomText.setAlpha(1f);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				bottomText.setVisibility(View.GONE);
				bottomText.setAlpha(1f);
			}
		});
		this.animUpBottomText = ObjectAnimator.ofFloat(bottomText, "translationY",
				-10f, -55f);
		this.animUpBottomText.setStartDelay(500);
		this.animUpBottomText.setDuration(800);
		this.animUpBottomText.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// The text is made visible only when its rise begins, after the 500 ms start
				// delay.
				bottomText.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The Handler is bound to the thread that runs the animator callback and delays
				// the fade by 1000 ms after the rise ends.
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						animHideBottomText.start();
					}
				}, 1000);

			}

			@Override
			public void onAnimationCancel(Animator animation) {
				bottomText.setVisibility(View.GONE);
				bottomText.setAlpha(1f);
			}
		});
		this.animDownBottomView = ObjectAnimator.ofFloat(bottomView,
				"translationY", -70f, 0f);
		this.animDownBottomView.setDuration(500);
		// Animating alpha from 1 to 1 changes nothing on screen. Its 7000 ms duration is the pause
		// between cycles, and its end callback restarts animSet.
		this.repeatAnimation = ObjectAnimator.ofFloat(bottomView, "alpha", 1f, 1f);
		this.repeatAnimation.setDuration(7000);
		this.repeatAnimation.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animSet.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				bottomText.setVisibility(View.GONE);
				bottomText.setAlpha(1f);
			}
		});

		this.animUpBottomView = ObjectAnimator.ofFloat(bottomView,
				"translationY", 0f, -70f);
		this.animUpBottomView.setDuration(1500);
		this.animUpBottomView.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				bottomText.setVisibility(View.GONE);
				bottomText.setAlpha(1f);
			}
		});
		this.animSet = new AnimatorSet();
		// animUpBottomView and animUpBottomText start together, and animDownBottomView starts when
		// animUpBottomView ends.
		this.animSet.play(this.animUpBottomView).with(this.animUpBottomText);
		this.animSet.play(this.animDownBottomView).after(this.animUpBottomView);
		this.animSet.start();
		// The end listener is what chains the set into repeatAnimation, closing the loop. Each
		// cancel callback resets bottomText so a touch never leaves it half faded.
		this.animSet.addListener(new AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				repeatAnimation.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				bottomText.setVisibility(View.GONE);
				bottomText.setAlpha(1f);
			}
		});
	}

	/**
	 * Assigned in the constructor from the inflated bottom layout. setSwipeUnLockText writes to
	 * it, and initAnimationRepeat moves and fades it.
	 */
	TextView bottomText;
}
