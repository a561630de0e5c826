package com.example.streamingapp;

// Fields from build type: release
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.example.streamingapp";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 177;

  public static final String VERSION_NAME = "1.176";

  // A setting: tests and local runs point these at 127.0.0.1 with -Dstreamingapp.apiBaseUrl=... and
  // -Dstreamingapp.mediaGatewayBaseUrl=...; the given values stay the defaults.
  public static final String API_BASE_URL = System.getProperty("streamingapp.apiBaseUrl", "https://app-backend.example/api/");

  public static final String MEDIA_GATEWAY_BASE_URL = System.getProperty("streamingapp.mediaGatewayBaseUrl", "https://app-backend.example/");

  // The same kind of setting for the release service the update check asks
  // (-Dstreamingapp.updateApiBaseUrl=...).
  public static final String UPDATE_API_BASE_URL = System.getProperty("streamingapp.updateApiBaseUrl", "https://admin-video.streaming.example/api/");

  // And for the origin update packages download from (-Dstreamingapp.updateOrigin=...), the default
  // of UpdateOriginConfiguration.
  public static final String UPDATE_ORIGIN = System.getProperty("streamingapp.updateOrigin", "https://admin-video.streaming.example");

  public static final String UPDATE_MOCK_SCENARIO = "UP_TO_DATE";

  public static final boolean MOVIEBOX_REMOTE_MODE = true;
}
