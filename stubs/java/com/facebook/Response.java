// Stand-in for the Facebook SDK 3.x (a sign-in service): the answer to a Graph API request, a graph
// object or an error.
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(final JSONObject json, String errorMessage) {
        graphObject = json == null ? null : (GraphUser) json::opt;
        error = errorMessage == null ? null : new FacebookRequestError(errorMessage);
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
