package com.evveto.forextrader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
