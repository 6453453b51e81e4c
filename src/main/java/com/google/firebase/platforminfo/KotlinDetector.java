/*
 * Gives the running Kotlin standard library's version. Touching KotlinVersion without that library
 * on the classpath throws NoClassDefFoundError, which is caught here to return null.
 */
package com.google.firebase.platforminfo;

/**
 * Returns the version string, or null when the class that holds it is not available.
 */
public final class KotlinDetector {

  public static String detectVersion() {
    try {
      return kotlin.KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
