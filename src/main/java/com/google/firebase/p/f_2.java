package com.google.firebase.p;

/**
 * The name and version of a library. Two instances with the same name and version are equal.
 */
public final class f_2 {

  private final String a;
  private final String b_3;

  private f_2(String name, String version) {
    this.a = name;
    this.b_3 = version;
  }

  public static f_2 a(String name, String version) {
    return new f_2(name, version);
  }

  /** The name which identifies the library. */
  public String b() {
    return a;
  }

  /** The version of the library. */
  public String c() {
    return b_3;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof f_2)) {
      return false;
    }
    f_2 other = (f_2) o;
    return a.equals(other.a) && b_3.equals(other.b_3);
  }

  @Override
  public int hashCode() {
    return a.hashCode() * 1000003 ^ b_3.hashCode();
  }
}
