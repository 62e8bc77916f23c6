package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. The theme is applied before the activity is created, and the content
 * layout is set right after, so subclasses can look up their views once super.onCreate returns.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    public abstract String[] getActivityClassNames();

    protected abstract String getAnalyticsScreenName();

    protected abstract String getActivityTitle();

    protected abstract boolean shouldShowInterstitialAd();

    protected abstract void setContentLayout();

    protected abstract boolean isAdEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeResource());
        super.onCreate(savedInstanceState);
        setContentLayout();
    }

    /**
     * The theme the manifest gives this activity, or the application's when it gives none.
     */
    protected int getThemeResource() {
        try {
            return getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return getApplicationInfo().theme;
        }
    }

    protected void initActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getActivityTitle());
        }
        if (isAdEnabled()) {
            setupBannerAd();
        }
    }

    protected void setupLayout() {
        initActionBar();
    }

    public void setupBannerAd() {
    }

    public static class AdOptions {

        public boolean isEnabled(final Context context, final String frequency) {
            return !"none".equals(frequency);
        }
    }

    /**
     * Counts events down in the interstitial preferences and says yes when the count runs out,
     * then starts a new count.
     */
    public static class InterstitialTrigger {

        public boolean shouldShow(final Context context, final String frequency) {
            if ("none".equals(frequency)) {
                return false;
            }
            final SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev337735.app647422.interstitial", Context.MODE_PRIVATE);
            int eventCount = preferences.getInt("interstitialAdEventCount", -1);
            if (eventCount < 0) {
                eventCount = InterstitialHelperBase.randomizeEventCount(context);
            }
            if (--eventCount <= 0) {
                InterstitialHelperBase.randomizeEventCount(context);
                return true;
            }
            InterstitialHelperBase.saveEventCount(context, eventCount);
            return false;
        }
    }
}
