package com.mivorio.dev337735.app647422;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Device quirks of the set-as-wallpaper path. No device is known to have a set-as issue or to lack
 * the set-as chooser.
 */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    public static boolean useSetAsChooser() {
        return true;
    }

    public static boolean canUseChooser() {
        return true;
    }

    public static boolean hasSetAsIssue() {
        return false;
    }

    public static boolean isFallbackAvailable() {
        return false;
    }

    public static void showSetAsIssueDialog(final Activity activity) {
        showFailure(activity);
    }

    public static void launchFallback(final Activity activity) {
        showFailure(activity);
    }

    private static void showFailure(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.failed_to_set_wallpaper)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
