/*
 * Sets or changes a passcode stored under "pass_code" in the private "lockscreen_setting"
 * preferences. With no stored code, the user types a new one and then retypes it. A match saves it
 * and closes the screen; a mismatch starts new entry again. With a stored code, the user must
 * first type it: a match moves to new-code entry, a mismatch clears the field and shows an error.
 * A text watcher drives every step, and two flags, isNoPass and isReEnter, select which step it
 * handles.
 */
package com.sysaVik.passworksetting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sysaVik.R;

public class PassCodeSettingActivity extends AppCompatActivity {
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;

    private EditText passcode_settings_input;
    private TextView passcode_settings_hint;
    private TextView passcode_settings_failed_hint;
    private TextView passcode_settings_cancel;
    private TextView next_btn;

    /**
     * An empty string means no passcode has been set.
     */
    private String stored_pass;
    /**
     * Taken from the field when moving to the confirm step and compared against the retyped code.
     */
    private String new_pass;
    /**
     * true while a new code is being typed or confirmed; false while the old code is being
     * checked.
     */
    private boolean isNoPass;
    private boolean isReEnter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_setting);

        mPrefs = PassCodeSettingActivity.this.getSharedPreferences("lockscreen_setting", Context.MODE_PRIVATE);
        editor = mPrefs.edit();

        passcode_settings_input = findViewById(R.id.passcode_settings_input);
        // After 300 ms, a synthetic down and up touch at (0,0) is sent to the field, which focuses
        // it as if the user had tapped it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                passcode_settings_input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                passcode_settings_input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 300);

        passcode_settings_hint = findViewById(R.id.passcode_settings_hint);

        passcode_settings_failed_hint = findViewById(R.id.passcode_settings_failed_hint);

        passcode_settings_cancel = findViewById(R.id.passcode_settings_cancel);
        passcode_settings_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        isReEnter = false;
        next_btn = findViewById(R.id.passcode_settings_next);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes whatever is typed as the new code; Next is only visible at 4 or 5
                // characters, since 6 advances on its own.
                setupReEnterPass();
            }
        });

        stored_pass = mPrefs.getString("pass_code", "");
        if (!stored_pass.equals("")) {
            passcode_settings_hint.setText(getString(R.string.passcode_settings_old_hint));
            isNoPass = false;
            // Next starts hidden in both modes; the watcher shows it once a new code reaches 4
            // characters.
            next_btn.setVisibility(View.GONE);
        } else { // setup new pass
            passcode_settings_hint.setText(getString(R.string.passcode_settings_new_hint));
            isNoPass = true;
            next_btn.setVisibility(View.GONE);
        }

        passcode_settings_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int codeLength = charSequence.length();
                if (isNoPass) {
                    if (isReEnter) {
                        // The check waits until the retyped length equals the new code's length.
                        // For example, with new_pass "1234", typing "1235" fails at the fourth
                        // character.
                        if (codeLength == new_pass.length()) {
                            if (charSequence.toString().equals(new_pass)) {
                                editor.putString("pass_code", new_pass);
                                // apply saves in the background, so finish is not delayed by the
                                // disk write.
                                editor.apply();
                                finish();
                            } else {
                                setupFailConfirm();
                            }
                        }
                    } else {
                        // New codes are 4 to 6 characters. From 4 characters Next appears, and
                        // reaching 6 moves to the confirm step.
                        if (codeLength >= 4) {
                            next_btn.setVisibility(View.VISIBLE);
                        } else {
                            next_btn.setVisibility(View.GONE);
                        }

                        if (codeLength == 6) {
                            setupReEnterPass();
                        }
                    }
                } else {
                    // The old code is compared once the typed length reaches the stored length. A
                    // wrong guess of that length clears the field.
                    if (codeLength == stored_pass.length()) {
                        if (charSequence.toString().equals(stored_pass)) {
                            setupChangePass();
                        } else {
                            setupFailOldPass();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setupChangePass() {
        passcode_settings_hint.setText(getString(R.string.passcode_settings_new_hint));
        // Clearing fires the watcher while isNoPass is still false; length 0 never equals a stored
        // code's length, so nothing else happens.
        passcode_settings_input.setText("");
        passcode_settings_failed_hint.setText("");

        isNoPass = true;
        isReEnter = false;
        next_btn.setVisibility(View.GONE);
    }

    private void setupReEnterPass() {
        passcode_settings_hint.setText(getString(R.string.passcode_settings_re_new_hint));
        // The new code must be read before the field is cleared below. Clearing fires the watcher
        // while isReEnter is still false, and that call only hides Next.
        new_pass = passcode_settings_input.getText().toString();
        passcode_settings_failed_hint.setText("");
        passcode_settings_input.setText("");

        isReEnter = true;
        next_btn.setVisibility(View.GONE);
    }

    private void setupFailConfirm(){
        passcode_settings_hint.setText(getString(R.string.passcode_settings_new_hint));
        passcode_settings_failed_hint.setText(getString(R.string.passcode_settings_new_failed_hint));
        // Reset before clearing, so the watcher sees the new-entry step at length 0 and hides
        // Next.
        isReEnter = false;
        passcode_settings_input.setText("");
    }

    private void setupFailOldPass(){
        passcode_settings_hint.setText(getString(R.string.passcode_settings_old_hint));
        passcode_settings_failed_hint.setText(getString(R.string.passcode_settings_old_failed_hint));
        passcode_settings_input.setText("");

        isReEnter = false;
        next_btn.setVisibility(View.GONE);
    }
}
