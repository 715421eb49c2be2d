/*
 * Makes the game's Facebook calls against the shown Session and Request classes and checks what
 * the game reports back. The reports are the lines logged under the Unity tag (target object,
 * method and argument), toasts and the PlugIN log. Each test starts with no active session.
 * Clearing the account properties after each test makes the next login use account 100001, Local
 * Player.
 */
package com.syvirex.motorcycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.Session;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends GameTest {

    @After
    public void signInTheDefaultAccount() {
        System.clearProperty("facebook.user.id");
        System.clearProperty("facebook.user.name");
    }

    /**
     * Idles so that callbacks and messages queued on the main looper have run before anything is
     * asserted.
     */
    private void login() {
        game.StartFacebookLogin();
        idle();
    }

    private String token() {
        return Session.getActiveSession().getAccessToken();
    }

    @Test
    public void startFacebookLoginSendsTheTokenThenLogin() {
        // The token is read only after login, because Session makes a new random token the first
        // time it opens without a cached one.
        login();
        assertEquals(List.of("FbMan.OnFbAcessToken(" + token() + ")", "FbMan.OnLogin(true)"), logs("Unity"));
    }

    @Test
    public void fbIsOpenTellsWhetherTheSessionIsOpen() {
        game.FbisOpen();
        idle();
        assertEquals(List.of("FbMan.OnSureOpenSession(false)"), logs("Unity"));
        login();
        // Clears the log so only the second FbisOpen is compared; an open session is expected to
        // be followed by the token.
        ShadowLog.clear();
        game.FbisOpen();
        idle();
        assertEquals(List.of("FbMan.OnSureOpenSession(true)", "FbMan.OnFbAcessToken(" + token() + ")"), logs("Unity"));
    }

    @Test
    public void fbUserDataSendsTheAccount() {
        login();
        ShadowLog.clear();
        game.FbUserData();
        idle();
        // 100001 and Local Player are what Session uses when facebook.user.id and
        // facebook.user.name are unset.
        assertEquals(List.of("FbMan.OnFbUserId(100001)", "FbMan.OnFbUserName(Local Player)"), logs("Unity"));
    }

    @Test
    public void fbFeedAppPostsAStoryOnlyWhenSignedIn() {
        // Before any login, Request answers "The session is not open", and the game must show a
        // failure toast.
        game.FbFeedApp(7);
        idle();
        assertEquals("Error posting story", ShadowToast.getTextOfLatestToast());
        login();
        game.FbFeedApp(7);
        idle();
        // A story id is the user id, an underscore and a counter shared by the whole process, so
        // only its shape is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Posted story, id: 100001_\\d+"));
    }

    @Test
    public void fbSendRequestSendsAnAppRequest() {
        login();
        game.FbSendRequest();
        idle();
        assertEquals("Request sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fbPublishHightScoreAsksForPublishActionsThenPostsOnce() {
        login();
        // Login grants no publish_actions, so publishing must first ask for it, and the score must
        // then be posted once, giving a single PlugIN line.
        assertFalse(Session.getActiveSession().getPermissions().contains("publish_actions"));
        game.FbPublishHightScore(120);
        idle();
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertEquals(List.of("Score posted successfully to Facebook"), logs("PlugIN"));
    }

    @Test
    public void fbPublishHightScoreFailsWhenSignedOut() {
        // This first call, made before any login, is not checked; only the call after logout is
        // compared, once the log is cleared.
        game.FbPublishHightScore(120);
        idle();
        login();
        game.FbLogOut();
        idle();
        ShadowLog.clear();
        game.FbPublishHightScore(130);
        idle();
        assertEquals(List.of("FbMan.OnPublishResult(false)"), logs("Unity"));
    }

    @Test
    public void fbScoresSendsEveryScoreHighestFirst() {
        login();
        game.FbPublishHightScore(95);
        idle();
        game.FbLogOut();
        idle();
        // Scores live in one map shared by every session of the process, so the second account
        // also sees the first one's 95. The game must send score, name and id triples, highest
        // first.
        System.setProperty("facebook.user.id", "200002");
        System.setProperty("facebook.user.name", "Second Rider");
        login();
        game.FbPublishHightScore(120);
        idle();
        ShadowLog.clear();
        game.FbScores();
        idle();
        assertEquals(List.of("FbMan.OnGetScores(120,Second Rider,200002,95,Local Player,100001)"), logs("Unity"));
    }

    @Test
    public void fbLogOutClosesTheSession() {
        login();
        ShadowLog.clear();
        // Logout clears the cached token and permissions, and the game then reports the session as
        // not open.
        game.FbLogOut();
        idle();
        assertTrue(Session.getActiveSession().isClosed());
        assertEquals(List.of("FbMan.OnSureOpenSession(false)"), logs("Unity"));
    }

    @Test
    public void getstrAnswersTheMainCamera() {
        game.getstr();
        idle();
        assertEquals(List.of("Main Camera.RetGetString(Now Get My Data)"), logs("Unity"));
    }

    @Test
    public void cachedTokenOpensTheSessionAtTheNextStart() {
        login();
        String token = token();
        // Destroying the activity and dropping the active session leaves only the token in
        // SharedPreferences. The next activity's start must reopen from that cache and report the
        // same token.
        controller.pause().stop().destroy();
        Session.setActiveSession(null);
        ShadowLog.clear();
        Robolectric.buildActivity(FlowTapActivity.class).setup();
        assertEquals(List.of("FbMan.OnFbAcessToken(" + token + ")", "FbMan.OnLogin(true)"), logs("Unity"));
    }

    @Test
    public void savedStateRestoresTheOpenSession() {
        login();
        String token = token();
        Bundle state = new Bundle();
        // The saved Bundle carries the serialized session, which the rebuilt activity must
        // restore, so FbisOpen reports it open without a new login.
        controller.saveInstanceState(state).pause().stop().destroy();
        Session.setActiveSession(null);
        ShadowLog.clear();
        game = Robolectric.buildActivity(FlowTapActivity.class).setup(state).get();
        game.FbisOpen();
        idle();
        assertEquals(List.of("FbMan.OnSureOpenSession(true)", "FbMan.OnFbAcessToken(" + token + ")"), logs("Unity"));
    }
}
