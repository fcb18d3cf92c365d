/*
 * Holds SDK-wide state and routes ad events to the app's listeners. init stores the app key,
 * device info and application context, and marks the SDK ready; canRequestAds then checks that
 * flag and the device's API level. Listeners live on one shared instance, and whichever setter ran
 * last picks the ad type that dispatchEvent routes to, so only that type's listener hears events.
 * Each per-type dispatcher maps an AdEvent to a listener method and drops events that the type has
 * no method for.
 */
package com.renbezo;

import android.content.Context;

import com.renbezo.ad.AdWrapper;
import com.renbezo.network.AdConfig;
import com.renbezo.network.AdEvent;
import com.renbezo.network.AdType;
import com.renbezo.network.DeviceInfo;
import com.renbezo.network.ViewTracker;
import com.a.a.interstitial.InterstitialManager;

public class AdManager {

  private static DeviceInfo deviceInfo;
  /**
   * Set only by init and never cleared, so canRequestAds fails until init has run.
   */
  private static boolean initialized = false;
  private static boolean sandbox = false;
  private static final int sdkInt = android.os.Build.VERSION.SDK_INT;
  /**
   * Created when the class loads; the constructor calls InterstitialManager.getInstance, so
   * loading this class also fetches that instance.
   */
  private static AdManager instance = new AdManager();
  private static String appKey;
  private static Context context;

  private InterstitialAdListener interstitialListener;
  private InstreamAdListener instreamListener;
  private CustomAdListener customListener;

  private AdType adType;
  private InterstitialManager controller;

  public AdManager() {
    controller = InterstitialManager.getInstance();
  }

  public static AdManager getInstance() {
    return instance;
  }

  public static void init(Context context, String key) {
    AdManager.appKey = key;
    // Device info and context keep the application context, not the context passed in.
    deviceInfo = new DeviceInfo(context.getApplicationContext());
    initialized = true;
    AdManager.context = context.getApplicationContext();
    ViewTracker.start();
  }

  public static boolean isSandbox() {
    return sandbox;
  }

  /**
   * Failures are reported as adDidFailToLoad through dispatchEvent, so if no listener has been set
   * yet the caller sees only the false result. Example: on API level 9, below GINGERBREAD_MR1
   * (10), the second branch fails.
   */
  public static boolean canRequestAds() {
    if (!initialized) {
      AdManager.dispatchEvent(AdEvent.adDidFailToLoad, null, new Exception("Please Initialize the SDK before making a request."), null);
      return false;
    } else if (sdkInt < AdConfig.getMinSdkVersion()) {
      AdManager.dispatchEvent(AdEvent.adDidFailToLoad, null, new Exception("Android SDK version not supported"), null);
      return false;
    } else {
      return true;
    }
  }

  /**
   * Only the listener for the current ad type receives the event. Listeners of other types get
   * nothing, and before any listener is set nobody does.
   */
  public static void dispatchEvent(AdEvent event, String message, Exception e, AdWrapper wrapper) {
    if (AdManager.getInstance().adType == null) return;
    switch (AdManager.getInstance().adType) {
      case INTERSTITIAL:
        dispatchInterstitialEvent(event, message, e);
        break;
      case INSTREAM:
        dispatchInstreamEvent(event, message, e);
        break;
      case CUSTOM:
        dispatchCustomEvent(event, message, e, wrapper);
        break;
    }
  }

  /**
   * adDidNotLoad is forwarded only with a non-null message and adDidFailToLoad only with a
   * non-null exception; appear, disappear, impression and click events are dropped.
   */
  private static void dispatchInstreamEvent(AdEvent event, String message, Exception e) {
    InstreamAdListener listener = AdManager.getInstance().getInstreamListener();
    if (listener != null) {
      switch (event) {
        case userWillLeaveApp:
          listener.onUserLeaveApp();
          break;
        case adDidLoad:
          listener.onAdLoaded();
          break;
        case adDidNotLoad:
          if (message != null)
            listener.onAdNotLoaded(message);
          break;
        case adDidFailToLoad:
          if (e != null)
            listener.onAdFailed(e);
          break;
        default:
          break;
      }
    }
  }

  /**
   * onAdLoaded gets the wrapper passed to dispatchEvent as is; impression and click are forwarded
   * only with a non-null message, like not-loaded.
   */
  private static void dispatchCustomEvent(AdEvent event, String message, Exception e, AdWrapper wrapper) {
    CustomAdListener listener = AdManager.getInstance().getCustomListener();
    if (listener != null) {
      switch (event) {
        case userWillLeaveApp:
          listener.onUserLeaveApp();
          break;
        case adDidLoad:
          listener.onAdLoaded(wrapper);
          break;
        case adDidNotLoad:
          if (message != null)
            listener.onAdNotLoaded(message);
          break;
        case adDidFailToLoad:
          if (e != null)
            listener.onAdFailed(e);
          break;
        case onAdImpression:
          if (message != null)
            listener.onAdImpression(message);
          break;
        case onAdClick:
          if (message != null)
            listener.onAdClick(message);
          break;
        default:
          break;
      }
    }
  }

  /**
   * adDidLoad, onAdImpression and onAdClick fall to default and are dropped for interstitials;
   * not-loaded and failed need a non-null message or exception.
   */
  private static void dispatchInterstitialEvent(AdEvent event, String message, Exception e) {
    InterstitialAdListener listener = AdManager.getInstance().getInterstitialListener();
    if (listener != null) {
      switch (event) {
        case userWillLeaveApp:
          listener.onUserLeaveApp();
          break;
        case adDidNotLoad:
          if (message != null)
            listener.onAdNotLoaded(message);
          break;
        case adDidFailToLoad:
          if (e != null)
            listener.onAdFailed(e);
          break;
        case adDidDisappear:
          listener.onAdDidDisappear();
          break;
        case adWillDisappear:
          listener.onAdWillDisappear();
          break;
        case adDidAppear:
          listener.onAdDidAppear();
          break;
        case adWillAppear:
          listener.onAdWillAppear();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Sent as the Authorization header by AdRequestTask; null before init.
   */
  public static String getAppKey() {
    return appKey;
  }

  /**
   * Null until init has run; AdRequest reads it in its constructor.
   */
  public static DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }


  public CustomAdListener getCustomListener() {
    return customListener;
  }

  /**
   * Setting a listener does not clear the others; they stay stored but receive nothing while
   * another type is routed.
   */
  public void setCustomListener(CustomAdListener customListener) {
    this.customListener = customListener;
    this.adType = AdType.CUSTOM;
  }

  public InstreamAdListener getInstreamListener() {
    return instreamListener;
  }

  /**
   * Also switches event routing to INSTREAM.
   */
  public void setInstreamListener(InstreamAdListener instreamListener) {
    this.instreamListener = instreamListener;
    this.adType = AdType.INSTREAM;
  }

  public InterstitialAdListener getInterstitialListener() {
    return interstitialListener;
  }

  /**
   * Also switches event routing to INTERSTITIAL.
   */
  public void setInterstitialListener(InterstitialAdListener interstitialListener) {
    this.interstitialListener = interstitialListener;
    this.adType = AdType.INTERSTITIAL;
  }
}
