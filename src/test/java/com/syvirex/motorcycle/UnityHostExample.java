/*
 * Drives the game as a scripted host. Each step restarts the process, taps a view on the screen in
 * front, or calls a FlowTapActivity method by reflection with no argument or one int. After each
 * step report prints only what is new since the last one. The steps share the running activity,
 * the screen in front, and counts of what has already been printed.
 */
package com.syvirex.motorcycle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.Session;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Does Unity's part and no more: starts the game as Android would, then takes the steps of the
 * system property "calls", separated by ';', and prints what came back after each. Left out of the
 * normal test run; run as: mvn -q test -Dtest=UnityHostExample -Dcalls="StartAd 1;FbScores;tap btn_close"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private ActivityController<FlowTapActivity> controller;
    private FlowTapActivity game;
    /**
     * Where taps go: the game, or the last screen of the game's package that report built from a
     * started intent.
     */
    private Activity front;
    /**
     * Counts of Unity lines, ad lines and toasts already printed, so each report shows only the
     * new ones.
     */
    private int unitySeen;
    private int adsSeen;
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        start();
        // An unset or empty calls property still yields one empty step, and the lookup of a method
        // named "" then throws NoSuchMethodException.
        for (String step : System.getProperty("calls", "").split(";")) {
            String[] words = step.trim().split("\\s+");
            System.out.println("> " + step.trim());
            if (words[0].equals("restart")) {
                // Acts as a new process: destroys the activity and drops the active session, so
                // only the token cache survives, then reruns the application's onCreate and starts
                // a fresh game.
                controller.pause().stop().destroy();
                Session.setActiveSession(null);
                RuntimeEnvironment.getApplication().onCreate();
                start();
            } else if (words[0].equals("tap")) {
                // Resolves the id name, such as btn_close, through the R.id field of that name. An
                // unknown name throws NoSuchFieldException; the "no" line covers only ids missing
                // from the front screen.
                View view = front.findViewById(R.id.class.getField(words[1]).getInt(null));
                if (view == null) {
                    System.out.println("  no " + words[1] + " on the screen in front");
                } else {
                    view.performClick();
                }
            } else if (words.length > 1) {
                // With two or more words the one-int overload is called with the second word, so
                // "StartAd 1" calls StartAd(1). Further words are ignored, and a non-number throws
                // NumberFormatException. setAccessible lets non-public methods be called too.
                Method method = FlowTapActivity.class.getDeclaredMethod(words[0], int.class);
                method.setAccessible(true);
                method.invoke(game, Integer.parseInt(words[1]));
            } else {
                Method method = FlowTapActivity.class.getDeclaredMethod(words[0]);
                method.setAccessible(true);
                method.invoke(game);
            }
            report();
        }
    }

    private void start() throws Exception {
        GameTest.awaitGameAdConfiguration();
        controller = Robolectric.buildActivity(FlowTapActivity.class).setup();
        game = controller.get();
        front = game;
        System.out.println("> start");
        report();
    }

    /** Prints the messages logged under tag after the first seen ones; returns how many there are now. */
    private static int printNew(String tag, String label, int seen) {
        // Assumes the log only grows. For example, with seen 2 and 5 messages it prints messages 3
        // to 5 and returns 5.
        List<String> messages = GameTest.logs(tag);
        for (String message : messages.subList(seen, messages.size())) {
            System.out.println("  " + label + ": " + message);
        }
        return messages.size();
    }

    private void report() throws Exception {
        // Idles first so that work the step queued on the main looper is done before anything is
        // printed.
        GameTest.idle();
        unitySeen = printNew("Unity", "Unity", unitySeen);
        adsSeen = printNew("Ads", "ad", adsSeen);
        // Only the latest toast is printed, so if one step shows two toasts only the second
        // appears.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // Takes every started intent. Those naming a class of the game's package are built and set
        // up as the new front screen; others, such as store links, are only printed.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started: action=" + started.getAction() + " data=" + started.getDataString()
                    + " component=" + started.getComponent() + " extras=" + started.getExtras());
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(game.getPackageName())) {
                Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                front = Robolectric.buildActivity(screen, started).setup().get();
            }
        }
        // A front screen that finished, such as AdSplash after btn_close, hands taps back to the
        // game.
        if (front != game && front.isFinishing()) {
            System.out.println("  closed: " + front.getClass().getSimpleName());
            front = game;
        }
        if (game.isFinishing()) {
            System.out.println("  finished: FlowTapActivity");
        }
    }
}
