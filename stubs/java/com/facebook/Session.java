// Stand-in for the Facebook SDK 3.x session (Facebook is a sign-in service): with no UI it signs in
// at once the one local account, named by the settings facebook.user.id and facebook.user.name, and
// caches the token and its permissions in the app's SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Session implements Serializable {
    private static final String SAVED_SESSION = "com.facebook.Session";
    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        /**
         * This stub drops the audience and the request code, while the SDK uses them for the
         * permission dialog and its activity result.
         */
        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    private transient Context context;
    private transient List<StatusCallback> callbacks = new ArrayList<>();
    private SessionState state;
    private String accessToken;
    private final Set<String> permissions = new LinkedHashSet<>();
    String userId;
    String userName;

    public Session(Context context) {
        this.context = context.getApplicationContext();
        accessToken = tokenCache().getString("token", null);
        permissions.addAll(tokenCache().getStringSet("permissions", Collections.<String>emptySet()));
        state = accessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putSerializable(SAVED_SESSION, session);
    }

    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
            Bundle bundle) {
        Session session = (Session) bundle.getSerializable(SAVED_SESSION);
        if (session != null) {
            session.context = context.getApplicationContext();
            session.callbacks = new ArrayList<>();
            session.addCallback(callback);
        }
        return session;
    }

    /**
     * Opens at once with no login screen and never uses the request's activity. The SDK instead
     * starts the Facebook login and opens only once the user allows it.
     */
    public void openForRead(OpenRequest openRequest) {
        if (openRequest.callback != null) {
            addCallback(openRequest.callback);
        }
        userId = System.getProperty("facebook.user.id", "100001");
        userName = System.getProperty("facebook.user.name", "Local Player");
        if (accessToken == null) {
            accessToken = UUID.randomUUID().toString();
        }
        cacheToken();
        setState(SessionState.OPENED);
    }

    /**
     * Grants every requested permission at once, where the SDK asks the user in a dialog and the
     * user may refuse.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions need an open session");
        }
        permissions.addAll(newPermissionsRequest.permissions);
        cacheToken();
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        tokenCache().edit().clear().commit();
        accessToken = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    /** No login or permission screen is ever started, so no result is this session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<>(permissions);
    }

    private SharedPreferences tokenCache() {
        return context.getSharedPreferences("com.facebook.TokenCache", Context.MODE_PRIVATE);
    }

    private void cacheToken() {
        tokenCache().edit().putString("token", accessToken).putStringSet("permissions", permissions).commit();
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<>(callbacks)) {
            callback.call(this, newState, null);
        }
    }
}
