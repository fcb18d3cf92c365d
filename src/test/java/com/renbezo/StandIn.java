/*
 * JUnit rule and helpers shared by the tests. before() launches stubs/AdServer.java as a separate
 * Java process on port 0, reads the base URL from its first output line and sets renbezo.endpoint
 * to base + "/requests". It then reads the rest of the output into lines on a daemon thread and
 * finally calls init. Tests query lines through requests() to see what the server received. The
 * static helpers run Robolectric's main looper until a condition holds, drain the AsyncTask
 * executor, build parsed answers without a server and find the interstitial on an activity.
 */
package com.renbezo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.interstitial.InterstitialWebView;
import com.renbezo.ad.AdWrapper;
import com.renbezo.network.AdHttpResponse;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Test rule: runs stubs/AdServer.java with the sample folder on a free port, points the library at
 * it, starts the library with KEY and keeps the lines the stand-in logs.
 */
public class StandIn extends ExternalResource {

  /**
   * Passed to AdManager.init; AdRequestTaskTest finds it logged as the Authorization value of each
   * POST.
   */
  public static final String KEY = "test-key";
  private Process process;
  /**
   * The reader thread adds lines while the test thread streams over them; a CopyOnWriteArrayList
   * lets both happen without a ConcurrentModificationException.
   */
  private final List<String> lines = new CopyOnWriteArrayList<>();
  /**
   * Scheme, host and port of the server; tests append paths to it, such as base + "/landing/sale".
   */
  public String base;

  @Override
  protected void before() throws Exception {
    // Port "0" lets the server pick a free port. Standard error is merged into standard output, so
    // a single reader drains both streams.
    process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "0", "stubs/sample")
        .redirectErrorStream(true).start();
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8));
    // The first output line must start with "listening on "; readLine blocks until it arrives, and
    // if the process exits first it returns null and substring throws.
    base = out.readLine().substring("listening on ".length());
    // The property is set before init and before any request is made.
    System.setProperty("renbezo.endpoint", base + "/requests");
    // The reader keeps draining the server's output for the whole test; as a daemon thread it does
    // not keep the JVM alive afterwards.
    Thread reader = new Thread(() -> out.lines().forEach(lines::add));
    reader.setDaemon(true);
    reader.start();
    init(KEY);
  }

  /** The logged lines of the requests that start with method and path, such as "GET /track/". */
  public List<String> requests(String methodAndPath) {
    // Matching is by prefix, so "GET /track/" matches every tracker path beneath it.
    return lines.stream().filter(line -> line.startsWith(methodAndPath)).collect(Collectors.toList());
  }

  @Override
  protected void after() {
    process.destroy();
  }

  /** Gives the device an ANDROID_ID, as a real one has; Robolectric leaves it null. */
  public static void giveDeviceAnId() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
  }

  /** Gives the device its ANDROID_ID and starts the library with the key. */
  public static void init(String key) {
    giveDeviceAnId();
    AdManager.init(RuntimeEnvironment.getApplication(), key);
  }

  /** The interstitial on top of the activity's content, or null when none shows. */
  public static InterstitialWebView interstitialOn(Activity activity) {
    ViewGroup content = activity.findViewById(android.R.id.content);
    // With an empty content view, getChildAt(-1) returns null, so the method returns null.
    View last = content.getChildAt(content.getChildCount() - 1);
    return last instanceof InterstitialWebView ? (InterstitialWebView) last : null;
  }

  /** Runs the main looper, where AsyncTask results arrive, until the condition holds. */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    // The condition is checked first, so one that already holds costs nothing. Each later round
    // fails the test once 10 s have passed, otherwise it idles the looper and sleeps 20 ms to let
    // AsyncTask workers and the server run.
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /** Lets the impression checker, which looks every 500 ms, see the screen, then moves the clock on a second. */
  public static void stayOnScreen() throws InterruptedException {
    // The 600 ms of wall time spans more than one checker interval; idleFor then moves
    // Robolectric's clock ahead by a second and runs everything due in that time.
    Thread.sleep(600);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /** Waits for the AsyncTasks started so far, then runs the main looper where their results arrive. */
  public static void finishTasks() throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted, so countDown runs
    // only after every task queued before it; tasks sent to another executor are not waited for.
    AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
    assertTrue("timed out", done.await(10, TimeUnit.SECONDS));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** An ad network answer as AdRequestTask reads it, for answers the sample folder has no file for. */
  public static AdHttpResponse answer(int status, String body) throws Exception {
    BasicHttpResponse http = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
    http.setEntity(new StringEntity(body, "UTF-8"));
    // parse runs here, so callers get the status, message, fill and ads ready to read.
    AdHttpResponse response = AdHttpResponse.from(http);
    response.parse();
    return response;
  }

  /** A listener of all three formats that writes down each event. */
  public static class Events implements InterstitialAdListener, InstreamAdListener, CustomAdListener {
    /**
     * Events are kept in arrival order; tests compare the whole list with List.of or read it by
     * index.
     */
    public final List<String> list = new CopyOnWriteArrayList<>();
    /**
     * Set only by onAdLoaded(AdWrapper); tests poll it for non-null to learn that a custom ad has
     * arrived.
     */
    public AdWrapper ad;

    public void onAdWillAppear() { list.add("onAdWillAppear"); }
    public void onAdDidAppear() { list.add("onAdDidAppear"); }
    public void onAdWillDisappear() { list.add("onAdWillDisappear"); }
    public void onAdDidDisappear() { list.add("onAdDidDisappear"); }
    public void onUserLeaveApp() { list.add("onUserLeaveApp"); }
    public void onAdLoaded() { list.add("onAdLoaded"); }
    public void onAdLoaded(AdWrapper ad) { this.ad = ad; list.add("onAdLoaded"); }
    public void onAdFailed(Exception e) { list.add("onAdFailed " + e.getMessage()); }
    public void onAdNotLoaded(String message) { list.add("onAdNotLoaded " + message); }
    public void onAdImpression(String message) { list.add("onAdImpression " + message); }
    public void onAdClick(String message) { list.add("onAdClick " + message); }
  }
}
