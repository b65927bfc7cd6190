package com.telvatro.radiolite.player;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.telvatro.radiolite.models.Playable;

/**
 * Controls of a player.
 */

public interface RadioInterFace {

    void onPlayInitialize(@NonNull Playable playable);

    void onPlay();

    void onPause();

    void onStop();

    void onRelease();

    void setVolume(float audioDuckVolume);

    /**
     * @param percentage 0..100 of the duration
     */
    void seekTo(long percentage);

    /**
     * @param seconds relative to the current position, may be negative
     */
    void seekTo(int seconds);

    boolean isCurrentlyPlaying();

    Bundle getPlayStreamStatus();

    /**
     * Position in seconds, 0 when not ready.
     */
    int getCurrentPlayPosition();

    /**
     * Position in milliseconds, -1 when not ready.
     */
    long getCurrentPlayPositionMS();

    void persistCurrentPodcastPosition();
}
