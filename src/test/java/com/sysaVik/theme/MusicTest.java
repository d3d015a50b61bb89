/*
 * Checks that the lock screen's music panel and the control center follow a media session.
 * playSong() builds a MediaController with metadata and a playing state, registers it with the
 * session manager's shadow, and creates MusicControlService and tells it the listener connected,
 * so that the service picks the controller up. setState() then pushes new states through the
 * controller's shadow and fires its callbacks. Both helpers end with settle(), because broadcasts
 * wait behind the pending frame. The controller field is set by playSong(), so it must run before
 * setState(). One test changes the default time zone, so it is saved here and restored after each
 * test.
 */
package com.sysaVik.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysaVik.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MusicTest extends LockScreenTestBase {
    /**
     * Captured when the test instance is built, before any test changes the zone.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private MediaController controller;

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void lockScreenAndControlCenterFollowTheSession() {
        LockScreenService lock = lock();
        playSong();
        View root = lock.xosView.getView();
        // A playing session makes the panel visible and fills in the song and band.
        assertTrue(shown(root.findViewById(R.id.lock_home_music_panel)));
        assertEquals("Song", text(root, R.id.lock_home_music_songtext));
        assertEquals("Band", text(root, R.id.lock_home_music_bandtext));
        lock.xosView.changeMode(LockHomeThemeXOSView.ViewMode.CONTROL_CENTER);
        frames(100);
        assertEquals("Song", text(root, R.id.control_center_music_title));
        // While playing, both play buttons show a pause icon.
        assertEquals(R.drawable.ios11_music_controller_pause, icon(root, R.id.lock_home_music_playbtn));
        assertEquals(R.drawable.ios11_control_center_music_pause, icon(root, R.id.control_center_music_control_play));

        setState(PlaybackState.STATE_PAUSED);
        // Pausing flips both buttons to their play icons.
        assertEquals(R.drawable.ios11_music_controller_play, icon(root, R.id.lock_home_music_playbtn));
        assertEquals(R.drawable.ios11_control_center_music_play, icon(root, R.id.control_center_music_control_play));
        setState(PlaybackState.STATE_STOPPED);
        // A stopped session hides the whole panel.
        assertEquals(View.GONE, root.findViewById(R.id.lock_home_music_panel).getVisibility());
    }

    @Test
    public void musicControlOffKeepsThePanelHidden() {
        // With music control turned off, a playing session must not show the panel.
        prefs.edit().putBoolean("sb_music_control", false).commit();
        View root = lock().xosView.getView();
        playSong();
        assertEquals(View.GONE, root.findViewById(R.id.lock_home_music_panel).getVisibility());
    }

    @Test
    public void playButtonSendsPlayPauseKey() {
        View root = lock().xosView.getView();
        playSong();
        root.findViewById(R.id.lock_home_music_playbtn).performClick();
        List<String> keys = new ArrayList<>();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each media key the audio manager dispatched becomes an "action:keycode" string, so the
        // list must hold exactly one play/pause down followed by its up.
        for (KeyEvent key : shadowOf(audio).getDispatchedMediaKeyEvents()) {
            keys.add(key.getAction() + ":" + key.getKeyCode());
        }
        assertEquals(List.of(KeyEvent.ACTION_DOWN + ":" + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.ACTION_UP + ":" + KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE), keys);
        // the icon flips at once, before the player answers
        assertEquals(R.drawable.ios11_music_controller_play, icon(root, R.id.lock_home_music_playbtn));
    }

    /** Elapsed and remaining time of 50 s into a 200 s song, where the zone is not whole hours. */
    @Test
    public void songTimesDoNotDependOnTheTimeZone() {
        // An offset of five and a half hours, so a formatter that used the local zone would shift
        // the times by 30 minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        View root = lock().xosView.getView();
        playSong();
        // paused, so no running timer moves the times on
        setState(PlaybackState.STATE_PAUSED);
        assertEquals("00:50", text(root, R.id.lock_home_music_start_time));
        // 50 s of 200 s gives "00:50" elapsed and 200 - 50 = 150 s = "- 02:30" remaining.
        assertEquals("- 02:30", text(root, R.id.lock_home_music_end_time));
    }

    /** A lock screen dropped for another theme no longer follows the session and the volume. */
    @Test
    public void aDroppedLockScreenStopsFollowingMusicAndVolume() {
        View old = lock().xosView.getView();
        // Turning theme X off and relocking replaces the XOS view, while the test keeps a
        // reference to the old one.
        prefs.edit().putBoolean("sb_themeX", false).commit();
        relock();
        playSong();
        // The dropped view's song text stays empty after a song starts playing.
        assertEquals("", text(old, R.id.lock_home_music_songtext));
        SeekBar volume = old.findViewById(R.id.lock_home_musicvoice_seekbar);
        int before = volume.getProgress();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, before + 1, 0);
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        settle();
        assertEquals(before, volume.getProgress());
    }

    /** A session playing "Song" by "Band", 50 s into 200 s, that MusicControlService follows. */
    private void playSong() {
        controller = new MediaController(app, new MediaSession(app, "player").getSessionToken());
        shadowOf(controller).setMetadata(new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, "Song")
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Band")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Album")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 200_000).build());
        shadowOf(controller).setPlaybackState(state(PlaybackState.STATE_PLAYING));
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE)).addController(controller);
        // A new MusicControlService is built on each call; onListenerConnected is what makes it
        // read the sessions.
        Robolectric.buildService(MusicControlService.class).create().get().onListenerConnected();
        settle();
    }

    private void setState(int state) {
        shadowOf(controller).setPlaybackState(state(state));
        // setPlaybackState changes what the controller reports, and executeOnPlaybackStateChanged
        // runs the registered callbacks with the new state.
        shadowOf(controller).executeOnPlaybackStateChanged(state(state));
        settle();
    }

    /** Lets the next frame pass: until then a pending traversal holds the broadcasts back. */
    private static void settle() {
        frames(20);
    }

    private static PlaybackState state(int state) {
        // Position 50,000 ms and playback speed 1 for every state, so the times stay at 50 s into
        // the song.
        return new PlaybackState.Builder().setState(state, 50_000, 1f).build();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int icon(View root, int id) {
        // Identifies the shown icon by the resource id its drawable was created from.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
