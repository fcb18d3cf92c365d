/*
 * Runs AdRequestTask for real against the StandIn server and checks both ends of the exchange. On
 * the sending side it reads the POST the server logged, with its Authorization value and JSON
 * body. On the receiving side it checks how AdHttpResponse parses a filled answer, an unfilled one
 * and a non-200 one.
 */
package com.renbezo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renbezo.StandIn;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTaskTest {

  @Rule
  public final StandIn standIn = new StandIn();

  private AdHttpResponse request(String placement, int slots) throws Exception {
    // execute starts the AsyncTask and get blocks for up to 10 s for its result, which is cast to
    // AdHttpResponse.
    return (AdHttpResponse) new AdRequestTask(false, slots, AdType.INSTREAM).execute(new String[]{placement}).get(10, TimeUnit.SECONDS);
  }

  @Test
  public void postsTheKeyAndTheRequestBodyAndParsesAFilledAnswer() throws Exception {
    AdHttpResponse response = request("instream", 3);

    // The await is needed because get can return before the reader thread has added the server's
    // log line.
    StandIn.await(() -> !standIn.requests("POST /requests").isEmpty());
    String line = standIn.requests("POST /requests").get(0);
    assertTrue(line, line.contains(" Authorization=" + StandIn.KEY + " "));
    // The JSON body is the text from the first '{' up to the last " -> " in the logged line.
    JSONObject body = new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf(" -> ")));
    assertEquals("instream", body.getJSONObject("placement").getString("name"));
    assertEquals(3, body.getJSONObject("placement").getInt("slots"));
    assertFalse(body.getBoolean("preloading"));
    assertEquals("9774d56d682e549c", body.getJSONObject("user").getString("uuid"));
    assertEquals("41e29575c7361b2924f701502ca6d932b45b9e51", body.getJSONObject("device").getString("didsha1"));
    assertFalse(body.getJSONObject("device").getBoolean("dnt"));
    assertEquals("3.0", body.getJSONObject("meta").getString("sdkVersion"));

    assertTrue(response.isSuccess());
    assertTrue(response.isFilled());
    assertEquals("Ads served", response.getMessage());
    // The filled instream answer carries two ads and a placement object, and its html is empty.
    assertEquals(2, response.getAds().length());
    assertEquals("#FFB300", response.getPlacement().getString("borderColor"));
    assertEquals("", response.getHtml());
  }

  @Test
  public void parsesAnUnfilledAndANon200Answer() throws Exception {
    AdHttpResponse unfilled = request("unfilled", 1);
    assertTrue(unfilled.isSuccess());
    assertFalse(unfilled.isFilled());
    assertEquals("No ad available", unfilled.getMessage());
    // An unfilled answer leaves getAds null rather than an empty array.
    assertNull(unfilled.getAds());

    AdHttpResponse missing = request("no-such-placement", 1);
    // A non-200 answer makes isSuccess false, while the message is still read from the body.
    assertFalse(missing.isSuccess());
    assertFalse(missing.isFilled());
    assertEquals("No placement of that name", missing.getMessage());
  }
}
