// Stand-in for the Facebook SDK 3.x (a sign-in service): the error a Graph API request answered.
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
