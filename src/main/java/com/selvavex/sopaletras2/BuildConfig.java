package com.selvavex.sopaletras2;

public final class BuildConfig
{
    public final static boolean DEBUG = false;
}
