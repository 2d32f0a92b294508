/*
 * Stand-in for the Appodeal ad SDK, which can't be had here: it shows no ad.
 */
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal
{
    public static boolean show(Activity activity, int adTypes)
    {
        return false;
    }
}
