package io.sentry;

public final class BuildConfig {
  private BuildConfig() {}

  public static final String VERSION_NAME = "7.16.0";
  public static final String SENTRY_JAVA_SDK_NAME = "sentry.java";
}
