/*
 * Runs NativeAdLoader and AdAdapter end to end against the StandIn server. load hands the loader a
 * 30-row content adapter, binds a new ListView to the AdAdapter singleton and sets it as the
 * activity's content. The tests then poll the looper until the listener and the server log show
 * each step. The filled test checks the ad row's texts and colours, the tracker hit, and the click
 * that leaves the app and then hides the row. The unfilled test checks that the list stays content
 * only.
 */
package com.a.a.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbezo.AdManager;
import com.renbezo.R;
import com.renbezo.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdLoaderTest {

  @Rule
  public final StandIn standIn = new StandIn();
  private final StandIn.Events events = new StandIn.Events();
  private Activity activity;
  private ListView list;
  private ArrayAdapter<String> content;

  @Before
  public void start() {
    AdManager.getInstance().setInstreamListener(events);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> rows = new ArrayList<>();
    // Rows are named Row 0 to Row 29, so the text at a list position shows which content row it
    // maps to.
    for (int i = 0; i < 30; i++) {
      rows.add("Row " + i);
    }
    content = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
  }

  /**
   * The loader gets the content first and the ListView is bound to AdAdapter after, in the same
   * order ExampleActivity uses.
   */
  private void load(String placement) {
    NativeAdLoader.getInstance().load(activity, content, placement);
    list = new ListView(activity);
    list.setAdapter(AdAdapter.getInstance());
    activity.setContentView(list);
  }

  /**
   * getChildAt counts visible children, so a child index matches the adapter position only while
   * the list sits at its top.
   */
  private String text(int position) {
    return ((TextView) list.getChildAt(position).findViewById(android.R.id.text1)).getText().toString();
  }

  @Test
  public void adsFillTheListFromPositionOneAndTheCtaLeavesTheApp() throws Exception {
    load("instream");
    StandIn.await(() -> events.list.contains("onAdLoaded"));
    // Two image GETs, one for each ad in the instream answer; the row 1 drawable confirms that the
    // bitmap reached the view.
    StandIn.await(() -> standIn.requests("GET /ad.png").size() == 2
        && ((ImageView) list.getChildAt(1).findViewById(R.id.renbezo_ad_image)).getDrawable() != null);

    // Three slots are asked for, matching the three ad positions 1, 11 and 21 of a 30-row list
    // that AdPositionTest shows.
    assertTrue(standIn.requests("POST /requests").get(0).contains("\"slots\":3"));
    assertEquals("Row 0", text(0));
    View ad = list.getChildAt(1);
    TextView title = ad.findViewById(R.id.renbezo_ad_title);
    Button cta = ad.findViewById(R.id.renbezo_ad_cta);
    assertEquals("Fresh coffee, delivered", title.getText().toString());
    assertEquals(Color.parseColor("#212121"), title.getCurrentTextColor());
    assertEquals("Order", cta.getText().toString());
    assertEquals(Color.WHITE, cta.getCurrentTextColor());
    assertEquals("Row 1", text(2));
    // 31 is 30 content rows plus the one ad already placed at position 1; further ads add to the
    // count only once their rows are prepared.
    assertEquals(31, AdAdapter.getInstance().getCount());

    StandIn.stayOnScreen();
    // Once the row has stayed on screen past the checker's look, the server logs a single hit on
    // the ad's tracker.
    StandIn.await(() -> standIn.requests("GET /track/coffee").size() == 1);

    cta.performClick();
    assertEquals("onUserLeaveApp", events.list.get(events.list.size() - 1));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(standIn.base + "/landing/coffee", intent.getDataString());
    // Moving the clock 100 ms runs the posted update, after which row 1 renders collapsed and
    // GONE, as a clicked ad does in NativeAdRendererTest.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(View.GONE, list.getChildAt(1).getVisibility());
  }

  @Test
  public void noFillGivesOnAdNotLoadedAndNoAdRows() throws Exception {
    load("unfilled");
    StandIn.await(() -> !events.list.isEmpty());

    assertEquals(List.of("onAdNotLoaded No ad available"), events.list);
    // With no fill the count stays at 30, and position 1 reports the content view type instead of
    // an ad type.
    assertEquals(30, AdAdapter.getInstance().getCount());
    assertEquals(ViewType.CONTENT.code, AdAdapter.getInstance().getItemViewType(1));
  }
}
