/*
 * Callbacks a screen implements; refresh receives the data Bundle that AppHandler delivers.
 */
package com.selvavex.sopaletras2;

import android.os.Bundle;

public interface AppActivity
{
    public void refresh(Bundle bundle);


    void onGameEnd();
}
