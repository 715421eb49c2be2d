/*
 * Checks the game's other Unity-callable services. These are banner slots and interstitials, read
 * through the Ads log and the ad overlay's layout, plus the share and rate intents, the game-ad
 * splash counters, the more-games page, language reporting and clearing the play session on
 * terminate. Ad units come from a default id, or from the configured admob_id once finish has
 * saved it under pId.
 */
package com.syvirex.motorcycle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FlowTapActivityTest extends GameTest {
    /**
     * The unit the game uses while no pId is saved.
     */
    private static final String DEFAULT_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    /**
     * The admob_id in the game-ad configuration that setup waited for.
     */
    private static final String CONFIGURED_AD_UNIT = "ca-app-pub-3006000000000000/3006000001";

    /**
     * Takes the second child of the window's content view as the overlay the game adds for ads.
     */
    private RelativeLayout adOverlay() {
        ViewGroup content = game.findViewById(android.R.id.content);
        return (RelativeLayout) content.getChildAt(1);
    }

    /**
     * Lists the indexes of the rules the slot sets, which are RelativeLayout's verb constants, in
     * ascending order. For example, slot 4 sets ALIGN_PARENT_TOP (10) and ALIGN_PARENT_RIGHT (11),
     * giving [10, 11].
     */
    private static List<Integer> rules(LinearLayout slot) {
        List<Integer> verbs = new ArrayList<>();
        int[] rules = ((RelativeLayout.LayoutParams) slot.getLayoutParams()).getRules();
        for (int verb = 0; verb < rules.length; verb++) {
            if (rules[verb] != 0) {
                verbs.add(verb);
            }
        }
        return verbs;
    }

    @Test
    public void startAdPlacesEachSlotAndIgnoresOtherPositions() {
        // Each row gives the position passed to StartAd, the banner size the Ads log must show,
        // and the rules expected on the slot, listed in ascending verb order to match rules().
        Object[][] slots = {
            {1, "320x50", new Integer[] {RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}},
            {2, "320x50", new Integer[] {RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM}},
            {3, "300x250", new Integer[] {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL}},
            {4, "300x250", new Integer[] {RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT}},
        };
        for (Object[] slot : slots) {
            game.StartAd((Integer) slot[0]);
            idle();
            List<String> ads = logs("Ads");
            assertEquals("banner " + slot[1] + " " + DEFAULT_AD_UNIT, ads.get(ads.size() - 1));
            // After each call the overlay must hold exactly one slot with one ad view, so a new
            // position replaces the old slot instead of stacking.
            assertEquals(1, adOverlay().getChildCount());
            LinearLayout layout = (LinearLayout) adOverlay().getChildAt(0);
            assertArrayEquals((Integer[]) slot[2], rules(layout).toArray());
            assertEquals(1, layout.getChildCount());
        }
        LinearLayout layout = (LinearLayout) adOverlay().getChildAt(0);
        Object adView = layout.getChildAt(0);
        // 5 is no slot: no banner may be logged (still four lines), and the last ad view must stay
        // in place.
        game.StartAd(5);
        idle();
        assertEquals(4, logs("Ads").size());
        assertSame(adView, layout.getChildAt(0));
    }

    @Test
    public void endAdEmptiesTheContainers() {
        game.StartAd(2);
        // EndAd follows StartAd with no idle in between, and after idling the overlay must have no
        // children.
        game.EndAd();
        idle();
        assertEquals(0, adOverlay().getChildCount());
    }

    @Test
    public void shareAppOffersTheGameThroughAChooser() {
        game.ShareApp();
        idle();
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the link is checked, so any store prefix passes as long as it names the
        // game's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.syvirex.motorcycle"));
    }

    @Test
    public void startRateDlgOpensTheStorePage() {
        game.StartRateDlg();
        idle();
        Intent rate = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.syvirex.motorcycle", rate.getDataString());
    }

    @Test
    public void interstitialIsShownOnceLoadedAndNotAfterFree() {
        // Showing before the load is idled logs nothing. After idling, one show logs one
        // interstitial, and after free a further show logs nothing more.
        game.adInterstitialInit();
        game.adInterstitialShow();
        assertTrue(logs("Ads").isEmpty());
        idle();
        game.adInterstitialShow();
        assertEquals(List.of("interstitial " + DEFAULT_AD_UNIT), logs("Ads"));
        game.adInterstitialFree();
        game.adInterstitialShow();
        assertEquals(1, logs("Ads").size());
    }

    @Test
    public void startUsesTheDefaultAdUnitIdWhenNoneIsSaved() {
        game.StartAd(1);
        idle();
        assertEquals(List.of("banner 320x50 " + DEFAULT_AD_UNIT), logs("Ads"));
    }

    @Test
    public void finishSavesTheConfiguredAdUnitIdForTheNextStart() throws InterruptedException {
        game.finish();
        assertTrue(game.isFinishing());
        // finish must store the configured unit under pId in the application's base settings.
        assertEquals(CONFIGURED_AD_UNIT, SLDemoApplication.mBaseSettings.getString("pId", null));

        // Running the application's onCreate again acts as the next process start. A new activity
        // must then read the saved pId and use the configured unit for its banner.
        RuntimeEnvironment.getApplication().onCreate();
        FlowTapActivity next = Robolectric.buildActivity(FlowTapActivity.class).setup().get();
        next.StartAd(1);
        idle();
        assertEquals(List.of("banner 320x50 " + CONFIGURED_AD_UNIT), logs("Ads"));
    }

    /**
     * Makes the given number of StartGameAd calls, idles, and returns the next started intent, or
     * null if none. Reading the intent consumes it, so later calls see only newer starts.
     */
    private Intent startGameAd(int calls) {
        for (int i = 0; i < calls; i++) {
            game.StartGameAd();
        }
        idle();
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void startGameAdShowsTheSplashOnTheFifthCallToANewPlayer() {
        // A new player gets nothing from the first four calls; the fifth starts a non-exit splash
        // and resets gamead_notshow_counter to 0.
        assertNull(startGameAd(4));
        Intent splash = startGameAd(1);
        assertEquals(AdSplash.class.getName(), splash.getComponent().getClassName());
        assertFalse(splash.getBooleanExtra("Dialog_is_exit", true));
        assertEquals(0, SLDemoApplication.mBaseSettings.getInt("gamead_notshow_counter", -1));
    }

    @Test
    public void startGameAdShowsTheSplashAtOnceToAReturningPlayer() throws InterruptedException {
        // onCreate runs a second time, counting a second play (playCounter 2) and starting a new
        // configuration read. That read is awaited so the first call can already show the splash.
        RuntimeEnvironment.getApplication().onCreate();
        awaitGameAdConfiguration();
        assertEquals(2, SLDemoApplication.mBaseSettings.getInt("playCounter", 0));
        assertEquals(AdSplash.class.getName(), startGameAd(1).getComponent().getClassName());
    }

    @Test
    public void startGameAdKeepsCountingWhenNoGameIsOnOffer() throws InterruptedException {
        // init(0) empties the configuration at once. Until the read for app 0 gives a game_url,
        // checkShowGameAd is false and each call only raises gamead_notshow_counter, to 7 after 7
        // calls.
        GameAd.init(0);
        assertNull(startGameAd(7));
        assertEquals(7, SLDemoApplication.mBaseSettings.getInt("gamead_notshow_counter", -1));
    }

    @Test
    public void gaShowMoreGameOpensTheWebPageWithThePackage() {
        game.gaShowMoreGame();
        idle();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(AdWebMoreGame.class.getName(), web.getComponent().getClassName());
        // Expects the configured more-games page with the game's package as its p parameter.
        assertEquals("http://gamead.syvirex.example/moregame.html?p=com.syvirex.motorcycle",
                web.getStringExtra("gamead.webview.url"));
    }

    @Test
    public void gaShowMoreGameOpensTheStoreWithoutAWebPage() {
        // With the configuration emptied, more_game_web_url is empty, so the store link must open
        // instead; getMoreGameUrl then gives its market default.
        GameAd.init(0);
        game.gaShowMoreGame();
        idle();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(GameAd.getMoreGameUrl(), store.getDataString());
    }

    @Test
    public void getLocalLanTellsTheLanguage() {
        game.GetLocalLan();
        idle();
        assertEquals(List.of("FbMan.OnUserLocalLan(" + Locale.getDefault().getLanguage() + ")"), logs("Unity"));
    }

    @Test
    public void gamePlaySessionIsClearedOnTerminate() {
        // onTerminate must reset both the mode and the status to null.
        SLDemoApplication.setGamePlaySessionMode(2);
        SLDemoApplication.setGamePlaySessionStatus(SLDemoApplication.GamePlaySessionStatus.CHALLENGE);
        RuntimeEnvironment.getApplication().onTerminate();
        assertNull(SLDemoApplication.getGamePlaySessionMode());
        assertNull(SLDemoApplication.getGamePlaySessionStatus());
    }
}
