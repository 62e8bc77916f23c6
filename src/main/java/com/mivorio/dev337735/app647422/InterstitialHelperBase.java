/*
 * Base class for interstitial ad helpers that runs a deferred action around showing an ad, with
 * getAdState deciding when. showWhenReady stores the action and runs it at once for state NONE,
 * for state IMMEDIATE or when no ad is available; otherwise onAdClosed or onAdFailed runs it,
 * depending on the state, and each of these paths reloads the banner. The class also holds shared
 * static fields for the audio player and a receiver that keeps a paused audio item.
 */
package com.mivorio.dev337735.app647422;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Random;

public abstract class InterstitialHelperBase {
    /**
     * Cleared after it runs, so each stored action runs at most once even when several callbacks
     * fire.
     */
    private Runnable pendingAction;

    boolean adsEnabled = true;

    static int randomizeEventCount (Context context) {

        Random random = new Random();
        // Yields 2, 3 or 4, since nextInt(3) returns 0 to 2, and the value is saved before it is
        // returned.
        int eventCount = 2 + random.nextInt(3);

        saveEventCount(context, eventCount);

        return eventCount;
    }

    static void saveEventCount(Context context, int eventCount) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.mivorio.dev337735.app647422.interstitial", Context.MODE_PRIVATE).edit();
        editor.putInt("interstitialAdEventCount", eventCount);
        // apply writes in the background, so the new value is visible in memory at once but may
        // reach disk later.
        editor.apply();
    }

    protected abstract boolean hasAdAvailable();
    protected abstract int getAdState();
    protected abstract void loadAd();
    protected abstract boolean isAdLoaded();
    protected abstract boolean isAdReady();
    protected abstract boolean showAd(Activity activity);

    protected void onAdDismissed() {

    }

    protected final void onAdClosed() {
        // The action runs on close for both ON_CLOSE and ON_CLOSE_OR_FAILURE; the banner reloads
        // either way.
        if ((getAdState() == AdState.ON_CLOSE) || (getAdState() == AdState.ON_CLOSE_OR_FAILURE)) {
            runPendingAction();
        }
        AdBanner.reload();
    }

    protected final void onAdFailed() {
        // Only ON_CLOSE_OR_FAILURE runs the action on failure; with ON_CLOSE a failed ad leaves
        // the action waiting.
        if (getAdState() == AdState.ON_CLOSE_OR_FAILURE) {
            runPendingAction();
        }
        AdBanner.reload();
    }

    public final boolean showWhenReady(Runnable actionIfNeeded) {

        pendingAction = actionIfNeeded;

        if (getAdState() == AdState.NONE) {
            runPendingAction();
            AdBanner.reload();
        }

        boolean hasAd = hasAdAvailable(); // Check if the ad is ready to use

        // For example, state ON_CLOSE with an ad ready keeps the action for onAdClosed, while with
        // no ad available it runs now; the return value still reports availability.
        if (!hasAd || getAdState() == AdState.IMMEDIATE) {
            runPendingAction();
            AdBanner.reload();
        }

        return hasAd;
    }

    private void runPendingAction()
    {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    // Fields for interfacing with the audio player

    static AudioItem pendingAudioItem;
    static boolean awaitingAudio;
    static AudioServiceReceiver audioReceiver;
    static Context appContext;
    static LocalBroadcastManager broadcastManager;

    /**
     * When a matching broadcast reports the Paused state while awaitingAudio is set, the item
     * extra is stored in pendingAudioItem and the flag is cleared, so only the first pause after a
     * request is captured.
     */
    static public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("".equals(intent.getAction())) {
                    String stateName = intent.getStringExtra("");
                    switch (AudioStates.PlaybackState.valueOf(stateName)) {
                        case Paused:
                            if (awaitingAudio) {
                                pendingAudioItem = intent.getParcelableExtra("");
                                awaitingAudio = false;
                            }
                            break;
                    }
                }
            }
        }
    }
}
