/*
 * Stateless factory shared as a single instance. Each create call builds a
 * DefaultUserAgentPublisher from every contributed LibraryVersion plus the process-wide registrar.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory that creates the user-agent publisher {@link DefaultUserAgentPublisher}.
 */
final class UserAgentPublisherFactory implements ComponentFactory {

  private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

  private UserAgentPublisherFactory() {}

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    // setOf gathers the values of all set-contributing LibraryVersion components in this
    // container.
    return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
  }
}
