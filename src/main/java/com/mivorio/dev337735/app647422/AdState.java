package com.mivorio.dev337735.app647422;

/**
 * When an interstitial's pending action runs: at once, immediately, on close, or on close or failure.
 */
public final class AdState {

    public static final int NONE = 0;
    public static final int IMMEDIATE = 1;
    public static final int ON_CLOSE = 2;
    public static final int ON_CLOSE_OR_FAILURE = 3;

    private AdState() {
    }
}
