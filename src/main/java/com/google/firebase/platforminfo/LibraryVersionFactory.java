/*
 * Component factory behind LibraryVersionComponent.fromContext. It keeps the name and extractor,
 * and each time the container asks, it builds a LibraryVersion from the container's Context via
 * LibraryVersionComponent.fromContainer.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory that builds a library version from the container's Context through the given extractor.
 */
final class LibraryVersionFactory implements ComponentFactory {

  private final String name;
  private final LibraryVersionComponent.VersionExtractor extractor;

  private LibraryVersionFactory(String name, LibraryVersionComponent.VersionExtractor extractor) {
    this.name = name;
    this.extractor = extractor;
  }

  public static ComponentFactory of(String name, LibraryVersionComponent.VersionExtractor extractor) {
    return new LibraryVersionFactory(name, extractor);
  }

  @Override
  public Object create(ComponentContainer container) {
    // Extraction happens here, at build time, not when the component was declared.
    return LibraryVersionComponent.fromContainer(name, extractor, container);
  }
}
