/*
 * onListenerConnected registers for session-list changes and follows the current list at once;
 * followSession moves the controller callback from the old controller to the first of the new
 * list, or to none. Every path ends in updateMedia, which rebuilds all the statics from
 * mController and then broadcasts. The statics are shared across the process and are overwritten
 * as a group, so readers should read them again after each MEDIA_UPDATE.
 */
package com.sysaVik.theme;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.service.notification.NotificationListenerService;

import java.util.List;

/**
 * Follows the first of MediaSessionManager's active sessions (which only an enabled notification
 * listener may read). On every change of session, state or metadata it fills the statics below,
 * which the lock screen and the control center read, and broadcasts MEDIA_UPDATE to this package.
 */
public class MusicControlService extends NotificationListenerService {
    /**
     * Broadcast with setPackage, so only receivers in this app get it.
     */
    public static final String MEDIA_UPDATE = "com.sysaVik.MEDIA_UPDATE";

    /**
     * Null whenever no session is followed; callers must check it before sending commands.
     */
    public static MediaController.TransportControls mTransportControl;
    public static int currentlyPlayingState = PlaybackState.STATE_NONE;
    public static MediaMetadata meta;
    public static Bitmap currentArt;
    public static String currentSong;
    public static String currentArtist;
    public static String currentAlbum;
    public static long duration;
    /**
     * The position as of the last playback state update; this service does not advance it between
     * updates.
     */
    public static long currentPos;

    private MediaSessionManager mMediaSessionManager;
    private MediaController mController;

    /**
     * The system calls this with the new list whenever sessions are added, removed or reordered.
     */
    private final MediaSessionManager.OnActiveSessionsChangedListener mSessionsListener =
            new MediaSessionManager.OnActiveSessionsChangedListener() {
                @Override
                public void onActiveSessionsChanged(List<MediaController> controllers) {
                    followSession(controllers);
                }
            };

    private final MediaController.Callback mControllerCallback = new MediaController.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            updateMedia();
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            updateMedia();
        }

        @Override
        public void onSessionDestroyed() {
            // The dropped controller is replaced when the sessions listener next reports a list.
            followSession(null);
        }
    };

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        mMediaSessionManager = (MediaSessionManager) getSystemService(MEDIA_SESSION_SERVICE);
        // Naming this enabled notification listener is what allows reading the sessions; without
        // that access the system throws SecurityException.
        ComponentName listener = new ComponentName(this, MusicControlService.class);
        mMediaSessionManager.addOnActiveSessionsChangedListener(mSessionsListener, listener);
        // Sessions already active when the listener is added are not reported by it, so the
        // current list is followed here.
        followSession(mMediaSessionManager.getActiveSessions(listener));
    }

    @Override
    public void onListenerDisconnected() {
        // Null if onListenerConnected never ran.
        if (mMediaSessionManager != null) {
            mMediaSessionManager.removeOnActiveSessionsChangedListener(mSessionsListener);
        }
        // Clears every static and broadcasts, so readers see no session after the listener loses
        // access.
        followSession(null);
        super.onListenerDisconnected();
    }

    private void followSession(List<MediaController> controllers) {
        // Unregistered first, so a controller that is no longer followed stops calling
        // updateMedia.
        if (mController != null) {
            mController.unregisterCallback(mControllerCallback);
        }
        // An empty or null list leaves no controller; otherwise the first entry, as the system
        // ordered the list, is followed.
        mController = (controllers == null || controllers.isEmpty()) ? null : controllers.get(0);
        if (mController != null) {
            mController.registerCallback(mControllerCallback);
        }
        updateMedia();
    }

    private void updateMedia() {
        // With no controller every field resets: state STATE_NONE, position and duration 0, texts
        // and art null, and the broadcast still goes out.
        PlaybackState state = mController == null ? null : mController.getPlaybackState();
        meta = mController == null ? null : mController.getMetadata();
        mTransportControl = mController == null ? null : mController.getTransportControls();
        currentlyPlayingState = state == null ? PlaybackState.STATE_NONE : state.getState();
        currentPos = state == null ? 0 : state.getPosition();
        currentSong = meta == null ? null : meta.getString(MediaMetadata.METADATA_KEY_TITLE);
        currentArtist = meta == null ? null : meta.getString(MediaMetadata.METADATA_KEY_ARTIST);
        currentAlbum = meta == null ? null : meta.getString(MediaMetadata.METADATA_KEY_ALBUM);
        // getLong gives 0 when the metadata has no duration.
        duration = meta == null ? 0 : meta.getLong(MediaMetadata.METADATA_KEY_DURATION);
        currentArt = meta == null ? null : meta.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
        Intent intent = new Intent(MEDIA_UPDATE);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
