/*
 * Calls PubliView.refresh for every message, so the banner is updated on the handler's thread
 * after each fetch.
 */
package com.evnovel.mypubli.jdk;

import android.os.Handler;
import android.os.Message;

class ViewHandler extends Handler
{
  private  PubliView view = null;
  
  public ViewHandler(PubliView view)
  {
    this.view = view;
  }
  
  @Override
  public void handleMessage(Message msg) 
  {
    view.refresh();
  }
}
