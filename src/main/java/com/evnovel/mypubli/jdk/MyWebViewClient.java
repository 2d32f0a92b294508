/*
 * Connects WebView events to an InterstitialActivity: a finished page hides the progress dialog, a
 * load error finishes the activity, and link clicks are filtered. setActvity must be called before
 * any callback fires, because activity starts out null.
 */
package com.evnovel.mypubli.jdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cat.lib.utils.StringUtils;

// Classe interna per als links i botons de la web

class MyWebViewClient extends WebViewClient
{
  private InterstitialActivity activity = null;
  
  public void onPageFinished(WebView view, String url)
  {
    activity.hideProgress();
  }
    
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    activity.finish();
  }
  
  public void setActvity(InterstitialActivity activity)
  {
    this.activity = activity;
  }
    
  /**
   * The URL is split on ':'. "action:close" finishes the activity, "package:com.x" opens package
   * "com.x", and other URLs are reloaded into the same view. Returning true always stops the
   * WebView from handling the click itself, and unrecognised "action:" values do nothing.
   */
  public boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    boolean res = true;
    
    String action = StringUtils.getParam(url, ':', 0);
    String value  = StringUtils.getParam(url, ':', 1);
    
    if (action.equalsIgnoreCase("action"))
    {
      if (value.equalsIgnoreCase("close"))
        activity.finish();
    }
    else if (action.equalsIgnoreCase("package"))
       AppParams.openPackage(activity, value);
    else 
    {
      view.loadUrl(url);   
    }

    return (res);
  }
}
