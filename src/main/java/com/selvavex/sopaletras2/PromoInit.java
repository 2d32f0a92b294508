package com.selvavex.sopaletras2;

import android.app.Activity;
import android.os.Handler;

public class PromoInit {
	
	Activity activity;
	
	/**
	 * Handler() binds to the calling thread's Looper, so this must be built on a thread that has
	 * one, such as the UI thread.
	 */
	public PromoInit (Activity activity) {

		this.activity = activity;
    
        /* Start the promo screen after ten seconds. */
        new Handler().postDelayed(new PromoSplash(activity), 10000);
	}
}
