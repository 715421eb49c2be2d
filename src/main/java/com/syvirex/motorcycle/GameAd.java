package com.syvirex.motorcycle;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The game-ad client. init(appId) reads that app's configuration from the game-ad server, the JSON
 * at the base address (system property gamead.url) + appId + ".json", on a background thread. Until
 * it is read, or when it can't be, every getter gives its default.
 */
public class GameAd {
    private static final String DEFAULT_SERVER = "http://gamead.syvirex.example/config/";
    private static final String DEFAULT_MORE_GAME_URL = "market://search?q=pub:Syvirex";
    private static volatile JSONObject config = new JSONObject();

    public static void init(final int appId) {
        config = new JSONObject();
        final String url = System.getProperty("gamead.url", DEFAULT_SERVER) + appId + ".json";
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                Log.w("GameAd", "no ad configuration from " + url, e);
            }
        }).start();
    }

    /** The AdMob unit id, "" until one is known. */
    public static String getAdPid() {
        return config.optString("admob_id");
    }

    public static String getMoreGameWebUrl() {
        return config.optString("more_game_web_url");
    }

    public static String getMoreGameUrl() {
        return config.optString("more_game_url", DEFAULT_MORE_GAME_URL);
    }

    /** The store link of the advertised game, "" when none is on offer. */
    static String getGameUrl() {
        return config.optString("game_url");
    }

    public static boolean checkShowGameAd() {
        return !getGameUrl().isEmpty();
    }

    public static boolean isCallWebView(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
