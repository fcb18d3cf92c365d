/*
 * Checks where NativeAdLoader places ad rows in a 30-row list. The test hands a parsed two-ad
 * answer straight to onResponse, then reads the positions, counts and content mapping the loader
 * reports.
 */
package com.a.a.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.renbezo.AdManager;
import com.renbezo.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdPositionTest {

  /**
   * The smallest ad JSON used here: a headline, a destination, a 1x1 image at a file URL and no
   * trackers.
   */
  private static final String AD = "{\"html\":\"\",\"json\":{\"headline\":\"H\",\"destinationUrl\":\"file:///d\","
      + "\"image\":{\"url\":\"file:///none.png\",\"width\":1,\"height\":1},\"trackers\":[]}}";

  @Test
  public void adsGoAtOneElevenTwentyOneAndKeepTheirRows() throws Exception {
    AdManager.getInstance().setInstreamListener(new StandIn.Events());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    NativeAdLoader loader = NativeAdLoader.getInstance();
    loader.load(activity, new ArrayAdapter<>(activity, 0, Collections.nCopies(30, "row")), "instream");
    loader.onResponse(StandIn.answer(200, "{\"message\":\"m\",\"code\":0,\"isFilled\":true,\"placement\":{},\"ads\":[" + AD + "," + AD + "]}"));

    // Before any row is prepared the count is the content alone, 30.
    assertEquals(30, loader.getTotalCount());
    assertFalse(loader.shouldShowAd(0));
    // The ad candidates are 1, 11 and 21: every tenth position starting at 1.
    assertTrue(loader.shouldShowAd(1));
    assertFalse(loader.shouldShowAd(2));
    assertTrue(loader.shouldShowAd(11));
    assertTrue(loader.shouldShowAd(21));

    assertTrue(loader.prepareAd(1));
    assertTrue(loader.prepareAd(11));
    // Positions 1 and 11 took the only two ads, so 21 gets none. Preparing 1 again returns true
    // because it keeps the ad it already holds.
    assertFalse("two ads, two rows", loader.prepareAd(21));
    assertTrue("row 1 keeps its ad", loader.prepareAd(1));

    // 32 is the 30 content rows plus the 2 ads that took positions.
    assertEquals(32, loader.getTotalCount());
    assertFalse("the last row is never an ad", loader.shouldShowAd(31));
    // toContentPosition subtracts the ads placed above. Position 2 has the ad at 1 above it, so it
    // maps to 1. Position 12 has ads at 1 and 11 above it, so it maps to 10. Position 31 maps to
    // 29.
    assertEquals(0, loader.toContentPosition(0));
    assertEquals(1, loader.toContentPosition(2));
    assertEquals(10, loader.toContentPosition(12));
    assertEquals(29, loader.toContentPosition(31));
  }
}
