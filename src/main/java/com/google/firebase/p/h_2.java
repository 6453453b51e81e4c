package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Creates components which publish the name and version of a library.
 */
public class h_2 {

  /** Creates a component which holds the given library name and version. */
  public static Component<?> a(String name, String version) {
    return Component.intoSet(f_2.a(name, version), f_2.class);
  }

  /**
   * Creates a library version component whose version is extracted from the {@link Context}.
   *
   * @param name The name which identifies the library.
   * @param extractor Extracts the version from the {@link Context}.
   * @return A library version component.
   */
  public static Component<?> b(String name, a<Context> extractor) {
    return Component.intoSetBuilder(f_2.class)
      .add(Dependency.required(Context.class))
      .factory(g_2.b(name, extractor))
      .build();
  }

  /** Builds the library version from the container's {@link Context}. */
  static f_2 access$1000(String name, a extractor, ComponentContainer container) {
    return f_2.a(name, extractor.a((Context) container.get(Context.class)));
  }

  /**
   * A string value provider which extracts a value from an input of type {@code T}.
   */
  public interface a<T> {
    String a(T t);
  }
}
