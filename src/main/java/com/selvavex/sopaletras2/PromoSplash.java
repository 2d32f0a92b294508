/*
 * Starts PromoActivity from the given activity when run; PromoInit posts one with a ten-second
 * delay.
 */
package com.selvavex.sopaletras2;

import android.app.Activity;
import android.content.Intent;

class PromoSplash implements Runnable{
	
	final Activity activity;
	
	PromoSplash(Activity activity){
		this.activity = activity;
	}
	
	public void run(){
	    Intent promoMenu = new Intent(activity, PromoActivity.class);
	    activity.startActivity(promoMenu);
	}
}
