/*
 * Drives a numeric passcode screen on top of an inflated layout. The keypad adapter reports each
 * touch through mOnTouchListener, and updateStateNext stores the digit and fills a dot. Once the
 * entered count reaches the configured length, checkPassCode compares the digits with the stored
 * passcode. A match plays optional vibration and sound, reports success to the theme listener and
 * asks the service listener to unlock; a mismatch shakes the lock icon, hint and dots, then clears
 * the entry. getView must run before setPassCode or the animation methods, because they use views
 * that init looks up, and mCurrentPassCodePosition is the shared cursor that input, deletion,
 * resets and the bottom-left button label all read or move.
 */
package com.sysaVik.theme;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysaVik.R;

import java.util.Arrays;

public class PassCodeView {
    private Context mContext;
    private View mRootView;

    private static final int SCALE_ANIMATION_DURATION = 200;
    private static final int FLING_WRONG_PASS_ANIMATION_DURATION = 50;
    private ScreenServiceListener mScreenServiceListener;
    private ScreenThemeListener mScreenThemeListener;

    /**
     * Count of digits entered so far, which is also the index where the next digit is written; it
     * stays between 0 and mMaxPassCodeLength.
     */
    private Integer mCurrentPassCodePosition = 0;
    /**
     * The default of 4 is replaced by the stored passcode's length whenever setPassCode runs.
     */
    private Integer mMaxPassCodeLength = 4;
    /**
     * Holds the entered digits and is sized to the passcode length; it is allocated only in
     * setMaxPassCodeLength, so setPassCode must run before any key input.
     */
    private Integer[] mPassCodeNumber;

    private TextView mPassCodeHintText;
    private TextView mPassCodeEmergency;
    private TextView mPassCodeHandleText;
    private GridView mGridView;

    private LinearLayout mPassCodeDotsContainer;
    private View[] mPassCodeDotsView;
    private ImageView mLockIcon;

    private PasscodeGridViewAdapter mAdapter;

    private boolean isNeedVibration = false, isNeedSound = false;
    /**
     * Compared character for character with the digit string that checkPassCode builds.
     */
    private String passCode = "";

    public void setPassCode(String passCode) {
        this.passCode = passCode;
        // The passcode length sets how many digits are accepted and how many dots show; for
        // example, a 6-character passcode gives six dots and is checked after the sixth digit.
        setMaxPassCodeLength(this.passCode.length());
    }

    public void setVibration(boolean isNeedVibration){
        this.isNeedVibration = isNeedVibration;
    }

    public void setSound(boolean isNeedSound){
        this.isNeedSound = isNeedSound;
    }

