package com.renbezo.network;

import static org.junit.Assert.assertEquals;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ImpressionCheckerTest {

  private StandIn standIn;
  private final StandIn.Events events = new StandIn.Events();
  private Activity activity;

  @Before
  public void start() throws Exception {
    standIn = new StandIn();
    StandIn.init("key");
    AdManager.getInstance().setCustomListener(events);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void stop() {
    standIn.close();
  }

  private View onScreen() {
    View view = new View(activity);
    activity.setContentView(view);
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  /** Lets the checker see the view, then moves the clock past the one second it must stay visible. */
  private void stayVisible() throws InterruptedException {
    Thread.sleep(600);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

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
    ad.getHeadline();
    ad.getImage();

    ViewTracker.track(onScreen(), ad, AdType.CUSTOM);
    stayVisible();
    StandIn.await(() -> events.list.contains("onAdImpression Registered Ad impression successfully"));
    assertEquals(1, standIn.requests("GET /track/boots").size());
  }

  @Test
  public void aCustomAdWhoseHeadlineWasNeverReadIsDropped() throws Exception {
    NativeAd ad = ad("/track/unread");
    ad.getImage();
    View view = onScreen();
    ViewTracker.track(view, ad, AdType.CUSTOM);
    stayVisible();
    StandIn.await(() -> !ViewTracker.trackedViews.containsKey(view));

    assertTrue(events.list.contains("onAdImpression Could not track impression because you haven't used required fields: Image/Icon, Headline."));
    assertTrue(standIn.requests("GET /track/").isEmpty());
  }

  @Test
  public void aTrackerThatIsNotRegisteredIsAskedAtMostThreeTimes() throws Exception {
    AdResponse ad = ad("/missing-tracker");
    View view = onScreen();
    ViewTracker.track(view, ad, AdType.INSTREAM);
    stayVisible();
    StandIn.await(() -> !ViewTracker.trackedViews.containsKey(view));

    assertEquals(3, standIn.requests("GET /missing-tracker").size());
    assertFalse(events.list.toString(), events.list.stream().anyMatch(e -> e.startsWith("onAdImpression")));
  }

  @Test
  public void visibilityIsTheShareOfTheViewOnScreen() {
    FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
    View view = new View(RuntimeEnvironment.getApplication());
    parent.addView(view, new FrameLayout.LayoutParams(100, 200));
    assertFalse("not laid out", ImpressionChecker.isVisibleEnough(view, 50.0d));

    parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    parent.layout(0, 0, 100, 100);
    assertTrue("half on screen", ImpressionChecker.isVisibleEnough(view, 50.0d));
    assertFalse("half on screen", ImpressionChecker.isVisibleEnough(view, 90.0d));

    parent.layout(0, 0, 100, 200);
    view.layout(0, 0, 100, 200);
    assertTrue(ImpressionChecker.isVisibleEnough(view, 90.0d));
    view.setVisibility(View.INVISIBLE);
    assertFalse(ImpressionChecker.isVisibleEnough(view, 50.0d));
  }
}
