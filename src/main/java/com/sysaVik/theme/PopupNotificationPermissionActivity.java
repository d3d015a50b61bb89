/*
 * Shows a short guide screen with two switches already on and a finger image beside each. After a
 * one-second pause, both fingers slide 32 pixels to the right, and the activity closes itself when
 * the slide ends. Nothing here reads or stores the switch states.
 */
package com.sysaVik.theme;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.kyleduo.switchbutton.SwitchButton;
import com.sysaVik.R;

public class PopupNotificationPermissionActivity extends Activity
{
    private ImageView music_finger_imageView,noti_finger_imageView;
    private SwitchButton music_switchButton,noti_switchButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        music_finger_imageView = findViewById(R.id.window_music_control_finger_imageView);
        noti_finger_imageView = findViewById(R.id.window_notification_finger_imageView);
        music_switchButton = findViewById(R.id.window_music_control_switchButton);
        noti_switchButton = findViewById(R.id.window_notification_switchButton);
        // Both switches are pre-checked so the screen shows them in the on state.
        music_switchButton.setChecked(true);
        noti_switchButton.setChecked(true);

        // Moves x from 0 to 32 pixels and leaves y unchanged.
        Animation translateAnimation = new TranslateAnimation(0, 32, 0, 0);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A single animation instance drives both images, and the activity finishes when
                // the slide ends.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setDuration(1000);
        // Keeps the fingers at their end position until the activity closes.
        translateAnimation.setFillAfter(true);
        // A 1 s delay followed by a 1 s slide gives about 2 s before the activity closes.
        translateAnimation.setStartOffset(1000);
        music_finger_imageView.startAnimation(translateAnimation);
        noti_finger_imageView.startAnimation(translateAnimation);
    }
}
