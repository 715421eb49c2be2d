// Stand-in for the Facebook SDK 3.x web dialogs (a sign-in service's): with no UI, show() posts the
// story or the app request to the in-memory graph at once and completes with its id, or with a
// FacebookException when the session isn't open.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * The SDK's WebDialog opens a web view in the given Context, where the user can edit or cancel
 * before anything is sent; here the Context is ignored and the listener never gets a cancel
 * outcome.
 */
public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class Builder {
        private final Session session;
        private final Bundle parameters;
        private final String graphPath;
        private final String idKey;
        private OnCompleteListener listener;

        Builder(Session session, Bundle parameters, String graphPath, String idKey) {
            this.session = session;
            this.parameters = parameters;
            this.graphPath = graphPath;
            this.idKey = idKey;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(this);
        }
    }

    public static class FeedDialogBuilder extends Builder {
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            super(session, parameters, "me/feed", "post_id");
        }
    }

    public static class RequestsDialogBuilder extends Builder {
        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
            super(session, parameters, "me/apprequests", "request");
        }
    }

    private final Builder builder;

    private WebDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        Response response = new Request(builder.session, builder.graphPath, builder.parameters, HttpMethod.POST, null)
                .executeAndWait();
        if (response.getError() != null) {
            builder.listener.onComplete(null, new FacebookException(response.getError().getErrorMessage()));
        } else {
            Bundle values = new Bundle();
            values.putString(builder.idKey, (String) response.getGraphObject().getProperty("id"));
            builder.listener.onComplete(values, null);
        }
    }
}
