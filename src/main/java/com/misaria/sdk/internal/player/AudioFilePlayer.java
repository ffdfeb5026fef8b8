/*
 * Plays one audio clip through a single static MediaPlayer that every instance reuses. The
 * constructor fixes the data source path. play() resets the shared player, points it at either a
 * raw resource or that path, and prepares it asynchronously. Listeners registered on the player
 * start playback once it is prepared, and report start, completion or failure to the
 * AudioPlaybackListener under the utterance id. The state field tracks the MediaPlayer lifecycle,
 * since MediaPlayer has no state getter, and stop() reads it to decide how to halt.
 */
package com.misaria.sdk.internal.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import unnamed.AudioPlaybackListener;
import unnamed.SdkUtils;

public final class AudioFilePlayer {

    public Context context;
    public String source;
    public String folder;
    public AudioPlayer.AudioType audioType;
    /**
     * Static, so every instance shares it, and prepareAndPlay on any instance resets whatever clip
     * another instance left in it.
     */
    public static MediaPlayer mediaPlayer;
    public PlayerState state;
    public String dataSource;
    public String utteranceId;
    public AudioPlaybackListener listener;
    public boolean rawSource;

    public AudioFilePlayer(AudioPlayer.AudioType audioType, String source, String folder, String utteranceId, boolean rawSource, Context context, AudioPlaybackListener listener) {
        this.context = context;
        this.utteranceId = utteranceId;
        this.listener = listener;
        this.source = source;
        this.folder = folder;
        this.audioType = audioType;
        this.rawSource = rawSource;
        // Computed once here, so later changes to source or folder don't alter what REMOTE
        // playback opens.
        dataSource = resolvePath();
    }

    public String resolvePath() {
        // When rawSource is true the source is used as given, such as a URL. Otherwise, for folder
        // "voice" and source "a.mp3", the result is the resolved files-dir base followed by
        // "/voice/a.mp3".
        if (rawSource)
            return source;
        else
            return SdkUtils.resolveBaseDir(context.getFilesDir().getAbsolutePath()) + "/" + folder + "/" + source;


    }

    public final MediaPlayer obtainMediaPlayer() {
        if (mediaPlayer == null)
            mediaPlayer = new MediaPlayer();
        // State goes to IDLE even when an existing player is reused; the reset calls in
        // prepareAndPlay bring that player back to idle to match.
        state = PlayerState.IDLE;
        return mediaPlayer;
    }

    public void play() {
        prepareAndPlay();
    }

    public final void prepareAndPlay() {
        mediaPlayer = obtainMediaPlayer();
        // These three lookups only log whether audio.zip, the folder and the base directory exist;
        // nothing below depends on the results.
        File f = new File(SdkUtils.resolveBaseDir(context.getFilesDir().getAbsolutePath()) + "/" + folder + "/audio.zip");
        SdkUtils.log('d', "prepandplay", "" + f.exists());
        f = new File(SdkUtils.resolveBaseDir(context.getFilesDir().getAbsolutePath()) + "/" + folder);
        SdkUtils.log('d', "prepandplay", "" + f.exists());
        f = new File(SdkUtils.resolveBaseDir(context.getFilesDir().getAbsolutePath()));
        SdkUtils.log('d', "prepandplay", "" + f.exists());
        try {
            if (audioType == AudioPlayer.AudioType.LOCAL) {
                // LOCAL expects source to hold a raw resource id as decimal text, such as "42".
                // Any other text throws NumberFormatException, which the outer catch reports as a
                // failure.
                AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(Integer.parseInt(source));
                if (assetFileDescriptor == null) {
                    throw new IOException("Resource Not Found");
                }
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                } finally {
                    // Closed even when reset or setDataSource throws.
                    assetFileDescriptor.close();
                }
                state = PlayerState.INITIALIZED;
            } else if (audioType == AudioPlayer.AudioType.REMOTE) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(dataSource);
                state = PlayerState.INITIALIZED;
            }

            // INITIALIZED is overwritten at once, so stop() sees PREPARING until onPrepared runs.
            state = PlayerState.PREPARING;

            // Returns at once; the prepared listener below starts playback when preparation
            // finishes.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    state = PlayerState.PREPARED;
                    mediaPlayer.start();
                    state = PlayerState.STARTED;
                    listener.onStart(utteranceId);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Reset returns the shared player to idle so the next prepareAndPlay can set a
                    // new source.
                    mediaPlayer.reset();
                    state = PlayerState.PLAYBACK_COMPLETE;
                    listener.onCompletion(utteranceId);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    mediaPlayer.reset();
                    state = PlayerState.ERROR;
                    listener.onFailure(utteranceId, new FileNotFoundException("Unable to play media file"));
                    // Returning false tells MediaPlayer the error was not handled here.
                    return false;
                }
            });


        } catch (Exception e) {
            // Catches setup failures such as a non-numeric resource id, a missing resource, I/O
            // errors or illegal-state errors. The state keeps whatever value it last reached.
            listener.onFailure(this.utteranceId, e);
        }
    }

    /**
     * Does nothing unless playback is PREPARING or reached STARTED; errors are only printed.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                if (state == PlayerState.STARTED) {
                    mediaPlayer.stop();
                    // reset after stop brings the player back to idle so it can be reused.
                    mediaPlayer.reset();
                    state = PlayerState.STOPPED;
                } else if (state == PlayerState.PREPARING) {
                    // While preparing, the player is only reset, not stopped, since stop applies
                    // to prepared or started players.
                    mediaPlayer.reset();
                    state = PlayerState.STOPPED;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors MediaPlayer lifecycle stages; only the transitions assigned in this class are
     * tracked.
     */
    public enum PlayerState {
        IDLE,
        ERROR,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        STOPPED,
        PLAYBACK_COMPLETE,
        PAUSED
    }
}
