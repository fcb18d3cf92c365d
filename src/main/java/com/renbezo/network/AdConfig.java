package com.renbezo.network;

/**
 * Fixed request settings; both getters return constants.
 */
public class AdConfig {

  public static String getEndpointUrl() {
    return "https://ads.adnetwork.example/requests";
  }

  public static int getTimeout() {
    return 10;
  }
}
