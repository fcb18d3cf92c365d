/*
 * Drives ExampleActivity through three scenes in one Robolectric test: an interstitial that is
 * closed and then tapped, a story list whose ad button is tapped, and a custom ad tapped after its
 * impression. Each scene calls a show method on the activity, then uses StandIn.await, which idles
 * the main looper, until the screen holds what it needs. printStarted reports the intent each tap
 * started. No StandIn rule is applied here, so nothing in this class starts a server or sets the
 * endpoint property.
 */
package com.renbezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.a.a.interstitial.InterstitialManager;
import com.a.a.interstitial.InterstitialWebView;
import com.renbezo.R;
import com.renbezo.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the host and the user for ExampleActivity under Robolectric, against the stand-in that the
 * README starts: builds the activity, runs its looper and clock, taps the ads and prints what the
 * screen shows. Not a unit test; the README's command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

  private ExampleActivity app;

  @Test
  public void run() throws Exception {
    // The ANDROID_ID is set before buildActivity because the activity's onCreate calls
    // AdManager.init itself, rather than going through StandIn.init.
    StandIn.giveDeviceAnId();
    app = Robolectric.buildActivity(ExampleActivity.class).setup().get();

    System.out.println("== interstitial");
    app.showInterstitial();
    StandIn.await(() -> interstitial() != null);
    // The HTML of the last loadDataWithBaseURL call on the shown web view is kept; the link search
    // below reuses it.
    String html = shadowOf(interstitial()).getLastLoadDataWithBaseURL().data;
    System.out.println("screen: " + html);
    System.out.println("user closes the ad");
    // Closing through the delegate removes the web view, as InterstitialManagerTest shows, so the
    // next show can put a new one on top.
    InterstitialManager.getInstance().getDelegate().onCloseRequested();
    app.showInterstitial();
    StandIn.await(() -> interstitial() != null);
    // The link comes from the first ad's HTML and is replayed on the second show of the same
    // placement. At least one double-quoted href must be present, or group(1) throws
    // IllegalStateException.
    Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
    link.find();
    System.out.println("user taps " + link.group(1));
    // Calling shouldOverrideUrlLoading directly plays the user's tap; for an ordinary link
    // InterstitialManagerTest shows the ad is removed and an ACTION_VIEW intent started.
    shadowOf(interstitial()).getWebViewClient().shouldOverrideUrlLoading(interstitial(), link.group(1));
    printStarted();

    System.out.println("== stories with ads");
    app.showStories();
    // Waits until list position 1 is an ad row, since AdPositionTest puts the first ad there and
    // only ad rows contain the title id.
    StandIn.await(() -> app.stories.getChildCount() > 1 && app.stories.getChildAt(1).findViewById(R.id.renbezo_ad_title) != null);
    for (int i = 0; i < app.stories.getChildCount(); i++) {
      View row = app.stories.getChildAt(i);
      TextView title = row.findViewById(R.id.renbezo_ad_title);
      // A row without the ad title id is a content row from simple_list_item_1, whose root is
      // itself the TextView; an ad row prints its title and its button text.
      System.out.println("screen: row " + i + ": " + (title == null ? ((TextView) row).getText()
          : "[ad] " + title.getText() + " [" + ((TextView) row.findViewById(R.id.renbezo_ad_cta)).getText() + "]"));
    }
    StandIn.stayOnScreen();
    // The checker's next look sends the row's impression; its answer arrives while instream events still route here.
    Thread.sleep(1000);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("user taps the ad's button");
    // Row 1 is the ad row found by the wait above; this indexing counts visible children from the
    // top of the list.
    app.stories.getChildAt(1).findViewById(R.id.renbezo_ad_cta).performClick();
    printStarted();

    System.out.println("== custom ad");
    app.showCustomAd();
    StandIn.await(() -> app.customAd != null);
    System.out.println("screen: " + app.customAd.getHeadline() + ", image " + app.customAd.getImage().getWidth() + "x"
        + app.customAd.getImage().getHeight() + ", button " + app.customAd.getCtaText());
    StandIn.stayOnScreen();
    // The tap waits for the impression event, so the click is reported after the impression.
    StandIn.await(() -> app.events.stream().anyMatch(e -> e.startsWith("onAdImpression")));
    System.out.println("user taps the ad's button");
    app.customCta.performClick();
    printStarted();
  }

  private InterstitialWebView interstitial() {
    return StandIn.interstitialOn(app);
  }

  /**
   * getNextStartedActivity returns the oldest started intent not yet read, or null when nothing
   * was started, in which case getAction() throws.
   */
  private void printStarted() {
    Intent intent = shadowOf(app).getNextStartedActivity();
    System.out.println("started: " + intent.getAction() + " " + intent.getDataString());
  }
}
