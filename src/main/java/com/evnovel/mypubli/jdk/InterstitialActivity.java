/*
 * Shows a full-screen WebView that loads "interstitial.xml" from the server URL passed in the
 * launching intent, with a localized loading dialog on top. onCreate reads the LANG and URL
 * extras, maps the language to a row of MESSAGES, shows the dialog, and then starts the load. A
 * MyWebViewClient holding this activity calls hideProgress when the page finishes and calls finish
 * on a load error. The back key always closes the activity.
 */
package com.evnovel.mypubli.jdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

import cat.lib.files.FileUtils;

/**
 Reproductor genèric de web
 */
public class InterstitialActivity extends Activity
{
  /**
   * Each row holds a language code, the dialog title and the dialog message; row 0 (EN) is the
   * fallback for any unknown language.
   */
  private final String MESSAGES[][] = 
  {
    {"EN", "Applications",    "Loading..."},
    {"CA", "Aplicacions",     "Carregant..."},
    {"ES", "Aplicaciones",    "Cargando..."},
    {"FR", "Applications",    "Chargement"},
    {"IT", "Applicazioni",    "Caricamento..."},
    {"PT", "Aplicações",      "Carregamento..."}
  };
  private int        langIndex = 0;
  private String     lang      = null;
  private ProgressDialog progress = null;
  private String     serverUrl = null;
  private WebView    webView   = null;
  
  /**
   * Case-insensitive linear search on column 0 that stops at the first match because the loop also
   * tests i == -1. A null or unlisted code falls back to 0, since equalsIgnoreCase(null) is false:
   * "es" gives 2, "DE" gives 0.
   */
  private int getLangIndex(String lang)
  {
    int i = -1;

    for (int ni = 0; i == -1 && ni < MESSAGES.length; ni++)
      if (MESSAGES[ni][0].equalsIgnoreCase(lang))
        i = ni;
      
    if (i == -1)
      i = 0;

    return (i);
  }
  
  /**
   * Relies on showProgress having set progress, which onCreate does before loading starts.
   */
  public void hideProgress()
  {
    progress.dismiss();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);

    // Hide the window title.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    lang      = getIntent().getStringExtra("LANG");
    serverUrl = getIntent().getStringExtra("URL");
    
    langIndex = getLangIndex(lang);
    
    MyWebViewClient wc = new MyWebViewClient();
    
    // The client's callbacks use this reference, so it must be set before loadUrl can trigger
    // them.
    wc.setActvity(this);

    // The dialog is created before loadUrl so that it already exists when onPageFinished calls
    // hideProgress.
    showProgress();
    
    // lang is appended as given, so a missing extra yields the query "lang=null".
    String interstitialUrl = FileUtils.concatFolder(serverUrl, "interstitial.xml?lang=" + lang);

    webView = new WebView(this);
    webView.setWebViewClient(wc);
    
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(interstitialUrl);
    
    setContentView(webView);
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event) 
  {
    boolean res = false;
    
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_BACK:
        finish();
        res = true;
      break;
    }
    
    if (!res)
      res = super.onKeyDown(keyCode, event);

    return (res);
  } 
  
  public void showProgress()
  {
    // Keeps the index inside the table before it is used.
    if (langIndex >= MESSAGES.length)
      langIndex = 0;

    progress = ProgressDialog.show(this, MESSAGES[langIndex][1], MESSAGES[langIndex][2], true);
  }
}
