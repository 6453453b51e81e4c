/*
 * Turns a library name and version into container components that contribute to the set of
 * LibraryVersion values collected by UserAgentPublisherFactory. A fixed version is added as a
 * ready value. A Context-derived version is computed later by LibraryVersionFactory, which calls
 * fromContainer when the container builds the component.
 */
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Creates components which publish the name and version of a library.
 */
public class LibraryVersionComponent {

  /** Creates a component which holds the given library name and version. */
  public static Component<?> create(String name, String version) {
    // The value is built now and added to the set unchanged.
    return Component.intoSet(LibraryVersion.create(name, version), LibraryVersion.class);
  }

  /**
   * Creates a library version component whose version is extracted from the {@link Context}.
   *
   * @param name The name which identifies the library.
   * @param extractor Extracts the version from the {@link Context}.
   * @return A library version component.
   */
  public static Component<?> fromContext(String name, VersionExtractor<Context> extractor) {
    // Declaring Context as required means the container must supply one before this component can
    // be built.
    return Component.intoSetBuilder(LibraryVersion.class)
      .add(Dependency.required(Context.class))
      .factory(LibraryVersionFactory.of(name, extractor))
      .build();
  }

  /** Builds the library version from the container's {@link Context}. */
  static LibraryVersion fromContainer(String name, VersionExtractor extractor, ComponentContainer container) {
    // Runs the extractor on the Context the container provides; the extractor's result becomes the
    // version as is.
    return LibraryVersion.create(name, extractor.extract(container.get(Context.class)));
  }

  /**
   * A string value provider which extracts a value from an input of type {@code T}.
   */
  public interface VersionExtractor<T> {
    String extract(T t);
  }
}
