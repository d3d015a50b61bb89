/*
 * Binds the settings screen to one SharedPreferences file, read through mPrefs and written through
 * the single shared editor, both set up before any view is wired. Each switch is loaded from its
 * key and writes back on every toggle, while the three text fields are loaded here and written
 * only in onPause. A gallery pick comes back through onActivityResult, which decodes the image,
 * stores it as the "wall" file and then sets the wallpaper flags. The public static flag is true
 * only between onResume and onPause.
 */
package com.sysaVik.mainsetting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;
import com.sysaVik.R;
import com.sysaVik.passworksetting.PassCodeSettingActivity;
import com.sysaVik.util.SaveBitmapUtil;
import com.sysaVik.util.ServiceUtil;
import com.sysaVik.util.SettingConstant;
import com.sysaVik.wallpapersetting.ChooseWallpaperActivity;

import java.io.InputStream;

/**
 * The settings hub: a switch for each setting the lock screen reads, the passcode and wallpaper
 * screens, a gallery wallpaper, and the carrier and unlock texts. The lock screen applies them
 * when it is next shown.
 */
public class MainSettingActivity extends AppCompatActivity {
    /**
     * Static, so any code in the process can read it without a reference to this activity; it is
     * cleared in onPause, before the activity may stop.
     */
    public static boolean isSettingActivityOpenning = false;
    /**
     * Matched in onActivityResult; a result for any other request code is ignored there.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    private SharedPreferences mPrefs;
    /**
     * A single editor serves every listener and onPause; each write ends in apply, which commits
     * in memory at once and writes the file in the background.
     */
    private SharedPreferences.Editor editor;

    private SwitchButton themeX_switch;
    private SwitchButton theme8_switch;
    private EditText carrier_name;
    private EditText swipe_unlock_text;
    private EditText slide_unlock_text;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setting);

        mPrefs = getSharedPreferences(SettingConstant.MY_PREFS_SETTINGS, MODE_PRIVATE);
        editor = mPrefs.edit();

        // the defaults are those the lock screen uses when a key was never saved
        initSwitch(R.id.main_setting_time_24h, SettingConstant.SB_TIME_24H, true);
        initSwitch(R.id.main_setting_music_control, SettingConstant.SB_MUSIC_CONTROL, true);
        initSwitch(R.id.main_setting_simple_passcode, SettingConstant.SB_SIMPLE_PASSCODE, false);
        initSwitch(R.id.main_setting_unlock_passcode, SettingConstant.SB_UNLOCK_PASSCODE, true);
        initSwitch(R.id.main_setting_battery_percentage, SettingConstant.SB_BATTERY_PERCENTAGE, true);
        initSwitch(R.id.main_setting_unlock_sound, SettingConstant.SB_UNLOCK_SOUND, false);
        initSwitch(R.id.main_setting_vibration, SettingConstant.SB_VIBRATION, false);
        initSwitch(R.id.main_setting_hide_content, SettingConstant.SB_HIDE_CONTENT, false);
        // Turning this on also starts the active service through the listener in initSwitch;
        // turning it off only stores false, which ActiveLockReceiver checks on the next
        // screen-off.
        initSwitch(R.id.main_setting_enable_lock, SettingConstant.SB_ENABLE_SCREEN_LOCK, true);

        // theme X and theme 8 are one choice, stored as SB_THEMEX
        themeX_switch = initSwitch(R.id.main_setting_theme_x, SettingConstant.SB_THEMEX, true);
        // Theme 8 has no key of its own; its state is always the opposite of the theme X switch.
        theme8_switch = findViewById(R.id.main_setting_theme_8);
        // Set before the listener below is attached, so loading the state triggers no callback.
        theme8_switch.setChecked(!themeX_switch.isChecked());
        // The two listeners point at each other: toggling theme 8 on sets theme X off, whose
        // listener stores false for SB_THEMEX and sets theme 8 to true, the value it already
        // holds.
        theme8_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                themeX_switch.setChecked(!isChecked);
            }
        });

        findViewById(R.id.main_setting_passcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainSettingActivity.this, PassCodeSettingActivity.class));
            }
        });
        findViewById(R.id.main_setting_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainSettingActivity.this, ChooseWallpaperActivity.class));
            }
        });
        findViewById(R.id.main_setting_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_PICK over the external images collection returns the chosen image's
                // content URI in the result's data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });

        carrier_name = findViewById(R.id.main_setting_carrier_name);
        // The string resource is used only when nothing has been saved under the key yet.
        carrier_name.setText(mPrefs.getString(SettingConstant.CARRIER_NAME, getString(R.string.carrier_name)));
        swipe_unlock_text = findViewById(R.id.main_setting_swipe_unlock_text);
        swipe_unlock_text.setText(mPrefs.getString(SettingConstant.SWIPE_UNLOCK_TEXT, getString(R.string.ios11x_lock_swipe_unlock)));
        slide_unlock_text = findViewById(R.id.main_setting_slide_unlock_text);
        slide_unlock_text.setText(mPrefs.getString(SettingConstant.SLIDE_UNLOCK_TEXT, getString(R.string.ios11_lock_swipe_unlock)));
    }

    /**
     * Loads the switch state from its key, then attaches a listener that saves each toggle at
     * once, so no separate save step exists. The button is returned so the caller can keep a
     * reference, as is done for theme X.
     */
    private SwitchButton initSwitch(int id, final String key, boolean defaultValue) {
        SwitchButton switchButton = findViewById(id);
        // The state is set before the listener exists, so loading never writes back; this also
        // means the listener cannot run while theme8_switch is still null during onCreate.
        switchButton.setChecked(mPrefs.getBoolean(key, defaultValue));
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                editor.putBoolean(key, isChecked).apply();
                // Only enabling starts the service; both other keys fall through with the value
                // saved and nothing else done.
                if (key.equals(SettingConstant.SB_ENABLE_SCREEN_LOCK) && isChecked) {
                    ServiceUtil.startActiveService(MainSettingActivity.this);
                } else if (key.equals(SettingConstant.SB_THEMEX)) {
                    theme8_switch.setChecked(!isChecked);
                }
            }
        });
        return switchButton;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a result with no URI leaves the wallpaper and the
        // flags untouched.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The stream is closed on every path. If the image cannot be decoded, decodeStream returns
        // null, compress then throws, and the catch shows the toast before any flag is written.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            SaveBitmapUtil.saveBitmap(this, bitmap, "wall");
            // The flags are written only after the file is saved, so the lock screen never sees
            // the gallery flag without a file behind it.
            editor.putBoolean(SettingConstant.IS_APPLE_WALL, false);
            editor.putBoolean(SettingConstant.IS_CHANGE_GALLERY_IMAGE, true);
            editor.apply();
        } catch (Exception e) {
            Toast.makeText(this, R.string.main_setting_gallery_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isSettingActivityOpenning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isSettingActivityOpenning = false;
        // The texts are stored on every pause, so edits persist whenever the user leaves the
        // screen, with no save button.
        editor.putString(SettingConstant.CARRIER_NAME, carrier_name.getText().toString());
        editor.putString(SettingConstant.SWIPE_UNLOCK_TEXT, swipe_unlock_text.getText().toString());
        editor.putString(SettingConstant.SLIDE_UNLOCK_TEXT, slide_unlock_text.getText().toString());
        editor.apply();
    }
}
