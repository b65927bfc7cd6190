package com.telvatro.radiolite.player;

import com.telvatro.radiolite.models.Playable;
import com.telvatro.radiolite.models.Podcast;

/**
 * Callbacks of a player.
 */

public interface RadioPlayerListener {

    void onRadioPlayerOnStopped();

    void onRadioPlayerBuffering();

    void onRadioPlayerOnPlaying();

    void onRadioPlayerOnPaused();

    void onRadioPlayerFailure();

    void onRadioPlayerOnTimeoutOrError(String code, String message);

    /**
     * The podcast's resume position changed and should be saved.
     */
    void onRadioPlayerPodcastTimeChanged(Podcast podcast);

    /**
     * The playable ended; the next podcast episode, if any, should follow.
     */
    void onPlayNextPodcast(Playable playable);
}
