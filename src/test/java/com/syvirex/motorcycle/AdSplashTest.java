/*
 * Checks the ad screens. The exit splash that the game starts must end both itself and the game
 * when closed, while a game-ad splash closes only itself. The more-games and download buttons must
 * start the right screens, and the more-games page must load the URL it is given.
 */
package com.syvirex.motorcycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdSplashTest extends GameTest {

    /**
     * Builds the splash from the very intent the game started, so the splash reads the extras the
     * game set.
     */
    private AdSplash exitSplash() {
        game.adsplashActivty();
        idle();
        return Robolectric.buildActivity(AdSplash.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void closeOnTheExitAdEndsTheGame() {
        AdSplash splash = exitSplash();
        splash.findViewById(R.id.btn_close).performClick();
        // Close sends state 5 through FlowTapActivity.mHandler, so the main looper is idled before
        // checking that the game is finishing.
        idle();
        assertTrue(splash.isFinishing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void closeOnTheGameAdOnlyClosesTheSplash() {
        // Built directly with Dialog_is_exit false, so close must finish only the splash and send
        // nothing to the game.
        Intent intent = new Intent(game, AdSplash.class).putExtra("Dialog_is_exit", false);
        AdSplash splash = Robolectric.buildActivity(AdSplash.class, intent).setup().get();
        splash.findViewById(R.id.btn_close).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void moreGamesOpensTheMoreGamesPage() {
        // btn_more2 sends state 4, and the game is expected to answer it by starting
        // AdWebMoreGame.
        exitSplash().findViewById(R.id.btn_more2).performClick();
        idle();
        assertEquals(AdWebMoreGame.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadOpensTheAdvertisedGame() {
        AdSplash splash = exitSplash();
        splash.findViewById(R.id.btn_download).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The download button opens GameAd.getGameUrl(), so this link is the game_url of the
        // game-ad configuration that setup waited for.
        assertEquals("market://details?id=com.syvirex.example.game", store.getDataString());
    }

    @Test
    public void adWebMoreGameLoadsItsUrl() {
        Intent intent = new Intent(game, AdWebMoreGame.class).putExtra("gamead.webview.url", "http://games.example/?p=x");
        AdWebMoreGame web = Robolectric.buildActivity(AdWebMoreGame.class, intent).setup().get();
        assertEquals("http://games.example/?p=x", shadowOf((WebView) web.findViewById(R.id.ad_webview)).getLastLoadedUrl());
    }
}
