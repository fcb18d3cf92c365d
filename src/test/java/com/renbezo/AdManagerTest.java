/*
 * Checks that AdManager refuses requests until it is started. No StandIn rule is applied here, so
 * nothing has called AdManager.init when the test begins. A load then fails through the
 * interstitial listener with the init message, and after StandIn.init requests are allowed and no
 * further event arrives.
 */
package com.renbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.a.a.interstitial.InterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

  @Test
  public void aRequestBeforeInitIsRefusedThroughTheListenerAndInitLetsItThrough() {
    // Before init, canRequestAds returns false without throwing, even when no listener is set.
    assertFalse("refused with no listener set", AdManager.canRequestAds());
    StandIn.Events events = new StandIn.Events();
    AdManager.getInstance().setInterstitialListener(events);

    InterstitialManager.getInstance().load("interstitial");
    assertEquals(List.of("onAdFailed Please Initialize the SDK before making a request."), events.list);

    // StandIn.init sets the ANDROID_ID before calling AdManager.init.
    StandIn.init("key");
    assertTrue(AdManager.canRequestAds());
    // Starting the library raises no event of its own; the list still holds only the refusal.
    assertEquals(1, events.list.size());
  }
}
