// Stand-in for the Facebook SDK 3.x Graph API (Facebook's servers, a sign-in service's): requests are
// answered from an in-memory graph that every session of this process shares.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    /** Each account's score, by account id: {"score":n,"user":{"id":…,"name":…}}. */
    private static final Map<String, JSONObject> SCORES = new HashMap<>();
    private static int lastObjectId;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, null,
                response -> callback.onCompleted((GraphUser) response.getGraphObject(), response));
    }

    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public void executeAsync() {
        // Nothing is sent anywhere: the whole answer is computed inside the task posted to the
        // main looper, so it arrives only when that looper runs. The SDK instead sends the request
        // over the network from a background task.
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(executeAndWait()));
    }

    public Response executeAndWait() {
        if (session == null || !session.isOpened()) {
            return new Response(null, "The session is not open");
        }
        try {
            JSONObject me = new JSONObject().put("id", session.userId).put("name", session.userName);
            if (httpMethod == HttpMethod.POST && graphPath.equals("me/scores")) {
                if (!session.getPermissions().contains("publish_actions")) {
                    return new Response(null, "Posting a score needs publish_actions");
                }
                int score = Integer.parseInt(parameters.getString("score"));
                SCORES.put(session.userId, new JSONObject().put("score", score).put("user", me));
                return new Response(new JSONObject().put("success", true), null);
            } else if (httpMethod == HttpMethod.POST) {
                // A story or an app request: a new object of the graph.
                return new Response(new JSONObject().put("id", session.userId + "_" + ++lastObjectId), null);
            } else if (graphPath.equals("me")) {
                return new Response(me, null);
            } else if (graphPath.endsWith("/scores")) {
                List<JSONObject> scores = new ArrayList<>(SCORES.values());
                scores.sort(Comparator.comparingInt((JSONObject entry) -> entry.optInt("score")).reversed());
                return new Response(new JSONObject().put("data", new JSONArray(scores)), null);
            }
            return new Response(null, "Unknown path " + graphPath);
        } catch (JSONException e) {
            return new Response(null, e.getMessage());
        }
    }
}
