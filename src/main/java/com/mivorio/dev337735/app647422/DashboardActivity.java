/*
 * Abstract base activity for dashboard screens. onCreate either hides the action bar or finds this
 * activity's position in getActivityClassNames. It then attaches an ad banner when the subclass
 * allows it, and refreshes the banner in both cases. The options menu gains a share item that
 * launches a share intent. Other items go to ConfigProvider first and then to the superclass.
 * onDestroy releases the background image's drawables.
 */
package com.mivorio.dev337735.app647422;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

public abstract class DashboardActivity
        extends
        MivorioRecyclerActivity
{

    /**
     * Stays -1 when the action bar is hidden or no name matches.
     */
    int activityIndex = -1;
    private ImageView backgroundImage;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldHideActionBar()) {
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else if (activityIndex == -1) {
            final String[] activityClassNames = getActivityClassNames();
            final String className = this.getClass().getName();
            final String packageNameDot = getPackageName() + '.';
            for (int n = 0, nc = activityClassNames.length; n < nc; ++n) {
                // Entries are names relative to the package: with package "com.x", the entry
                // "Home" matches "com.x.Home".
                if (className.equals(packageNameDot + activityClassNames[n])) {
                    activityIndex = n;
                    break;
                }
            }
        }

        if (shouldShowAds()) {
            AdBanner.attach(this, findViewById(R.id.contentAdLayout));
        }
        // Called whether or not a banner was attached just above.
        AdBanner.update();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        if (inflater != null) {
            inflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // Added after inflation, so the share item appears alongside the inflated items.
        final MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            //noinspection deprecation
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.share) {
            startActivity(LicenseChecker.createShareIntent(this));
            return true;
        }
        // The superclass sees the item only when ConfigProvider returns false.
        return ConfigProvider.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowAds();
}
