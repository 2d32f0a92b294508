/*
 * Checks the ad flags and the promo screen, both of which read rows stored with Parse, under
 * Robolectric. Tests save rows through a Parse client set up on the test application, then build
 * Ads or PromoActivity and inspect static fields, views and started intents. promos() seeds one
 * PromoType row and four Promo rows, of which only the one at PATH may be shown: the others carry
 * the app's own name, are inactive or are of type 1. image() runs the main looper until the
 * promo's image appears, and a local HttpServer checks that the image is fetched only after the
 * screen is already up.
 */
package com.selvavex.sopaletras2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoTest {
	private static final String PATH = "market://details?id=com.example.other";
	/**
	 * The banner served both as a file URI and as the body of the local HTTP server.
	 */
	private static final File PNG = new File("stubs/publi/thumbals/banner.png");

	private static void row(String className, Object... values) {
		ParseObject object = new ParseObject(className);
		// values alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException on
		// values[i + 1].
		for (int i = 0; i < values.length; i += 2) {
			object.put((String) values[i], values[i + 1]);
		}
		object.saveInBackground();
	}

	/** The app's type 2 and one promo to show, with its image at img, among decoys that must never be shown. */
	private static void promos(String img) {
		Application app = RuntimeEnvironment.getApplication();
		Parse.initialize(app, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		row("PromoType", "name", "WordSearch2", "type", 2.0);
		row("Promo", "name", "WordSearch2", "active", true, "type", 2.0, "path", "market://self", "img", img);
		row("Promo", "name", "Off", "active", false, "type", 2.0, "path", "market://off", "img", img);
		row("Promo", "name", "One", "active", true, "type", 1.0, "path", "market://one", "img", img);
		row("Promo", "name", "Other", "active", true, "type", 2.0, "path", PATH, "img", img);
	}

	@Test
	public void adsReadTheirPromoTypeRow() {
		Application app = RuntimeEnvironment.getApplication();
		// With no PromoType row yet, Ads keeps airpush on, the other networks off and key null;
		// the fields are static, so each new Ads overwrites them.
		new Ads(app);
		assertTrue(Ads.airpush);
		assertFalse(Ads.appodeal || Ads.appodealBanner || Ads.startapp);
		assertNull(Ads.key);

		// The WordSearch row sets startapp, but only the WordSearch2 row may change this app's
		// flags and key.
		row("PromoType", "name", "WordSearch", "startapp", true, "type", 1.0);
		row("PromoType", "name", "WordSearch2", "airpush", false, "appodeal", true,
				"appodealBanner", true, "key", "k", "type", 1.0);
		new Ads(app);
		assertFalse(Ads.airpush || Ads.startapp);
		assertTrue(Ads.appodeal && Ads.appodealBanner);
		assertEquals("k", Ads.key);
	}

	@Test
	public void promoShowsAnotherAppOfItsTypeAndOpensIt() throws Exception {
		promos(PNG.toURI().toString());
		// Eight runs with the same rows; each click must add one object to the Other class, so
		// after run i the query finds i.
		for (int i = 1; i <= 8; i++) {
			PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
			ImageView image = image(activity);
			assertFalse(activity.isFinishing());
			assertNotNull(image.getDrawable());

			image.performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(Uri.parse(PATH), intent.getData());
			assertEquals(i, ParseQuery.getQuery("Other").find().size());
			assertTrue(activity.isFinishing());
		}
	}

	/** Runs the main looper until the promo's image is shown, for two seconds at most. */
	private static ImageView image(PromoActivity activity) throws InterruptedException {
		ImageView image = activity.findViewById(R.id.promoImage);
		// Each round sleeps so the loading thread can finish, then idles so its result reaches the
		// view; the image is returned even if still empty, leaving the caller's assert to fail.
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return image;
	}

	@Test
	public void promoImageLoadsWhileTheScreenGoesOn() throws Exception {
		CountDownLatch created = new CountDownLatch(1);
		AtomicBoolean servedAfter = new AtomicBoolean();
		byte[] png = Files.readAllBytes(PNG.toPath());
		// Port 0 makes the system pick a free port, which is read back into the image URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// The response is held until the test counts down created, for at most two
				// seconds; servedAfter is true only if that happened, meaning setup() returned
				// while the download was still waiting.
				servedAfter.set(created.await(2, TimeUnit.SECONDS));
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		promos("http://localhost:" + server.getAddress().getPort() + "/banner.png");
		PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
		// Counted down only after setup() returned, so the image can only appear if it loads off
		// the main thread.
		created.countDown();
		assertNotNull(image(activity).getDrawable());
		assertTrue(servedAfter.get());
		assertFalse(activity.isFinishing());
		server.stop(0);
	}

	@Test
	public void promoClosesWithoutPromoOrOnClose() throws Exception {
		Parse.initialize(RuntimeEnvironment.getApplication(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		// With Parse set up but no rows saved, the promo screen finishes at once.
		assertTrue(Robolectric.buildActivity(PromoActivity.class).setup().get().isFinishing());

		promos(PNG.toURI().toString());
		PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
		image(activity);
		assertFalse(activity.isFinishing());
		((ViewGroup) activity.findViewById(R.id.promoImage).getParent()).getChildAt(1).performClick();
		// The image's sibling at index 1 acts as the close control, and clicking it finishes the
		// screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mainActivityStartsPromoAfterTenSeconds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(startedPromo(activity));
		// Nothing is started by setup; advancing the looper's clock by ten seconds must start
		// PromoActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(startedPromo(activity));
	}

	private static boolean startedPromo(MainActivity activity) {
		boolean res = false;
		// Drains every started intent, since each call removes the one it returns, and reports
		// whether any of them targeted PromoActivity.
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
			res = res || PromoActivity.class.getName().equals(i.getComponent().getClassName());
		}
		return res;
	}
}
