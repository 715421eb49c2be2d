package com.syvirex.motorcycle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android does for Unity, and reads what the game was told. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<FlowTapActivity> controller;
    protected FlowTapActivity game;

    @Before
    public void startGame() throws InterruptedException {
        // Each test is a new process: no Facebook session is active yet.
        Session.setActiveSession(null);
        awaitGameAdConfiguration();
        controller = Robolectric.buildActivity(FlowTapActivity.class).setup();
        game = controller.get();
    }

    /** Waits for the background read of stubs/gamead/3006.json that SLDemoApplication.onCreate started. */
    static void awaitGameAdConfiguration() throws InterruptedException {
        for (int i = 0; i < 100 && GameAd.getAdPid().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
