/*
 * Tests AdLoader in two ways. A full load against the StandIn server ends in onAdLoaded(AdWrapper)
 * and a click. Direct onResponse calls with answers from StandIn.answer check each failure path.
 * All events reach the StandIn.Events object registered as the custom listener.
 */
package com.renbezo.ad;

import static org.junit.Assert.assertEquals;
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
public class AdLoaderTest {

  @Rule
  public final StandIn standIn = new StandIn();
  private final StandIn.Events events = new StandIn.Events();

  @Before
  public void start() {
    AdManager.getInstance().setCustomListener(events);
  }

  @Test
  public void theAppGetsTheAdOnceItsImageIsInAndAClickOpensTheDestination() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AdLoader.getInstance().load(activity, "custom");
    // The ad arrives with its image already decoded, with a width of 64, so the listener is not
    // called before the image has loaded.
    StandIn.await(() -> events.ad != null);

    NativeAd ad = events.ad.getNativeAd();
    assertEquals("Hiking boots for every trail", ad.getHeadline());
    assertEquals("Shop", ad.getCtaText());
    assertEquals(64, ad.getImage().getWidth());
    // The wait gives the reader thread time to collect the single image GET from the server's log.
    StandIn.await(() -> standIn.requests("GET /ad.png").size() == 1);

    ad.click();
    // A click reports onAdClick with the destination URL first, then onUserLeaveApp.
    assertEquals(List.of("onAdLoaded", "onAdClick Ad clicked: " + standIn.base + "/landing/boots", "onUserLeaveApp"), events.list);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(standIn.base + "/landing/boots", intent.getDataString());
  }

  @Test
  public void anAdWithoutARequiredKeyOrWithABadImageWidthFails() throws Exception {
    String image = "\"image\":{\"url\":\"file:///none.png\",\"width\":1,\"height\":1}";
    String rest = "\"headline\":\"H\",\"destinationUrl\":\"file:///d\",\"trackers\":[]";
    // The first ad has no image key at all. In the second, replace turns only the width into 1.5,
    // because the height's 1 is followed by a brace rather than a comma.
    for (String ad : new String[]{"{" + rest + "}", "{" + rest + "," + image.replace("1,", "1.5,") + "}"}) {
      AdLoader.getInstance().onResponse(StandIn.answer(200,
          "{\"message\":\"m\",\"code\":0,\"isFilled\":true,\"placement\":{},\"ads\":[{\"html\":\"\",\"json\":" + ad + "}]}"));
    }
    assertEquals(2, events.list.size());
    assertTrue(events.list.get(0), events.list.get(0).startsWith("onAdFailed JSONObject is not valid"));
    assertTrue(events.list.get(1), events.list.get(1).startsWith("onAdFailed JSONObject key"));

    // A 200 answer without fill gives onAdNotLoaded, while a 500 gives onAdFailed, and each keeps
    // the message from its body.
    AdLoader.getInstance().onResponse(StandIn.answer(200, "{\"message\":\"No ad available\",\"code\":0,\"isFilled\":false}"));
    AdLoader.getInstance().onResponse(StandIn.answer(500, "{\"message\":\"Server error\",\"code\":500}"));
    assertEquals(List.of("onAdNotLoaded No ad available", "onAdFailed Server error"), events.list.subList(2, 4));
  }
}
