package com.renbezo.network;

import android.os.Build;

/**
 * Request settings. The endpoint can be pointed elsewhere with the system property
 * renbezo.endpoint; the lowest Android SDK version that may request ads is a constant.
 */
public class AdConfig {

  public static String getEndpointUrl() {
    return System.getProperty("renbezo.endpoint", "https://ads.adnetwork.example/requests");
  }

  public static int getMinSdkVersion() {
    return Build.VERSION_CODES.GINGERBREAD_MR1;
  }
}
