/*
 * Robolectric tests, run with native graphics, that check app parts on a simulated device: the
 * dashboard screen, the column grid, the aspect-ratio image view, the interstitial helper and
 * launcher, the audio broadcast receiver and Glide decoding. The nested Dashboard reads its
 * behaviour from static fields, and dashboard() sets them before building each activity. That
 * state outlives a single test, so a test that changes it must reset it, as the launcher test does
 * in its finally block. Tests that need a screen build their own activity, and TestSupport
 * supplies the looper polling and chooser unwrapping.
 */
package com.mivorio.dev337735.app647422;

import static com.mivorio.dev337735.app647422.TestSupport.chosen;
import static com.mivorio.dev337735.app647422.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

    /**
     * Application context for tests that only touch preferences, broadcasts or Glide and need no
     * activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** A dashboard screen as another part of the app would write one. */
    public static class Dashboard extends DashboardActivity {
        /**
         * These fields are static because Robolectric creates the Dashboard itself. Per-test
         * choices can only reach it as class state read during setup, and values stay in place for
         * later tests.
         */
        static boolean hide;
        static boolean ads;
        static boolean interstitial;
        /**
         * Returned as the screen's list of activity class names; activityIndex is expected to be
         * this class's position in that list.
         */
        static String[] names = {};

        @Override public String[] getActivityClassNames() { return names; }
        @Override protected String getAnalyticsScreenName() { return "Dashboard"; }
        @Override protected String getActivityTitle() { return "Dashboard"; }
        @Override protected boolean shouldShowInterstitialAd() { return interstitial; }
        @Override protected void setContentLayout() { setContentView(R.layout.photo_index_main); }
        @Override protected boolean isAdEnabled() { return false; }
        @Override protected boolean shouldHideActionBar() { return hide; }
        @Override protected boolean shouldShowAds() { return ads; }
    }

    /**
     * The statics must be assigned before setup(), because setup runs the activity's creation,
     * which reads them. No names gives an empty list.
     */
    private static Dashboard dashboard(final boolean hide, final boolean ads, final String... names) {
        Dashboard.hide = hide;
        Dashboard.ads = ads;
        Dashboard.names = names;
        return Robolectric.buildActivity(Dashboard.class).setup().get();
    }

    @Test
    public void dashboardHidesItsBarOrFindsItsIndexAndShowsAds() {
        // With the bar hidden, the test also expects index -1 even when the class name is listed,
        // as on the next line.
        assertFalse(dashboard(true, false).getSupportActionBar().isShowing());
        assertEquals(-1, dashboard(true, false, "PartsTest$Dashboard").activityIndex);
        // Listed second, so the expected index is 1.
        final Dashboard listed = dashboard(false, true, "Gallery97772", "PartsTest$Dashboard");
        assertTrue(listed.getSupportActionBar().isShowing());
        assertEquals(1, listed.activityIndex);
        // With ads on, one child is expected in the content ad layout; with ads off, none is
        // expected.
        assertEquals(1, ((LinearLayout) listed.findViewById(R.id.contentAdLayout)).getChildCount());
        final Dashboard unlisted = dashboard(false, false, "Gallery97772");
        assertEquals(-1, unlisted.activityIndex);
        assertEquals(0, ((LinearLayout) unlisted.findViewById(R.id.contentAdLayout)).getChildCount());
    }

    @Test
    public void dashboardSharesTheAppAndPassesOtherItemsOn() {
        final Dashboard activity = dashboard(false, false);
        final RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.share)));
        // The share item starts a chooser, and chosen() unwraps the send intent it offers.
        final Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Photo Wallpapers"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.mivorio.dev337735.app647422"));
        // An id the dashboard does not handle must return false so other handlers get the item.
        assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(42)));
    }

    /**
     * Always asks for 2 columns and returns the count straight after attaching. The count only
     * changes when the recycler already has a width.
     */
    private static int spansAfterAttaching(final Activity activity, final RecyclerView recycler) {
        final ColumnGridLayoutManager layout = new ColumnGridLayoutManager(activity, 2);
        recycler.setLayoutManager(layout);
        return layout.getSpanCount();
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-mdpi")
    public void columnsComeNearTheBaseWidthOnAWideDisplay() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView recycler = new RecyclerView(activity);
        activity.setContentView(recycler);
        // Before layout the recycler is 0 wide, so the requested 2 columns are kept.
        assertEquals(2, spansAfterAttaching(activity, recycler));
        // Once laid out at 640 px, the manager is expected to have moved to 4 columns.
        idleUntil(() -> recycler.getWidth() == 640);
        assertEquals(4, ((ColumnGridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Attaching a new manager to a recycler that already has its width gives 4 at once.
        assertEquals(4, spansAfterAttaching(activity, recycler));
        final RecyclerView.LayoutManager layout = recycler.getLayoutManager();
        // Detaching and reattaching the same manager must keep its 4 columns.
        recycler.setLayoutManager(null);
        recycler.setLayoutManager(layout);
        assertEquals(4, ((ColumnGridLayoutManager) layout).getSpanCount());
    }

    @Test
    public void columnsStayOnANarrowDisplay() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView recycler = new RecyclerView(activity);
        activity.setContentView(recycler);
        idleUntil(() -> recycler.getWidth() > 0);
        // On the default narrow display the requested 2 columns stay after layout.
        assertEquals(2, spansAfterAttaching(activity, recycler));
    }

    private static AspectRatioImageView measured(final String mode, final int width, final int height, final String widthRatio) {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AspectRatioImageView view = new AspectRatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.aspectRatioMode, mode).addAttribute(R.attr.aspectAncestor, "@id/pager")
                .addAttribute(R.attr.aspectWidthRatio, widthRatio).build());
        final FrameLayout ancestor = new FrameLayout(activity);
        ancestor.setId(R.id.pager);
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
        ancestor.addView(view);
        final ShapeDrawable drawable = new ShapeDrawable();
        drawable.setIntrinsicWidth(200);
        drawable.setIntrinsicHeight(100);
        view.setImageDrawable(drawable);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        return view;
    }

    private static void assertSize(final int width, final int height, final AspectRatioImageView view) {
        assertEquals(width + "x" + height, view.getMeasuredWidth() + "x" + view.getMeasuredHeight());
    }

    /**
     * The expected sizes follow from the 2:1 drawable. In "width" mode the width 300 stays and the
     * height becomes 150. In "height" mode the height 300 stays and the width becomes 600.
     * "width|height" fits both inside 300x300, giving 300x150, and a 0.5 ratio is expected to give
     * 200x100.
     */
    @Test
    public void aspectRatioViewDerivesOneSideOrFitsBoth() {
        assertSize(300, 150, measured("width", 300, 300, "1"));
        assertSize(600, 300, measured("height", 300, 300, "1"));
        assertSize(300, 150, measured("width|height", 300, 300, "1"));
        assertSize(200, 100, measured("width|height", 300, 300, "0.5"));
        final AspectRatioImageView plain = measured("width|height", 300, 250, "1");
        // A ColorDrawable has no intrinsic size, so the view is expected to keep the exact 300x250
        // it was given.
        plain.setImageDrawable(new ColorDrawable());
        plain.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY));
        assertSize(300, 250, plain);
    }

    /** An interstitial helper with a chosen state and ad. */
    static final class Helper extends InterstitialHelperBase {
        final int state;
        final boolean hasAd;

        Helper(final int state, final boolean hasAd) {
            this.state = state;
            this.hasAd = hasAd;
        }

        @Override protected boolean hasAdAvailable() { return hasAd; }
        @Override protected int getAdState() { return state; }
        @Override protected void loadAd() { }
        @Override protected boolean isAdLoaded() { return hasAd; }
        @Override protected boolean isAdReady() { return hasAd; }
        @Override protected boolean showAd(final Activity activity) { return hasAd; }
    }

    /**
     * Returns three digits: the run count after showWhenReady, after onAdFailed, and after two
     * onAdClosed calls. For example, "001" means the action ran only on close.
     */
    private static String runs(final int state, final boolean hasAd) {
        final int[] runs = new int[1];
        final Helper helper = new Helper(state, hasAd);
        helper.showWhenReady(() -> runs[0]++);
        final StringBuilder counts = new StringBuilder().append(runs[0]);
        helper.onAdFailed();
        counts.append(runs[0]);
        helper.onAdClosed();
        helper.onAdClosed();
        return counts.append(runs[0]).toString();
    }

    @Test
    public void pendingActionRunsOnceAtTheStatesMoment() {
        // Without a state that waits, without an ad, or with IMMEDIATE, the action runs at once,
        // and later events must not run it again.
        assertEquals("111", runs(AdState.NONE, true));
        assertEquals("111", runs(AdState.ON_CLOSE, false));
        assertEquals("111", runs(AdState.IMMEDIATE, true));
        // ON_CLOSE with an ad waits for the close. The second close adds nothing, so the action
        // runs at most once.
        assertEquals("001", runs(AdState.ON_CLOSE, true));
        // ON_CLOSE_OR_FAILURE also releases the action on failure.
        assertEquals("011", runs(AdState.ON_CLOSE_OR_FAILURE, true));
    }

    @Test
    public void eventCountsAreSeededAndCountedDown() {
        final Set<Integer> seen = new HashSet<>();
        // Thirty draws, each stored under the interstitial preferences' event count key, are
        // expected to cover exactly 2, 3 and 4.
        for (int i = 0; i < 30; i++) {
            final int count = InterstitialHelperBase.randomizeEventCount(app);
            assertEquals(count, app.getSharedPreferences("com.mivorio.dev337735.app647422.interstitial", 0).getInt("interstitialAdEventCount", 0));
            seen.add(count);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(2, 3, 4)), seen);

        final MivorioActivity.InterstitialTrigger trigger = new MivorioActivity.InterstitialTrigger();
        // Starting from 2: "none" never shows, while "every" counts down and shows on the second
        // call.
        InterstitialHelperBase.saveEventCount(app, 2);
        assertFalse(trigger.shouldShow(app, "none"));
        assertFalse(trigger.shouldShow(app, "every"));
        assertTrue(trigger.shouldShow(app, "every"));
        // After showing, the count is expected to be drawn again, so it is 2 or more.
        assertTrue(app.getSharedPreferences("com.mivorio.dev337735.app647422.interstitial", 0).getInt("interstitialAdEventCount", 0) >= 2);
    }

    @Test
    public void launcherWaitsForTheInterstitialWhenTheScreenAsksForOne() {
        // The helper is a shared static, so it is swapped in here and restored in finally for
        // later tests.
        final InterstitialHelperBase original = ActivityLauncher.interstitialHelper;
        final Helper helper = new Helper(AdState.ON_CLOSE, true);
        ActivityLauncher.interstitialHelper = helper;
        try {
            final Dashboard activity = dashboard(false, false);
            Dashboard.interstitial = true;
            ActivityLauncher.start(activity, new Intent(activity, Gallery97772.class));
            // With ON_CLOSE and an ad available, the launch is held until the ad closes.
            assertNull(shadowOf(activity).getNextStartedActivity());
            helper.onAdClosed();
            assertNotNull(shadowOf(activity).getNextStartedActivity());
            Dashboard.interstitial = false;
            // When the screen does not ask for an interstitial, the launch starts at once.
            ActivityLauncher.start(activity, new Intent(activity, Gallery97772.class));
            assertNotNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            ActivityLauncher.interstitialHelper = original;
            Dashboard.interstitial = false;
        }
    }

    @Test
    public void pausedBroadcastEndsTheWaitForAudio() {
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // The receiver is registered with the same action the broadcasts below use.
        broadcasts.registerReceiver(new InterstitialHelperBase.AudioServiceReceiver(), new IntentFilter(""));
        // An item read from an empty parcel is enough here, since only its identity is compared.
        final AudioItem item = AudioItem.CREATOR.createFromParcel(Parcel.obtain());
        InterstitialHelperBase.pendingAudioItem = item;
        // While not awaiting audio, a paused broadcast must leave the pending item in place.
        InterstitialHelperBase.awaitingAudio = false;
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", AudioStates.PlaybackState.Paused.name()));
        assertEquals(item, InterstitialHelperBase.pendingAudioItem);

        InterstitialHelperBase.awaitingAudio = true;
        // While awaiting audio, a paused broadcast ends the wait.
        broadcasts.sendBroadcastSync(new Intent("").putExtra("", AudioStates.PlaybackState.Paused.name()));
        assertFalse(InterstitialHelperBase.awaitingAudio);

        // A round trip through writeParcelable checks that the item's CREATOR reads back an
        // AudioItem.
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        assertTrue(parcel.readParcelable(AudioItem.class.getClassLoader()) instanceof AudioItem);
    }

    @Test
    public void glideDecodesPhotosAsArgb8888() throws Exception {
        final Bitmap[] loaded = new Bitmap[1];
        Glide.with(app).load(Uri.parse("file:///android_asset/Gallery97772/gallery_0/photo_1.jpg")).asBitmap()
                .into(new SimpleTarget<Bitmap>(480, 320) {
                    @Override
                    public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> animation) {
                        loaded[0] = bitmap;
                    }
                });
        idleUntil(() -> loaded[0] != null);
        assertEquals(Bitmap.Config.ARGB_8888, loaded[0].getConfig());
    }
}
