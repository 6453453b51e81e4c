package com.google.firebase.p;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Builds a user-agent string from the name and version of each library, separated by spaces.
 */
public class c_2 implements i_2 {

  private final String a;
  private final d_2 b_3;

  c_2(Set<f_2> libraries, d_2 provider) {
    this.a = d(libraries);
    this.b_3 = provider;
  }

  public static Component<i_2> b() {
    return Component.builder(i_2.class).add(Dependency.setOf(f_2.class)).factory(b.b()).build();
  }

  private static String d(Set<f_2> libraries) {
    StringBuilder agentBuilder = new StringBuilder();
    for (Iterator<f_2> it = libraries.iterator(); it.hasNext(); ) {
      f_2 library = it.next();
      agentBuilder.append(library.b()).append('/').append(library.c());
      if (it.hasNext()) {
        agentBuilder.append(' ');
      }
    }
    return agentBuilder.toString();
  }

  @Override
  public String a() {
    if (b_3.b().isEmpty()) {
      return a;
    }
    return a + " " + d(b_3.b());
  }
}
