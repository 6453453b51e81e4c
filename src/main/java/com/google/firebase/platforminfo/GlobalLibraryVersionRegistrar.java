/*
 * Process-wide singleton for library versions registered outside any container. Callers add to the
 * live set that getRegisteredVersions returns, and DefaultUserAgentPublisher reads it again on
 * each call.
 */
package com.google.firebase.platforminfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the library versions registered for the whole process, outside any component container.
 * A library registers itself by adding its version to {@link #getRegisteredVersions()}.
 */
public class GlobalLibraryVersionRegistrar {

  private static final GlobalLibraryVersionRegistrar INSTANCE = new GlobalLibraryVersionRegistrar();

  /**
   * CopyOnWriteArraySet accepts adds from any thread while readers iterate a snapshot, and it
   * drops duplicates by equals.
   */
  private final Set<LibraryVersion> versions = new CopyOnWriteArraySet<>();

  private GlobalLibraryVersionRegistrar() {}

  public static GlobalLibraryVersionRegistrar getInstance() {
    return INSTANCE;
  }

  /** The globally registered versions, in the order they were registered. */
  public Set<LibraryVersion> getRegisteredVersions() {
    return versions;
  }
}
