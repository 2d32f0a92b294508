/*
 * Loads the ad configuration when the class is constructed. It initializes the Parse client, then
 * fetches the PromoType record whose name equals NAME. It copies that record's flags and key into
 * static fields that other code reads. If the query fails or returns nothing, the exception is
 * printed and every field keeps its declared default.
 */
package com.selvavex.sopaletras2;

import android.annotation.SuppressLint;
import android.content.Context;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class Ads
{
	/**
	 * These declared defaults stay in effect until initPromo succeeds, and only this flag starts
	 * true.
	 */
	public static boolean appodeal = false;
	public static boolean startapp = false;
	public static boolean airpush = true;

	public static boolean airpushBanner = false;
	public static boolean airpushBanner360 = false;
	public static boolean appodealBanner = false;
	public static boolean appodealVideo = false;
	public static boolean startappBanner = false;
	public static boolean startappSplash = false;

	public static String key = null;

	private static final String NAME = "WordSearch2";


    public Ads(Context context)
	{
		super();

		Parse.initialize(context, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

		initPromo();
	}

	
	@SuppressLint("NewApi")
	private void initPromo()
	{
		ParseQuery<ParseObject> queryStore = ParseQuery.getQuery("PromoType");
		queryStore.whereEqualTo("name", NAME);
		try
		{
			// find blocks until the server answers. An empty result makes get(0) throw, and the
			// generic catch absorbs that before any field is assigned.
			List<ParseObject> list = queryStore.find();
			airpush = list.get(0).getBoolean("airpush");
			startapp = list.get(0).getBoolean("startapp");
			startappBanner = list.get(0).getBoolean("startappBanner");
			startappSplash= list.get(0).getBoolean("startappSplash");
			airpushBanner = list.get(0).getBoolean("airpushBanner");
			airpushBanner360 = list.get(0).getBoolean("airpushBanner360");
			appodeal = list.get(0).getBoolean("appodeal");
			appodealBanner = list.get(0).getBoolean("appodealBanner");
			appodealVideo = list.get(0).getBoolean("appodealVideo");
			key = list.get(0).getString("key");
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
