/*
 * Stand-in for the ad service's placements, which is not rebuilt here.
 */
package com.mivorio.dev337735.app647422;

public final class AdPlacement {

    private AdPlacement() {
    }

    public enum Position {
        CONTENT
    }
}
