package com.google.firebase.p;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory that builds a library version from the container's Context through the given extractor.
 */
final class g_2 implements ComponentFactory {

  private final String a;
  private final h_2.a b_3;

  private g_2(String name, h_2.a extractor) {
    this.a = name;
    this.b_3 = extractor;
  }

  public static ComponentFactory b(String name, h_2.a extractor) {
    return new g_2(name, extractor);
  }

  @Override
  public Object create(ComponentContainer container) {
    return h_2.access$1000(a, b_3, container);
  }
}
