package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.content.Intent;

/**
 * The licence check. No licence service can be reached here, so it always answers restricted,
 * which turns the set-as-wallpaper actions off.
 */
public final class LicenseChecker {

    private LicenseChecker() {
    }

    public static boolean isRestricted() {
        return true;
    }

    /**
     * A chooser over a plain text message naming the app and its store page.
     */
    public static Intent createShareIntent(final Context context) {
        final String appName = context.getString(R.string.app_name);
        final String storePage = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_text, appName, storePage));
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
