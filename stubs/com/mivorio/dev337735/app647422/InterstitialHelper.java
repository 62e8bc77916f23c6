/*
 * Stand-in for the interstitial ad service, which is not rebuilt here: no ad network is reached,
 * so no ad is ever available and every pending action runs at once.
 */
package com.mivorio.dev337735.app647422;

import android.app.Activity;

final class InterstitialHelper extends InterstitialHelperBase {

    @Override
    protected boolean hasAdAvailable() {
        return false;
    }

    @Override
    protected int getAdState() {
        return AdState.NONE;
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean isAdLoaded() {
        return false;
    }

    @Override
    protected boolean isAdReady() {
        return false;
    }

    @Override
    protected boolean showAd(final Activity activity) {
        return false;
    }
}
