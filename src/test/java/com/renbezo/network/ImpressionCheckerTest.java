/*
 * Exercises ad impression tracking end to end. Each test sends AdManager callbacks into a
 * StandIn.Events recorder and puts a View on an Activity's screen. It hands that view and an ad to
 * ViewTracker.track, then waits with StandIn.await for the recorded callback strings, the tracker
 * requests counted by the standIn rule, or the view leaving ViewTracker.trackedViews. The last
 * test calls ImpressionChecker.isVisibleEnough directly on views sized and placed by hand.
 */
package com.renbezo.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.renbezo.AdManager;
import com.renbezo.StandIn;
import com.renbezo.ad.AdLoader;
import com.renbezo.ad.NativeAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImpressionCheckerTest {

  @Rule
  public final StandIn standIn = new StandIn();
  private final StandIn.Events events = new StandIn.Events();
  private Activity activity;

  @Before
  public void start() {
    // JUnit makes a new test instance per test, so events starts empty and holds only this test's
    // callbacks.
    AdManager.getInstance().setCustomListener(events);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private View onScreen() {
    View view = new View(activity);
    activity.setContentView(view);
    // Idling the main looper runs the pending layout, so the view has a size before tracking; the
    // last test shows a view that was never laid out counts as not visible.
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  /**
   * Builds the ad straight from JSON, with one impression tracker at standIn.base plus the given
   * path, so standIn.requests can count its hits.
   */
  private NativeAd ad(String tracker) throws Exception {
    return new NativeAd(new JSONObject("{\"headline\":\"H\",\"destinationUrl\":\"file:///d\","
        + "\"image\":{\"url\":\"file:///none.png\",\"width\":1,\"height\":1},"
        + "\"trackers\":[{\"type\":\"impression\",\"url\":\"" + standIn.base + tracker + "\"}]}"));
  }

  @Test
  public void aCustomAdSeenForOneSecondRegistersItsImpression() throws Exception {
    AdLoader.getInstance().load(activity, "custom");
    StandIn.await(() -> events.ad != null);
    NativeAd ad = events.ad.getNativeAd();
    // Reading headline and image marks both required fields used; the next test shows that
    // skipping the headline gets the ad dropped.
    ad.getHeadline();
    ad.getImage();

    ViewTracker.track(onScreen(), ad, AdType.CUSTOM);
    StandIn.stayOnScreen();
    StandIn.await(() -> events.list.contains("onAdImpression Registered Ad impression successfully"));
    // /track/boots comes from the "custom" placement loaded above, and exactly one hit is
    // expected.
    StandIn.await(() -> standIn.requests("GET /track/boots").size() == 1);
  }

  @Test
  public void aCustomAdWhoseHeadlineWasNeverReadIsDropped() throws Exception {
    NativeAd ad = ad("/track/unread");
    ad.getImage();
    View view = onScreen();
    ViewTracker.track(view, ad, AdType.CUSTOM);
    StandIn.stayOnScreen();
    // Leaving trackedViews marks tracking as finished, so the asserts below check a final state
    // rather than racing the tracker.
    StandIn.await(() -> !ViewTracker.trackedViews.containsKey(view));

    assertTrue(events.list.contains("onAdImpression Could not track impression because you haven't used required fields: Image/Icon, Headline."));
    // The "GET /track/" prefix matches every tracker path, so an empty list shows /track/unread
    // was never requested.
    assertTrue(standIn.requests("GET /track/").isEmpty());
  }

  @Test
  public void aTrackerThatIsNotRegisteredIsAskedAtMostThreeTimes() throws Exception {
    AdResponse ad = ad("/missing-tracker");
    View view = onScreen();
    // Tracked as INSTREAM without reading headline or image, yet three requests are expected, so
    // this type is not dropped for unread fields.
    ViewTracker.track(view, ad, AdType.INSTREAM);
    StandIn.stayOnScreen();
    StandIn.await(() -> !ViewTracker.trackedViews.containsKey(view));

    StandIn.await(() -> standIn.requests("GET /missing-tracker").size() == 3);
    // Passing events.list as the message prints every callback received if the assertion fails.
    assertFalse(events.list.toString(), events.list.stream().anyMatch(e -> e.startsWith("onAdImpression")));
  }

  @Test
  public void visibilityIsTheShareOfTheViewOnScreen() {
    FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
    View view = new View(RuntimeEnvironment.getApplication());
    parent.addView(view, new FrameLayout.LayoutParams(100, 200));
    // The parent was never measured or laid out, so the child still has zero size.
    assertFalse("not laid out", ImpressionChecker.isVisibleEnough(view, 50.0d));

    parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    // The parent is 100x100, but the child keeps its exact 100x200 params: 10000 of 20000 pixels
    // show, which is 50%. That passes a threshold of 50 and fails 90.
    parent.layout(0, 0, 100, 100);
    assertTrue("half on screen", ImpressionChecker.isVisibleEnough(view, 50.0d));
    assertFalse("half on screen", ImpressionChecker.isVisibleEnough(view, 90.0d));

    parent.layout(0, 0, 100, 200);
    // With the parent 200 tall, the whole child shows (100%).
    view.layout(0, 0, 100, 200);
    assertTrue(ImpressionChecker.isVisibleEnough(view, 90.0d));
    // Placed at y 300..500, the child lies below the parent's bottom at 200, so none of it shows.
    view.layout(0, 300, 100, 500);
    assertFalse("off screen", ImpressionChecker.isVisibleEnough(view, 50.0d));
    view.setVisibility(View.INVISIBLE);
    assertFalse(ImpressionChecker.isVisibleEnough(view, 50.0d));
  }
}
