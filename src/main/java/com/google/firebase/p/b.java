package com.google.firebase.p;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Factory that creates the user-agent publisher {@link c_2}.
 */
final class b implements ComponentFactory {

  private static final b a = new b();

  private b() {}

  public static ComponentFactory b() {
    return a;
  }

  @Override
  public Object create(ComponentContainer container) {
    return new c_2(container.setOf(f_2.class), d_2.a());
  }
}
