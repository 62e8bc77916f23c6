/*
 * Holds a playback-state enum whose only value is Paused.
 */
package com.mivorio.dev337735.app647422;

public final class AudioStates {

    private AudioStates() {
    }

    public enum PlaybackState {
        Paused
    }
}
