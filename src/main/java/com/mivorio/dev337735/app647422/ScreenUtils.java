package com.mivorio.dev337735.app647422;

import android.content.Context;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * The display's shorter side in pixels.
     */
    public static int getBaseWidth(final Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * True when the display is wider than the base width, as in landscape.
     */
    public static boolean shouldFitColumns(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels > getBaseWidth(context);
    }
}
