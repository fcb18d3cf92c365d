/*
 * Tests InterstitialManager against the AdServer process that the StandIn rule starts. Each test
 * gets a fresh plain Activity and a StandIn.Events listener registered with AdManager. A test
 * shows an ad, polls the main looper until an InterstitialWebView sits on top of the content, then
 * checks its HTML, the listener events and the requests the server logged. Tests that leave an ad
 * on screen close it through the delegate at the end, because the manager is one singleton shared
 * by every test.
 */
package com.a.a.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renbezo.AdManager;
import com.renbezo.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

  @Rule
  public final StandIn standIn = new StandIn();
  private final StandIn.Events events = new StandIn.Events();
  private Activity activity;
  /**
   * The same singleton serves all tests, so an ad left shown or loaded by one test would still be
   * there in the next.
   */
  private final InterstitialManager manager = InterstitialManager.getInstance();

  @Before
  public void start() {
    // A new Events object is registered for each test, so events.list holds only this test's
    // events.
    AdManager.getInstance().setInterstitialListener(events);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  private InterstitialWebView shown() {
    return StandIn.interstitialOn(activity);
  }

  @Test
  public void showAsksForAnAdShowsItsHtmlAndTheCloseLinkRemovesIt() throws Exception {
    manager.show(activity, "interstitial");
    // The web view is added only after the request task's result reaches the main looper, so the
    // check polls rather than asserting straight away.
    StandIn.await(() -> shown() != null);

    assertTrue(shadowOf(shown()).getLastLoadDataWithBaseURL().data.contains("<h1>Spring sale</h1>"));
    // The two appear events have fired by the time the web view is on top, and no other event is
    // recorded for a plain show.
    assertEquals(List.of("onAdWillAppear", "onAdDidAppear"), events.list);

    manager.getDelegate().onCloseRequested();
    assertNull(shown());
    assertEquals(List.of("onAdWillAppear", "onAdDidAppear", "onAdWillDisappear", "onAdDidDisappear"), events.list);

    manager.show(activity, "interstitial");
    StandIn.await(() -> shown() != null);
    // A show after a close sends a second POST, so a closed ad is not shown again; the wait lets
    // the reader thread collect the logged line.
    StandIn.await(() -> standIn.requests("POST /requests").size() == 2);
    manager.getDelegate().onCloseRequested();
  }

  @Test
  public void aLoadedAdIsShownWithoutASecondRequest() throws Exception {
    // load without an activity fetches ahead; finishTasks drains the executor and delivers the
    // result, so the show below puts the ad on screen at once, with no polling.
    manager.load("interstitial");
    StandIn.finishTasks();

    manager.show(activity, "interstitial");
    assertTrue(shown() != null);
    manager.show(activity, "interstitial");
    StandIn.await(() -> standIn.requests("POST /requests").size() == 1);
    // One POST covers the load and both shows, and it is marked as preloading; the second show,
    // made while an ad is already on top, adds no request.
    assertTrue(standIn.requests("POST /requests").get(0).contains("\"preloading\":true"));
    manager.getDelegate().onCloseRequested();
    // One close leaves nothing on top, which shows the second show did not place another web view.
    assertNull("a second show stacks no second ad", shown());
  }

  @Test
  public void anOrdinaryLinkLeavesTheAppForTheBrowser() throws Exception {
    manager.show(activity, "interstitial");
    StandIn.await(() -> shown() != null);
    InterstitialWebView webView = shown();

    String link = standIn.base + "/landing/sale";
    // A true return means the web view does not load the link itself; the manager handles it
    // instead.
    assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));

    // Index 2 is the first event after onAdWillAppear and onAdDidAppear.
    assertEquals("onUserLeaveApp", events.list.get(2));
    assertNull(shown());
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(link, intent.getDataString());
  }

  @Test
  public void noFillAFailedRequestAndABrokenAnswerAreReportedAndLeaveTheManagerReady() throws Exception {
    // A 200 answer without fill ends in onAdNotLoaded, carrying the server's message.
    manager.show(activity, "unfilled");
    StandIn.await(() -> events.list.size() == 1);
    assertEquals("onAdNotLoaded No ad available", events.list.get(0));

    // An unknown placement's answer ends in onAdFailed, carrying the message from the body.
    manager.show(activity, "no-such-placement");
    StandIn.await(() -> events.list.size() == 2);
    assertEquals("onAdFailed No placement of that name", events.list.get(1));

    // finishTasks is used instead of polling, so the exact count of 3 also shows that this failure
    // raised a single event.
    manager.show(activity, "no-ads");
    StandIn.finishTasks();
    assertEquals(3, events.list.size());
    assertTrue(events.list.get(2), events.list.get(2).startsWith("onAdFailed Index 0 out of range"));

    manager.show(activity, "interstitial");
    StandIn.await(() -> shown() != null);
    assertTrue(shadowOf(shown()).getLastLoadDataWithBaseURL().data.contains("<h1>Spring sale</h1>"));
    // Four POSTs: each of the three failed shows and this one sent its own request, so a failure
    // leaves the manager able to request again.
    StandIn.await(() -> standIn.requests("POST /requests").size() == 4);
    manager.getDelegate().onCloseRequested();
  }
}
