package com.telvatro.radiolite.models;

/**
 * Anything the players can play: a {@link Station}, a {@link Podcast} or a {@link RadioRecord}.
 */

public interface Playable {
}