    public void setVibrationAndSound(){
        //vibration
        if(isNeedVibration) {
            // Gives a single 100 ms buzz when vibration is enabled.
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // API 26 and later use VibrationEffect; older versions use the millisecond
                // overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100);
                }
            }
        }
        //Sound
        if(isNeedSound) {
            MediaPlayer mplayer = MediaPlayer.create(mContext, R.raw.unlock_sound);
            if (mplayer != null) {
                // Each call creates its own player, and releasing it on completion frees that
                // player once the sound has played.
                mplayer.setOnCompletionListener(mp -> mp.release());
                mplayer.start();
            }
        }
    }

    public void setScreenThemeListener(ScreenThemeListener listener) {
        mScreenThemeListener = listener;
    }

    public PassCodeView(Context context, ScreenServiceListener screenServiceListener, ScreenThemeListener screenThemeListener) {
        mContext = context;
        mScreenServiceListener = screenServiceListener;
        mScreenThemeListener = screenThemeListener;
    }

    public View getView() {
        // The layout is inflated only once; later calls return the same view and do not run init
        // again.
        if (null == mRootView) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent means the caller is responsible for attaching the returned view.
            mRootView = layoutInflater.inflate(R.layout.lock_pass_code, null);

            init();
        }

        return mRootView;
    }

    private void init() {
        mGridView = mRootView.findViewById(R.id.pass_code_gridview);
        mAdapter = new PasscodeGridViewAdapter(mContext, mOnTouchListener);
        mGridView.setAdapter(mAdapter);

        // There are six dot slots, so the dot layout can show at most six digits.
        mPassCodeDotsView = new View[6];
        mPassCodeDotsView[0] = mRootView.findViewById(R.id.pass_code_dots_0);
        mPassCodeDotsView[1] = mRootView.findViewById(R.id.pass_code_dots_1);
        mPassCodeDotsView[2] = mRootView.findViewById(R.id.pass_code_dots_2);
        mPassCodeDotsView[3] = mRootView.findViewById(R.id.pass_code_dots_3);
        mPassCodeDotsView[4] = mRootView.findViewById(R.id.pass_code_dots_4);
        mPassCodeDotsView[5] = mRootView.findViewById(R.id.pass_code_dots_5);

        mPassCodeHintText = mRootView.findViewById(R.id.pass_code_hint_text);
        mLockIcon = mRootView.findViewById(R.id.pass_code_lock_icon);
        mPassCodeDotsContainer = mRootView.findViewById(R.id.pass_code_dots_container);
        mPassCodeHandleText = mRootView.findViewById(R.id.pass_code_handle);
        mPassCodeHandleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*
					When users are on the number keypad, the bottom left button will say "Cancel".
			        When any digits are entered, this button will say "Delete".
				 */
                if(mCurrentPassCodePosition == 0) {
                    // With nothing entered, the button acts as Cancel: it returns to HOME mode and
                    // reports that passcode entry ended without an unlock.
                    if(mScreenThemeListener != null) {
                        mScreenThemeListener.changeMode(LockHomeThemeXOSView.ViewMode.HOME);
                        mScreenThemeListener.enterPassWorkDone(false);
                    }
                } else {
                    // With digits entered, the button acts as Delete and removes the last digit.
                    updateStateBack();
                }
            }
        });
        updatePassCodeHandle();

        mPassCodeEmergency = mRootView.findViewById(R.id.pass_code_emergency);
        mPassCodeEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emergencyIntent = new Intent(mContext, TransparentActivity.class);
                emergencyIntent.putExtra("ACTIVITY_CALL", 1);
                // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, and
                // CLEAR_TOP brings an existing instance forward instead of stacking a new one.
                emergencyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                mContext.startActivity(emergencyIntent);
            }
        });
    }

    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The tag is the adapter position that PasscodeGridViewAdapter.getView sets on
                // each cell.
                int number = (Integer) v.getTag();
                // Positions 0–8 are the keys 1–9, so one is added; for example, tag 4 becomes
                // digit 5. Position 10, the 0 key, falls into the else branch.
                if (number < 9) {
                    updateStateNext(number + 1);
                } else {
                    updateStateNext(0);
                }
            }
            // Returning false leaves the touch event unconsumed.
            return false;
        }
    };

    private void setMaxPassCodeLength(int length) {
        mMaxPassCodeLength = length;
        // Allocating a fresh array and resetting the cursor discards any partial entry.
        mPassCodeNumber = new Integer[length];
        mCurrentPassCodePosition = 0;
        initPassCodeDotsLayout();
        // This needs init to have run already, because mPassCodeHintText is looked up there.
        mPassCodeHintText.setText(R.string.string_enter_pass_code);
    }

    public void updateHintText() {
        mPassCodeHintText.setText(R.string.string_enter_pass_code);
    }

    private void checkPassCode() {

        // Joins the entered digits into one string, for example [1, 2, 3, 4] becomes "1234".
        // Because each entry is a single digit, the result matches the digits in the order they
        // were typed.
        String currentPass = Arrays.toString(mPassCodeNumber).replaceAll("\\[|\\]|,|\\s", "");
        if (currentPass.equals(passCode)) {
            // Resets the cursor, dots and handle label before the unlock callbacks run.
            updateStateWrong();
            //vibrator
            setVibrationAndSound();

            // The theme is told about the success first, then the service unlocks, and then the
            // theme switches back to HOME.
            if(mScreenThemeListener != null)
                mScreenThemeListener.enterPassWorkDone(true);
            mScreenServiceListener.unLockScreen();
            if(mScreenThemeListener != null)
                mScreenThemeListener.changeMode(LockHomeThemeXOSView.ViewMode.HOME);
        } else {

            // Builds the shake: each step lasts 50 ms and moves the lock icon, the hint and the
            // dot row by the same offset.
            ObjectAnimator objectAnimatorTranslate1 = ObjectAnimator.ofFloat(mLockIcon, "translationX", 50).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);
            ObjectAnimator objectAnimatorTranslate2 = ObjectAnimator.ofFloat(mPassCodeHintText, "translationX", 50).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);
            ObjectAnimator objectAnimatorTranslate3 = ObjectAnimator.ofFloat(mPassCodeDotsContainer, "translationX", 50).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);

            ObjectAnimator objectAnimatorTranslate4 = ObjectAnimator.ofFloat(mLockIcon, "translationX", -50).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);
            ObjectAnimator objectAnimatorTranslate5 = ObjectAnimator.ofFloat(mPassCodeHintText, "translationX", -50).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);
            ObjectAnimator objectAnimatorTranslate6 = ObjectAnimator.ofFloat(mPassCodeDotsContainer, "translationX", -50).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);

            ObjectAnimator objectAnimatorTranslate7 = ObjectAnimator.ofFloat(mLockIcon, "translationX", 0).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);
            ObjectAnimator objectAnimatorTranslate8 = ObjectAnimator.ofFloat(mPassCodeHintText, "translationX", 0).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);
            ObjectAnimator objectAnimatorTranslate9 = ObjectAnimator.ofFloat(mPassCodeDotsContainer, "translationX", 0).setDuration(FLING_WRONG_PASS_ANIMATION_DURATION);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimatorTranslate1).with(objectAnimatorTranslate2).with(objectAnimatorTranslate3);
            animatorSet.play(objectAnimatorTranslate4).with(objectAnimatorTranslate5).with(objectAnimatorTranslate6);
            animatorSet.play(objectAnimatorTranslate7).with(objectAnimatorTranslate8).with(objectAnimatorTranslate9);

            // Chains the three groups in order: right by 50, then left by 50, then back to 0,
            // about 150 ms in total. The with() calls above keep the three views moving together.
            animatorSet.play(objectAnimatorTranslate4).after(objectAnimatorTranslate1).before(objectAnimatorTranslate7);

            animatorSet.start();

            // After the return-to-centre step ends, the code waits another 50 ms and then clears
            // the entry so the user can try again.
            objectAnimatorTranslate7.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Handler() binds to the calling thread's looper, so the reset is posted to
                    // the same thread that ran the animation callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateStateWrong(); // show pass code number empty
                        }
                    }, FLING_WRONG_PASS_ANIMATION_DURATION);
                    super.onAnimationEnd(animation);
                }
            });
        }
    }

    private void updateStateWrong() {
        // The old digits in mPassCodeNumber are not erased; new input overwrites them starting
        // from index 0.
        mCurrentPassCodePosition = 0;
        updatePassCodeHandle();

        // Re-enables all six dots, including any hidden ones, so every dot shows as empty again.
        for (View v : mPassCodeDotsView) {
            v.setEnabled(true);
        }

        mPassCodeHintText.setText(R.string.string_try_again);
    }

    private void updateStateNext(int number) {

        // Touches after the passcode is full are ignored.
        if (mCurrentPassCodePosition < mMaxPassCodeLength) {
            mPassCodeNumber[mCurrentPassCodePosition] = number;
            // A disabled dot marks a position that has been filled.
            mPassCodeDotsView[mCurrentPassCodePosition].setEnabled(false);
            mCurrentPassCodePosition += 1;
            updatePassCodeHandle();

            // The check fires once, when the last digit is stored; with length 4, the fourth touch
            // moves the cursor from 3 to 4 and calls checkPassCode.
            if (mCurrentPassCodePosition == mMaxPassCodeLength) {
                checkPassCode();
            }
        }
    }

    private void updateStateBack() {

        // This is called only from the handle button when the cursor is above zero, so the cursor
        // never goes below zero here.
        mCurrentPassCodePosition -= 1;
        mPassCodeDotsView[mCurrentPassCodePosition].setEnabled(true);
        updatePassCodeHandle();
    }

    private void initPassCodeDotsLayout() {

        mPassCodeDotsView[0].setVisibility(View.VISIBLE);
        mPassCodeDotsView[1].setVisibility(View.VISIBLE);
        mPassCodeDotsView[2].setVisibility(View.VISIBLE);
        mPassCodeDotsView[3].setVisibility(View.VISIBLE);

        // Lengths 4 and 5 hide the unused trailing dots; any other length shows all six.
        if (mMaxPassCodeLength == 4) {
            mPassCodeDotsView[4].setVisibility(View.GONE);
            mPassCodeDotsView[5].setVisibility(View.GONE);
        } else if (mMaxPassCodeLength == 5) {
            mPassCodeDotsView[4].setVisibility(View.VISIBLE);
            mPassCodeDotsView[5].setVisibility(View.GONE);
        } else {
            mPassCodeDotsView[4].setVisibility(View.VISIBLE);
            mPassCodeDotsView[5].setVisibility(View.VISIBLE);
        }
    }

    private void updatePassCodeHandle() {
        /*
            When users are on the number keypad, the bottom left button will say "Cancel".
            When any digits are entered, this button will say "Delete".
         */
        if(mCurrentPassCodePosition == 0) {
            mPassCodeHandleText.setText(R.string.string_Cancel);
        } else {
            mPassCodeHandleText.setText(R.string.string_Delete);
        }
    }

    public void setViewInvisibility(int isVisibility) {
        // Only the dots in use, up to the passcode length, are shown or hidden.
        int len = mMaxPassCodeLength;
        for(int i=0;i<len;i++) {
            mPassCodeDotsView[i].setVisibility(isVisibility);
        }
        int firstIndex = mGridView.getFirstVisiblePosition();
        int lastIndex = mGridView.getLastVisiblePosition();
        for(int i=firstIndex;i<=lastIndex;i++) {
            // Positions 9 and 11 are the blank cells beside the 0 key, and they stay invisible.
            if(i == 9 || i == 11)
                continue;
            mGridView.getChildAt(i).setVisibility(isVisibility);
        }
    }

    public void startScaleAnimator() {
        // scale and fade in: 0->1
        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
        PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        // The pivot is placed at half the width on both axes, so a square dot grows from its
        // centre.
        float halfdot = mPassCodeDotsView[0].getMeasuredWidth() / 2;
        int len = mMaxPassCodeLength;
        for(int i=0;i<len;i++) {
            mPassCodeDotsView[i].setPivotX(halfdot);
            mPassCodeDotsView[i].setPivotY(halfdot);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mPassCodeDotsView[i], holder1, holder2, holder3);
            animator.setDuration(SCALE_ANIMATION_DURATION);
            animator.start();
            mPassCodeDotsView[i].setAlpha(0);
            mPassCodeDotsView[i].setVisibility(View.VISIBLE);
        }
        int firstIndex = mGridView.getFirstVisiblePosition();
        int lastIndex = mGridView.getLastVisiblePosition();
        View firstKey = mGridView.getChildAt(firstIndex);
        // If the keypad has no laid-out child yet, only the dots are animated and the method
        // returns.
        if(firstKey == null)
        {
            return;
        }
        float halfKey = firstKey.getMeasuredWidth()/2;
        for(int i=firstIndex;i<=lastIndex;i++) {
            if(i == 9 || i == 11)
                continue;
            mGridView.getChildAt(i).setPivotX(halfKey);
            mGridView.getChildAt(i).setPivotY(halfKey);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mGridView.getChildAt(i), holder1, holder2, holder3);
            animator.setDuration(SCALE_ANIMATION_DURATION);
            animator.start();
            mGridView.getChildAt(i).setAlpha(0);
            mGridView.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }
}
