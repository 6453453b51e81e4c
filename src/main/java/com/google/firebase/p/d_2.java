package com.google.firebase.p;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the library versions registered for the whole process, outside any component container.
 * A library registers itself by adding its version to {@link #b()}.
 */
public class d_2 {

  private static final d_2 a = new d_2();

  private final Set<f_2> b_3 = new CopyOnWriteArraySet<>();

  private d_2() {}

  public static d_2 a() {
    return a;
  }

  /** The globally registered versions, in the order they were registered. */
  public Set<f_2> b() {
    return b_3;
  }
}
