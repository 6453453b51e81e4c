/*
 * Builds the user-agent string that the component container hands out. The factory passes in the
 * set of LibraryVersion values contributed to the container, plus the process-wide registrar. The
 * container's part is formatted once in the constructor. The registrar's set is formatted again on
 * every getUserAgent call, so versions registered after construction still appear.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds a user-agent string from the name and version of each library, separated by spaces.
 */
public class DefaultUserAgentPublisher implements UserAgentPublisher {

  private final String libraryUserAgent;
  private final GlobalLibraryVersionRegistrar registrar;

  DefaultUserAgentPublisher(Set<LibraryVersion> libraries, GlobalLibraryVersionRegistrar provider) {
    // Formatted once here, so later changes to the passed set are not seen by getUserAgent.
    this.libraryUserAgent = toUserAgent(libraries);
    this.registrar = provider;
  }

  public static Component<UserAgentPublisher> component() {
    return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(UserAgentPublisherFactory.getInstance()).build();
  }

  private static String toUserAgent(Set<LibraryVersion> libraries) {
    StringBuilder agentBuilder = new StringBuilder();
    // Each entry becomes "name/version", joined by single spaces with none trailing. For example,
    // {a 1.0, b 2.0} gives "a/1.0 b/2.0", an empty set gives "", and order is the set's iteration
    // order.
    for (Iterator<LibraryVersion> it = libraries.iterator(); it.hasNext(); ) {
      LibraryVersion library = it.next();
      agentBuilder.append(library.getLibraryName()).append('/').append(library.getVersion());
      if (it.hasNext()) {
        agentBuilder.append(' ');
      }
    }
    return agentBuilder.toString();
  }

  @Override
  public String getUserAgent() {
    // With nothing registered the container part is returned alone, so no trailing space is added.
    if (registrar.getRegisteredVersions().isEmpty()) {
      return libraryUserAgent;
    }
    return libraryUserAgent + " " + toUserAgent(registrar.getRegisteredVersions());
  }
}
