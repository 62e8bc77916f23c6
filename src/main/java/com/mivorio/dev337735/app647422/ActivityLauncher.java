/*
 * Wraps the start in a Runnable. When the caller is a MivorioActivity whose
 * shouldShowInterstitialAd says yes, that Runnable is passed to the shared helper's showWhenReady.
 * In every other case it runs at once.
 */
package com.mivorio.dev337735.app647422;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts activities, through the interstitial helper when the calling screen asks for an
 * interstitial first.
 */
public final class ActivityLauncher {

    /**
     * Static and package-visible, so every launch goes through this one helper, and the field can
     * be replaced as a whole.
     */
    static InterstitialHelperBase interstitialHelper = new InterstitialHelper();

    private ActivityLauncher() {
    }

    public static void start(final Activity activity, final Intent intent) {
        final Runnable startAction = new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        };
        // Screens of any other type never reach the helper. Both branches run the same Runnable,
        // so the start itself never differs.
        if (activity instanceof MivorioActivity && ((MivorioActivity) activity).shouldShowInterstitialAd()) {
            interstitialHelper.showWhenReady(startAction);
        } else {
            startAction.run();
        }
    }
}
