/*
 * Shows a promotion splash screen fed from Parse. onCreate looks up the promo type registered for
 * this app's name, then the active promos of that type other than this app, picks one at random
 * and loads its image on a background thread into the promo ImageView. start opens the chosen
 * promo's path and saves an object whose class name is the promo name; cancel closes the screen
 * and, when Ads.appodealBanner is set, shows an Appodeal ad on MainActivity.act.
 */
package com.selvavex.sopaletras2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.appodeal.ads.Appodeal;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class PromoActivity extends Activity {
	private static final String NAME = "WordSearch2";
	private String promoPath;
	private String promoName;
	private String img;

	public void start(View view){

		// FLAG_ACTIVITY_NEW_TASK opens the promo target in its own task; the save runs in the
		// background, so finishing does not wait for it.
		Intent iStart = new Intent(Intent.ACTION_VIEW, Uri.parse(promoPath));
		iStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(iStart);

		ParseObject promoObj = new ParseObject (promoName);
		promoObj.saveInBackground();

		this.finish();

	}

	public void cancel(View view){

		this.finish();

		if (Ads.appodealBanner){
			Appodeal.show(MainActivity.act, 4);
		}

	}

	public void onBackPressed () {
		this.finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.promo_splash);

		initPromo();
	}

	@SuppressLint("NewApi")
	private void initPromo () {

		// Initialize an instance of the Parse library.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		//Gets the promo type to retrieve.
		ParseQuery<ParseObject> queryStore = ParseQuery.getQuery("PromoType");
        queryStore.whereEqualTo("name", NAME);
        // Type 1 is used if the lookup fails; finish() does not return, so the promo query below
        // still runs.
        int type = 1;
		try {
			type = queryStore.find().get(0).getInt("type");

		} catch (ParseException e1) {

			e1.printStackTrace();
			this.finish();

		} catch (Exception e){
			this.finish();
		}

		//Retrieves a list of promos from the Parse database.
		ParseQuery<ParseObject> queryPromo = ParseQuery.getQuery("Promo");
		queryPromo.whereEqualTo("active", true);
		queryPromo.clearCachedResult();
		queryPromo.whereEqualTo("type", type);
		queryPromo.whereNotEqualTo("name", NAME);

		try {
			List<ParseObject> plist = queryPromo.find();
			// Select a random promo.

			Random randomGenerator = new Random();
			// find() above waits for the results; nextInt throws for an empty list, and the
			// generic catch then closes the screen.
			int random = randomGenerator.nextInt(plist.size());
			Log.d("PROMO", "Retrieved " + plist.size() + "promos");
			// Only the randomly chosen index sets the promo fields and starts an image load.
			for (int i=0; i<plist.size(); i++) {
				if (i==random){
					promoPath = plist.get(i).getString("path");
					promoName = plist.get(i).getString("name");
					img = plist.get(i).getString("img");

					// The image is read off the UI thread, which may not use the network, and shown on it.
					new Thread(new Runnable() {
						public void run() {
							try  {
								URL thumb_u = new URL(img);
								final Drawable thumb_d;
								try (InputStream thumb_s = thumb_u.openStream()) {
									thumb_d = Drawable.createFromStream(thumb_s,"src");
								}
								runOnUiThread(new Runnable() {
									public void run() {
										ImageView imageView = (ImageView)findViewById(R.id.promoImage);
										imageView.setImageDrawable(thumb_d); 
										System.out.println("***********************Passou1***********************");
									}
								});
							}
							catch (MalformedURLException e) {
								e.printStackTrace();
								System.out.println("***********************Passou2***********************");
								PromoActivity.this.finish();
							}
							catch (Exception e){
								System.out.println("***********************Passou3***********************");
								PromoActivity.this.finish();
							}
						}
					}).start();

				}
			}
		} catch (ParseException e1) {

			e1.printStackTrace();
			this.finish();

		} catch (Exception e){
			this.finish();
		}





	}
}
