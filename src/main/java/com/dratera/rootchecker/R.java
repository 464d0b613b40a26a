package com.dratera.rootchecker;

/* AUTO-GENERATED FILE.  DO NOT MODIFY. */

public final class R {
  private R() {}
}
