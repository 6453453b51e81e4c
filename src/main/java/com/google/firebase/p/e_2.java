package com.google.firebase.p;

/**
 * Returns the version string, or null when the class that holds it is not available.
 */
public final class e_2 {

  public static String a() {
    try {
      return g.e_2.f.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
