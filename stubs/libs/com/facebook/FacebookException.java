package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException: a login that came back without a user. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
