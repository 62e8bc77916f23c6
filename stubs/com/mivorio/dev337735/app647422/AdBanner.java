/*
 * Stand-in for the ad banner service, which is not rebuilt here: no ad network is reached, so it
 * shows no ad. Attaching leaves an empty view where the banner would stand.
 */
package com.mivorio.dev337735.app647422;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdBanner {

    private AdBanner() {
    }

    public static void attach(final Activity activity, final LinearLayout layout) {
        if (layout != null) {
            layout.addView(new View(activity), LinearLayout.LayoutParams.MATCH_PARENT, 0);
        }
    }

    public static void attach(final Activity activity, final LinearLayout layout, final AdPlacement.Position position) {
        attach(activity, layout);
    }

    public static void load(final Activity activity, final LinearLayout layout) {
    }

    public static void update() {
    }

    public static void reload() {
    }
}
