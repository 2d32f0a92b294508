/*
 * Stand-in for the StartApp ad SDK's banner, which can't be had here: only a field type.
 */
package com.startapp.android.publish.banner;

public class Banner
{
}
