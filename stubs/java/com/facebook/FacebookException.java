// Stand-in for the Facebook SDK 3.x (a sign-in service): a failure of a Facebook call.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
