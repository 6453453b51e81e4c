package com.google.firebase.platforminfo;

/**
 * Publishes the user-agent string of the libraries in use.
 */
public interface UserAgentPublisher {

  /** Returns the user-agent string. */
  String getUserAgent();
}
