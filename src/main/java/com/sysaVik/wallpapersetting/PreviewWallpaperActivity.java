/*
 * Shows one asset wallpaper full screen under a lock-screen style clock and date, and lets the
 * user apply it. The file name comes from the "image" extra and is reopened from the "wps" assets
 * folder. The clock follows the "sb_time_24h" preference and is refreshed by a broadcast receiver
 * that is registered in onCreate and unregistered in onDestroy. Choosing the lock screen only
 * stores the name in the "lockscreen_setting" preferences. Choosing the home screen hands the
 * decoded bitmap to WallpaperManager in SetWallpaperTask.
 */
package com.sysaVik.wallpapersetting;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sysaVik.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PreviewWallpaperActivity extends AppCompatActivity {

    private ImageView preview_back;
    private LinearLayout preview_cancel;

    private LinearLayout preview_set;
    InputStream inputstream = null;
    Drawable wallpaper;

    String imageName;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor editor;

    TextView mTime;
    TextView mDate;
    boolean is24TimeFormat = true;
    BroadcastReceiver mTimeChangeReceiver;
    Context mContext;

    /**
     * ACTION_TIME_TICK arrives once a minute, and the other two actions cover manual clock or zone
     * changes, so the shown time stays current. mTimeChangeReceiver must already be assigned
     * before this is called.
     */
    public void registerTimeChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mContext.registerReceiver(mTimeChangeReceiver, intentFilter);
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Turn Full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_preview);
        mContext = this;
        // The editor below is shared by the dialog buttons, and each button commits its own
        // changes with apply().
        mPrefs = getSharedPreferences("lockscreen_setting", MODE_PRIVATE);
        editor = mPrefs.edit();
        mTime = findViewById(R.id.preview_time);
        mDate = findViewById(R.id.preview_date);
        // The preference defaults to 24-hour format. setTime24Format already refreshes the text,
        // so this call is enough to fill the clock.
        setTime24Format(mPrefs.getBoolean("sb_time_24h", true));
        updateTime();
        mTimeChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateLayoutForTimeChange();
            }
        };
        // Registered only after the receiver object exists; onDestroy removes it with the same
        // mContext.
        registerTimeChangeReceiver();

        Bundle bundle = getIntent().getExtras();
        // Requires the "image" extra that the chooser puts in the intent.
        imageName = bundle.getString("image");
        try {
            inputstream = getAssets().open("wps/" + imageName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Decodes the full-resolution asset, unlike the half-size thumbnails in the grid.
        wallpaper = Drawable.createFromStream(inputstream, null);
        if (inputstream != null) {
            try {
                inputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        preview_back = findViewById(R.id.preview_back);
        preview_back.setImageDrawable(wallpaper);
        //setting cancel
        preview_cancel = findViewById(R.id.preview_cancel);
        preview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // setting set
        preview_set = findViewById(R.id.preview_set);
        preview_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new menu dialog is built on each tap of the set button.
                final Dialog dialog = new Dialog(PreviewWallpaperActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.set_wall_menu);

                dialog.findViewById(R.id.preview_menu_outside).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                //Set for lock screen
                dialog.findViewById(R.id.preview_menu_set_lockscreen).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The lock screen is "set" only by saving the name and flag for other code
                        // to read, and nothing is sent to the system wallpaper here.
                        editor.putString("wall_name", imageName);
                        editor.putBoolean("is_apple_wall", true);
                        editor.apply();
                        finish();
                    }
                });

                //Set for homescreen
                TextView set_home = dialog.findViewById(R.id.preview_menu_set_homescreen);
                set_home.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The task runs off the main thread, and finish() does not wait for it to
                        // complete.
                        new SetWallpaperTask().execute();
                        finish();
                    }
                });
                TextView set_both = dialog.findViewById(R.id.preview_menu_set_both);
                set_both.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the lock-screen name and also applies the bitmap as the home
                        // wallpaper.
                        editor.putString("wall_name", imageName);
                        new SetWallpaperTask().execute();
                        editor.putBoolean("is_apple_wall", true);
                        editor.apply();
                        finish();
                    }
                });
                TextView cancel = dialog.findViewById(R.id.preview_menu_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This closes the whole preview, while a tap on the outside area only
                        // dismisses the menu.
                        finish();
                    }
                });

                // A full-size transparent window with no dimming keeps the preview visible behind
                // the menu.
                Window window = dialog.getWindow();
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();


            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mTimeChangeReceiver);
    }

    public void updateLayoutForTimeChange() {
        updateTime();
    }

    public void updateTime() {
        Calendar c = Calendar.getInstance();
        // At 14:05 the 24-hour pattern gives "14:05" and the other gives "02:05 PM". The date line
        // shows the full weekday and month names and the day without a leading zero.
        String format = is24TimeFormat ? "HH:mm" : "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        mTime.setText(sdf.format(c.getTime()));

        SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE, MMMM d");
        mDate.setText(sdf1.format(c.getTime()));
    }

    public void setTime24Format(boolean enabled) {
        is24TimeFormat = enabled;
        updateTime();
    }
    /**
     * Returns an error message, or null on success; onPostExecute shows a toast only when there is
     * a message.
     */
    class SetWallpaperTask extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... strings) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(PreviewWallpaperActivity.this);
            // The cast requires createFromStream to have produced a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) wallpaper).getBitmap();
            if(bitmap != null) {
                try {
                    wallpaperManager.setBitmap(bitmap);
                } catch (IOException e) {
                    return "Failed to set Backgroundimage";
                }
            }else{
                return "Failed to decode image.";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String failure) {
            if (failure != null) {
                Toast.makeText(PreviewWallpaperActivity.this, failure, Toast.LENGTH_LONG).show();
            }
        }
    }
}
