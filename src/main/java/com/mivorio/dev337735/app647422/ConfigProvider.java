/*
 * Static helpers: one reads the app id integer resource, one handles options-menu items.
 */
package com.mivorio.dev337735.app647422;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

public final class ConfigProvider {

    private ConfigProvider() {
    }

    public static int getAppId(final Context context) {
        return context.getResources().getInteger(R.integer.app_id);
    }

    /**
     * Handles the items of dashboard_options_menu, which holds none.
     */
    public static boolean handleOptionsItem(final Activity activity, final MenuItem item) {
        // Always false, so callers treat every item as unhandled here.
        return false;
    }
}
