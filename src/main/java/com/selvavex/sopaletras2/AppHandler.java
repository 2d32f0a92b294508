/*
 * Forwards each message handled on this Handler's thread to the AppActivity given at construction,
 * passing only the message's data Bundle to refresh.
 */
package com.selvavex.sopaletras2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class AppHandler extends Handler
{
    private AppActivity activity = null;


    public AppHandler(AppActivity activity)
    {
        super();
        this.activity = activity;
    }


    @Override
    public void handleMessage(Message msg)
    {
        Bundle bundle = msg.getData();
        activity.refresh(bundle);
    }
}
