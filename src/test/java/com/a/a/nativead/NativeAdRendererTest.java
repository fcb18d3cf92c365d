/*
 * Tests NativeAdRenderer.render directly on NativeAd objects built from JSON, with no network
 * involved. ad() builds the ad's JSON from the given asset fields, plus a placement with five
 * colour keys fed by four arguments. The tests check which colour strings take effect, which
 * bitmap shows as images arrive through onImageLoaded, and how a clicked ad collapses. setUp gives
 * the renderer the application before any render, and each test ends by checking that no listener
 * event fired.
 */
package com.a.a.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbezo.AdManager;
import com.renbezo.R;
import com.renbezo.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeAdRendererTest {

  private final StandIn.Events events = new StandIn.Events();

  @Before
  public void setUp() {
    AdManager.getInstance().setInstreamListener(events);
    NativeAdRenderer.setUp(RuntimeEnvironment.getApplication());
  }

  /**
   * assets is pasted into the JSON text as it stands, so it must be empty or start with a comma,
   * as IMAGE and ICON do.
   */
  private static NativeAd ad(String assets, String cta, String header, String background, String border) throws Exception {
    JSONObject json = new JSONObject("{\"headline\":\"H\",\"ctaText\":\"Go\",\"destinationUrl\":\"file:///d\",\"trackers\":[]"
        + assets + "}");
    // The cta argument fills both ctaColor and ctaTextColor, which is why the button's background
    // and its text below share one colour.
    JSONObject placement = new JSONObject().put("ctaColor", cta).put("ctaTextColor", cta).put("headerTextColor", header)
        .put("backgroundColor", background).put("borderColor", border);
    return new NativeAd(json, placement);
  }

  private static final String IMAGE = ",\"image\":{\"url\":\"file:///image.png\",\"width\":4,\"height\":4}";
  private static final String ICON = ",\"iconImage\":{\"url\":\"file:///icon.png\",\"width\":2,\"height\":2}";

  @Test
  public void placementColoursApplyOnlyWhenTheyAreValid() throws Exception {
    // Six hex digits give an opaque colour: "#0000FF" becomes 0xFF0000FF. Eight digits keep the
    // alpha: "#80FF0000" stays 0x80FF0000. The white background becomes the GradientDrawable's
    // fill.
    View valid = NativeAdRenderer.render(null, ad(IMAGE, "#80FF0000", "#0000FF", "#FFFFFF", "#000000"));
    Button cta = valid.findViewById(R.id.renbezo_ad_cta);
    assertEquals(0xFF0000FF, ((TextView) valid.findViewById(R.id.renbezo_ad_title)).getCurrentTextColor());
    assertEquals(0x80FF0000, cta.getCurrentTextColor());
    assertEquals(0x80FF0000, ((ColorDrawable) cta.getBackground()).getColor());
    assertEquals(0xFFFFFFFF, ((GradientDrawable) valid.getBackground()).getColor().getDefaultColor());

    // Of the strings tried, only # followed by six or eight hex digits takes effect. Here "#FFF",
    // "red" and "FFFFFF" are ignored, so the title keeps the layout's default colour. The valid
    // border still creates a GradientDrawable, but it has no fill colour.
    View borderOnly = NativeAdRenderer.render(null, ad(IMAGE, "#FFF", "red", "FFFFFF", "#000000"));
    assertNull(((GradientDrawable) borderOnly.getBackground()).getColor());
    View plain = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.renbezo_native_ad, null);
    assertEquals(((TextView) plain.findViewById(R.id.renbezo_ad_title)).getCurrentTextColor(),
        ((TextView) borderOnly.findViewById(R.id.renbezo_ad_title)).getCurrentTextColor());

    // With neither a valid background nor a valid border, no background drawable is set:
    // "#1234567" has seven digits and "#GGGGGG" is not hex.
    View none = NativeAdRenderer.render(null, ad(IMAGE, "", "", "#1234567", "#GGGGGG"));
    assertNull(none.getBackground());
    // Rejected colours are dropped without an onAdFailed or any other event.
    assertTrue(events.list.isEmpty());
  }

  @Test
  public void theIconComesFirstAndASpinnerStandsInUntilItArrives() throws Exception {
    NativeAd both = ad(IMAGE + ICON, "", "", "", "");
    // Before any bitmap arrives, the image view is empty and a ProgressBar is the first child of
    // the first child group.
    View waiting = NativeAdRenderer.render(null, both);
    assertNull(((ImageView) waiting.findViewById(R.id.renbezo_ad_image)).getDrawable());
    assertTrue(((ViewGroup) ((ViewGroup) waiting).getChildAt(0)).getChildAt(0) instanceof ProgressBar);

    Bitmap icon = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    // When both bitmaps have loaded, the icon is the one shown, although the image arrived first.
    both.onImageLoaded(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "IMAGE");
    both.onImageLoaded(icon, "ICON");
    View shown = NativeAdRenderer.render(null, both);
    assertSame(icon, ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.renbezo_ad_image)).getDrawable()).getBitmap());

    // With no icon in the JSON, the image bitmap itself is shown once it loads.
    NativeAd imageOnly = ad(IMAGE, "", "", "", "");
    Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    imageOnly.onImageLoaded(image, "IMAGE");
    View withImage = NativeAdRenderer.render(null, imageOnly);
    assertSame(image, ((BitmapDrawable) ((ImageView) withImage.findViewById(R.id.renbezo_ad_image)).getDrawable()).getBitmap());

    // After markClicked the next render collapses the view: it becomes GONE with a layout height
    // of 1.
    imageOnly.markClicked();
    View collapsed = NativeAdRenderer.render(null, imageOnly);
    assertEquals(View.GONE, collapsed.getVisibility());
    assertEquals(1, collapsed.getLayoutParams().height);
    assertTrue(events.list.isEmpty());
  }
}
