/*
 * Shows the three ad formats from one activity. Each show method first registers the activity with
 * the AdManager singleton as the listener for that format, then starts a load. Every result comes
 * back through the listener methods, which all go through event(). The interstitial goes through
 * InterstitialManager. The story list hands a 30-row ArrayAdapter to NativeAdLoader and binds the
 * ListView to the AdAdapter singleton. The custom ad arrives in onAdLoaded(AdWrapper), where the
 * activity builds its own views from the NativeAd. onCreate has to run before any show method,
 * because it is what calls AdManager.init.
 */
package com.renbezo.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.interstitial.InterstitialManager;
import com.a.a.nativead.AdAdapter;
import com.a.a.nativead.NativeAdLoader;
import com.renbezo.AdManager;
import com.renbezo.CustomAdListener;
import com.renbezo.InstreamAdListener;
import com.renbezo.InterstitialAdListener;
import com.renbezo.ad.AdLoader;
import com.renbezo.ad.AdWrapper;
import com.renbezo.ad.NativeAd;
import com.renbezo.network.AdType;
import com.renbezo.network.ViewTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * An app that uses the library as any app would: an interstitial, ads in its list of stories and a
 * custom ad in a view of its own. It prints each listener event.
 */
public class ExampleActivity extends Activity implements InterstitialAdListener, InstreamAdListener, CustomAdListener {

  /**
   * Every callback appends here in arrival order, and ExampleRun polls it, for example for an
   * entry starting with onAdImpression, to decide when to go on.
   */
  final List<String> events = new ArrayList<>();
  /**
   * Set only by showStories, so it stays null until the story scene runs.
   */
  ListView stories;
  /**
   * customAd and customCta are set only in onAdLoaded(AdWrapper), so both stay null until a custom
   * ad loads; ExampleRun waits for customAd to become non-null.
   */
  NativeAd customAd;
  Button customCta;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AdManager.init(this, "example-app-key");
  }

  void showInterstitial() {
    // The listener is replaced before the show starts, so every event of this show reaches this
    // activity.
    AdManager.getInstance().setInterstitialListener(this);
    InterstitialManager.getInstance().show(this, "interstitial");
  }

  void showStories() {
    AdManager.getInstance().setInstreamListener(this);
    List<String> rows = new ArrayList<>();
    for (int i = 1; i <= 30; i++) {
      rows.add("Story " + i);
    }
    // The loader gets the plain content adapter before the ListView is bound to AdAdapter, which
    // works out its rows from the loader's content and ads.
    NativeAdLoader.getInstance().load(this, new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows), "instream");
    stories = new ListView(this);
    stories.setAdapter(AdAdapter.getInstance());
    setContentView(stories);
  }

  void showCustomAd() {
    AdManager.getInstance().setCustomListener(this);
    AdLoader.getInstance().load(this, "custom");
  }

  @Override
  public void onAdLoaded(AdWrapper ad) {
    event("onAdLoaded");
    customAd = ad.getNativeAd();
    LinearLayout view = new LinearLayout(this);
    view.setOrientation(LinearLayout.VERTICAL);
    TextView headline = new TextView(this);
    headline.setText(customAd.getHeadline());
    ImageView image = new ImageView(this);
    image.setImageBitmap(customAd.getImage());
    customCta = new Button(this);
    customCta.setText(customAd.getCtaText());
    // The tap goes through the NativeAd rather than opening a link here; in AdLoaderTest that
    // gives onAdClick, then onUserLeaveApp, and starts an ACTION_VIEW intent.
    customCta.setOnClickListener(v -> customAd.click());
    view.addView(headline);
    view.addView(image);
    view.addView(customCta);
    setContentView(view);
    // Tracking is registered after the view is set as content; ExampleRun waits for an
    // onAdImpression event before it taps the button.
    ViewTracker.track(view, customAd, AdType.CUSTOM);
  }

  /**
   * Records the event name with any message appended, and prints it as "event: ..." so the run's
   * output shows each callback.
   */
  private void event(String event) {
    events.add(event);
    System.out.println("event: " + event);
  }

  public void onAdWillAppear() { event("onAdWillAppear"); }
  public void onAdDidAppear() { event("onAdDidAppear"); }
  public void onAdWillDisappear() { event("onAdWillDisappear"); }
  public void onAdDidDisappear() { event("onAdDidDisappear"); }
  public void onUserLeaveApp() { event("onUserLeaveApp"); }
  public void onAdLoaded() { event("onAdLoaded"); }
  /**
   * Only the exception's message is kept, for example the init refusal that AdManagerTest shows
   * when a load comes before AdManager.init.
   */
  public void onAdFailed(Exception e) { event("onAdFailed " + e.getMessage()); }
  public void onAdNotLoaded(String message) { event("onAdNotLoaded " + message); }
  public void onAdImpression(String message) { event("onAdImpression " + message); }
  public void onAdClick(String message) { event("onAdClick " + message); }
}
