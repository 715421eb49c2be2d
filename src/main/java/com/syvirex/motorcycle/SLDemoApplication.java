/*
 * Sets up app-wide state when the process starts: GameAd is initialized, a private preferences
 * file is opened, a launch counter is bumped and the last saved ad unit id is loaded. exit()
 * writes back the id GameAd reports if it changed. Session mode and status live in static fields
 * that are read and written through package-level accessors and reset in onTerminate.
 */
package com.syvirex.motorcycle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SLDemoApplication extends Application {
    static final String EXTRA_MODE = "extraMode";
    private static String mAdPid = "";
    private static Integer _gamePlaySessionMode = null;
    private static GamePlaySessionStatus _gamePlaySessionStatus = null;
    public static SharedPreferences mBaseSettings = null;

    enum GamePlaySessionStatus {
        CHALLENGE,
        NONE,
        NORMAL
    }

    static Integer getGamePlaySessionMode() {
        return _gamePlaySessionMode;
    }

    static GamePlaySessionStatus getGamePlaySessionStatus() {
        return _gamePlaySessionStatus;
    }

    static void setGamePlaySessionMode(Integer mode) {
        _gamePlaySessionMode = mode;
    }

    static void setGamePlaySessionStatus(GamePlaySessionStatus mode) {
        _gamePlaySessionStatus = mode;
    }

    /**
     * Also true while the status is still null, not only for CHALLENGE or NONE.
     */
    private boolean isGamePlaySessionNotNormal() {
        return _gamePlaySessionStatus != GamePlaySessionStatus.NORMAL;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameAd.init(3006);
        // Must run before loadAdPid, which reads mBaseSettings; exit() likewise depends on
        // onCreate having run.
        initSetting();
        loadAdPid();
    }

    public static void exit() {
        saveAdPid();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clears the session state so a later read sees null instead of stale values.
        _gamePlaySessionMode = null;
        _gamePlaySessionStatus = null;
    }

    public static String getCurrentAdPid() {
        return mAdPid;
    }

    private void initSetting() {
        mBaseSettings = getBaseContext().getSharedPreferences("com.syvirex.motorcycle.key", Context.MODE_PRIVATE);
        // Reads, increments and writes back the counter; an absent key counts as 0, so the first
        // launch stores 1 and the next stores 2.
        mBaseSettings.edit().putInt("playCounter", mBaseSettings.getInt("playCounter", 0) + 1).commit();
    }

    // Restores the ad unit id persisted by the last saveAdPid(), falling back to the built-in default
    private static void loadAdPid() {
        mAdPid = mBaseSettings.getString("pId", "ca-app-pub-0000000000000000/0000000000");
        Log.v("GameAd", "loadAdPid()---mAdPid=" + mAdPid);
    }

    // Persists the ad unit id currently reported by GameAd when it is non-empty and has changed
    private static void saveAdPid() {
        String curPid = GameAd.getAdPid();
        if (!curPid.equals("") && !curPid.equals(mAdPid)) {
            mBaseSettings.edit().putString("pId", curPid).commit();
            mAdPid = curPid;
            Log.v("GameAd", "saveAdPid()---result=" + curPid);
        }
    }
}
