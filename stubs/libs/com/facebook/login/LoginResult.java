package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginResult: a successful login (its token is the current
 * AccessToken).
 */
public class LoginResult {
    LoginResult() {
    }
}
