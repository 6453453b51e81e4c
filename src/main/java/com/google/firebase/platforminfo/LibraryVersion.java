/*
 * Immutable name-and-version pair with value equality, so a set of them keeps one entry when two
 * sources contribute the same library.
 */
package com.google.firebase.platforminfo;

/**
 * The name and version of a library. Two instances with the same name and version are equal.
 */
public final class LibraryVersion {

  private final String libraryName;
  private final String version;

  /**
   * Neither value is checked, yet equals and hashCode dereference both, so name and version must
   * be non-null.
   */
  private LibraryVersion(String name, String version) {
    this.libraryName = name;
    this.version = version;
  }

  public static LibraryVersion create(String name, String version) {
    return new LibraryVersion(name, version);
  }

  /** The name which identifies the library. */
  public String getLibraryName() {
    return libraryName;
  }

  /** The version of the library. */
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof LibraryVersion)) {
      return false;
    }
    LibraryVersion other = (LibraryVersion) o;
    return libraryName.equals(other.libraryName) && version.equals(other.version);
  }

  @Override
  public int hashCode() {
    // Mixes both fields' hashes so that instances equal under equals always hash alike.
    return libraryName.hashCode() * 1000003 ^ version.hashCode();
  }
}
