/*
 * Runs MainActivity under Robolectric against a local HTTP server process started from
 * stubs/PubliServer.java. It checks the ad library's start request, its stored parameters, the
 * upgrade dialog, the banner click, and the interstitial on Back. startServer launches the server
 * on the port of AppParams.URL, and a thread copies each line the server prints into requests,
 * which request polls. waitFor drives the main looper while it polls, so messages from the
 * library's worker thread reach the activity. After each test, every activity started is torn
 * down, and then the server.
 */
package com.evnovel.mypubli.jdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvavex.sopaletras2.MainActivity;
import com.selvavex.sopaletras2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ad library against the ad server stand-in (stubs/PubliServer.java) at mypubli.url.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPubliTest
{
  /**
   * Stays null in a test that starts no server, and stop then skips it.
   */
  private Process server = null;
  /**
   * Synchronized because the reader thread adds lines while the test thread searches them.
   */
  private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Every activity built is kept so stop can take it through pause, stop and destroy.
   */
  private final List<ActivityController<MainActivity>> controllers = new ArrayList<ActivityController<MainActivity>>();

  private void startServer(String folder) throws Exception
  {
    // The server must listen on the port the library posts to, so the port comes from
    // AppParams.URL.
    String port = Integer.toString(new URL(AppParams.URL).getPort());
    // Runs the server's single source file with the current JVM's java launcher; the folder
    // argument names the answers it serves, and stderr is merged into the output read below.
    server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PubliServer.java", port, folder).redirectErrorStream(true).start();
    final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
    // Blocks until the server's first line, so no activity starts before the server listens.
    String line = out.readLine();
    assertTrue(line, line.startsWith("PubliServer listening"));
    new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          // Each later line logs one request, such as "POST /apis ..."; the loop ends when the
          // stream closes or fails, as it does on destroy.
          for (String s = out.readLine(); s != null; s = out.readLine())
            requests.add(s);
        }
        catch (Exception e)
        {
        }
      }
    }).start();
  }

  @After
  public void stop() throws Exception
  {
    for (ActivityController<MainActivity> controller : controllers)
      controller.pause().stop().destroy();
    if (server != null)
    {
      // Waiting for the process to exit frees the port before the next test starts a server on it.
      server.destroy();
      server.waitFor();
    }
  }

  private void waitFor(BooleanSupplier condition) throws Exception
  {
    // Gives up after 500 rounds of about 20 ms each, some ten seconds.
    for (int ni = 0; !condition.getAsBoolean(); ni++)
    {
      assertTrue("timed out", ni < 500);
      // Runs the work posted to the main thread, which is where the library's results arrive.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  private MainActivity start() throws Exception
  {
    // setup takes the activity through create, start and resume, so its onCreate has already
    // started the library.
    controllers.add(Robolectric.buildActivity(MainActivity.class).setup());
    return controllers.get(controllers.size() - 1).get();
  }

  /**
   * The banner that initPublicitat put into a surface, once it has.
   */
  private PubliView banner(MainActivity activity, int surface) throws Exception
  {
    final ViewGroup view = (ViewGroup) activity.findViewById(surface);
    waitFor(() -> view.getChildCount() > 0);
    return (PubliView) view.getChildAt(0);
  }

  private AppParams init(MainActivity activity) throws Exception
  {
    final AppParams appParams = new AppParams(activity, activity.getPackageName());
    appParams.init();
    // init counts as done once publiJdkVersion is not empty.
    waitFor(() -> appParams.getParam("publiJdkVersion").length() > 0);
    return appParams;
  }

  private String request(String start) throws Exception
  {
    // Returns the first logged line with that start, waiting until one appears.
    waitFor(() -> requests.stream().anyMatch(s -> s.startsWith(start)));
    return requests.stream().filter(s -> s.startsWith(start)).findFirst().get();
  }

  @Test
  public void initAsksTheServerOnceAndKeepsItsParams() throws Exception
  {
    startServer("stubs/publi");
    MainActivity activity = start();
    banner(activity, R.id.publiBottom);
    assertEquals(View.GONE, activity.findViewById(R.id.publiTop).getVisibility());
    String first = request("POST /apis");
    // The first launch sends the package name and firstTime=T.
    assertTrue(first, first.contains("package=com.selvavex.sopaletras2") && first.contains("firstTime=T"));

    // Cleared so that only the second launch's request is found below.
    requests.clear();
    AppParams appParams = init(start());
    // A later launch leaves firstTime out.
    assertFalse(request("POST /apis").contains("firstTime"));
    assertEquals("MYPUBLI", appParams.getParam("banner"));
    assertEquals("BOTTOM", appParams.getParam("position"));
    assertEquals(1, appParams.getVersion());

    appParams.showVariables();
    String variables = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    assertTrue(variables, variables.contains("position = BOTTOM"));
  }

  @Test
  public void aNewerVersionOpensTheUpgradeDialog() throws Exception
  {
    File folder = Files.createTempDirectory("publi").toFile();
    // the hour's own banner key wins over the plain one
    int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    // versio 2 is newer than the version 1 that stubs/publi gives, which brings up the upgrade
    // dialog.
    String apis = "{\"publiNetwork\": \"NONE::NONE:\", \"versio\": 2, \"variables\": \"banner_" + hour + "h=MYPUBLI\"}";
    Files.write(new File(folder, "apis").toPath(), apis.getBytes());
    startServer(folder.getPath());
    MainActivity activity = start();
    banner(activity, R.id.publiTop);
    waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("To run, you must upgrade the latest version of this application", shadowOf(dialog).getMessage().toString());

    // The positive button opens the store page of this package and finishes the activity.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("market://details?id=com.selvavex.sopaletras2", shadowOf(activity).getNextStartedActivity().getDataString());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withNoServerTheDefaultsStand() throws Exception
  {
    MainActivity activity = start();
    banner(activity, R.id.publiTop);
    assertEquals(View.GONE, activity.findViewById(R.id.publiBottom).getVisibility());
    // With nothing listening, the error parameter reports that the server was not found, and the
    // top banner shows by default.
    assertEquals("Servidor no encontrado", init(activity).getParam("error"));
  }

  @Test
  public void theBannerShowsAndAClickReportsIt() throws Exception
  {
    startServer("stubs/publi");
    MainActivity activity = start();
    final PubliView banner = banner(activity, R.id.publiBottom);
    // The banner counts as shown once its background is set.
    waitFor(() -> banner.getBackground() != null);

    banner.performClick();
    // The click is posted with the banner's id and opens the page of the advertised package.
    assertTrue(request("POST /click").contains("id=7"));
    assertEquals("market://details?id=com.example.wordgame", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void backShowsTheInterstitialThenFinishes() throws Exception
  {
    startServer("stubs/publi");
    MainActivity activity = start();
    banner(activity, R.id.publiBottom);
    activity.onBackPressed();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    // Back first starts the interstitial with the library's base URL, and the activity finishes
    // once the main looper runs.
    assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(AppParams.URL, intent.getStringExtra("URL"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());

    InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
    WebView webView = (WebView) shadowOf(interstitial).getContentView();
    assertEquals(AppParams.URL + "/interstitial.xml?lang=en", shadowOf(webView).getLastLoadedUrl());
    MyWebViewClient client = (MyWebViewClient) shadowOf(webView).getWebViewClient();
    // An http link loads in the view, a package: link opens the store page, and only action:close
    // finishes the interstitial.
    client.shouldOverrideUrlLoading(webView, "http://localhost/other");
    assertEquals("http://localhost/other", shadowOf(webView).getLastLoadedUrl());
    client.shouldOverrideUrlLoading(webView, "package:com.example.wordgame");
    assertEquals("market://details?id=com.example.wordgame", shadowOf(interstitial).getNextStartedActivity().getDataString());
    assertFalse(interstitial.isFinishing());
    client.shouldOverrideUrlLoading(webView, "action:close");
    assertTrue(interstitial.isFinishing());
  }
}
