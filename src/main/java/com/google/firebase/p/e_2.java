package com.google.firebase.p;

/**
 * Returns the version string, or null when the class that holds it is not available.
 */
public final class e_2 {

  public static String a() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
