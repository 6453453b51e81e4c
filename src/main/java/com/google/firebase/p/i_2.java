package com.google.firebase.p;

/**
 * Publishes the user-agent string of the libraries in use.
 */
public interface i_2 {

  /** Returns the user-agent string. */
  String a();
}
