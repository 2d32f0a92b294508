/*
 * Banner ad view that polls a server on a timer, downloads the chosen image, and shows it
 * stretched to a 320x50 aspect strip with a click action. start runs a TimerEx whose onTimer
 * callback POSTs lang, package and edat to PublicitatConnector and parses an "image|link|id"
 * reply. It then fetches the image and posts a message to ViewHandler, which calls refresh to
 * apply the layout, background and click listener. The flags active, working and firstTime decide
 * whether a tick fetches anything. active is set only when start runs while the view already has a
 * parent, and free or removeView clear it.
 */
package com.evnovel.mypubli.jdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.locale.LocaleUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

public class PubliView extends RelativeLayout implements Timezable
{
  /**
   * Polling period in milliseconds passed to the timer, 30 seconds.
   */
  private final int    DELAY       = 30000;
  private boolean      active      = false;
  private Drawable     banner      = null;
  private String       bannerId    = null;
  private String       bannerImage = null;
  private String       bannerLink  = null;
  /**
   * Sent to the server as the "edat" parameter; 18 unless a constructor or setEdat changes it.
   */
  private int          edat        = 18;
  /**
   * Lets the first tick fetch even when the owner is not in front.
   */
  private boolean      firstTime   = true;
  private ViewHandler  handler     = null;
  private boolean      initializated = false;
  private String       lang        = null;
  private AppParams    owner       = null;
  private TimerEx      timer       = null;
  /**
   * Blocks a new fetch while a previous tick is still running.
   */
  private boolean      working     = false;
  
  public PubliView(AppParams owner)
  {
    super((Activity)owner.getActivity());
    
    this.owner   = owner;
    // Handler's no-argument constructor binds to the constructing thread's looper, so refresh runs
    // on the thread that built this view.
    handler      = new ViewHandler(this);
    timer        = new TimerEx();
  }
  
  public PubliView(AppParams owner, int edat)
  {
    super((Activity)owner.getActivity());
      
    this.owner  = owner;
    this.edat   = edat;
    handler     = new ViewHandler(this);
    timer       = new TimerEx();
  }
  
  public PubliView(AppParams owner, int edat, String lang)
  {
    super((Activity)owner.getActivity());
      
    this.owner  = owner;
    this.edat   = edat;
    this.lang   = lang;
    handler     = new ViewHandler(this);
    timer       = new TimerEx();
  }
  
  /**
   * Reports a banner click with its id and whether the package was missing, using a
   * fire-and-forget POST to "click" on a new thread with a 5000 ms timeout. The reply is read and
   * discarded, and only a returned session id is kept.
   */
  public void bannerClick(final String id, final boolean newInstall)
  {
    new Thread(new Runnable()
    {
       public void run() 
       { 
         ErrorEx    error   = new ErrorEx();
         String     address = FileUtils.concatFolder(AppParams.WEB, "click");
         InputStream in      = null;
         HashMap<String, Object>    params  = new HashMap<String, Object>();

         params.put("id",          id);
         params.put("newInstall",  newInstall);
         
         String encodedParams = HttpUtils.encodeParams(params); 
         HttpURLConnection con = HttpUtils.requestUrlConnection(address, 
                                                                HttpUtils.POST,
                                                                encodedParams,
                                                                null,
                                                                owner.getSessionId(),
                                                                5000,
                                                                error);
        // Any session id the server returns replaces the owner's, so later requests continue the
        // same session.
        String s = HttpUtils.getSessionId(con);
        
        if (!StringUtils.isEmpty(s))
          owner.setSessionId(s);
           
        in = HttpUtils.getInputStream(con, address, error);

        if (in!= null && error.getError() == null)
          StreamUtils.inputStreamToString(in, "utf-8", error);

        HttpUtils.disconnect(con, error);
       }
    }).start();
  }
  
  /**
   * Unlike removeView, this also stops the timer, so no further ticks arrive.
   */
  public void free()
  {
    active = false;
    timer.stop();
    ViewGroup parent = (ViewGroup)getParent();

    if (parent != null)
      parent.removeView(this);    
  }
  
  public int getEdat()
  {
    return (edat);
  }
  
  /**
   * Fetches only when no fetch is running, the view is active, and the owner is in front or this
   * is the first tick.
   */
  public void onTimer(TimerEx sender) 
  {
    if (!working && active && (owner.getActivity().isInFront() || firstTime))
    {
      working   = true;
      firstTime = false;
      
      ErrorEx    error   = new ErrorEx();
      String     address = FileUtils.concatFolder(AppParams.WEB, "PublicitatConnector");
      InputStream in      = null;
      String     res     = null;
      HashMap<String, Object>    params  = new HashMap<String, Object>();
      
      // Resolved once from the default locale and then kept in the field for later ticks.
      if (lang == null)
        lang = StringUtils.notNull(LocaleUtils.getISO1Language(Locale.getDefault()));
      
      params.put("lang",          lang);
      params.put("package",       ((Activity)owner.getActivity()).getApplicationContext().getPackageName());
      params.put("edat",          edat);

      String encodedParams = HttpUtils.encodeParams(params); 
      HttpURLConnection con = HttpUtils.requestUrlConnection(address,
                                                             HttpUtils.POST,
                                                             encodedParams,
                                                             null,
                                                             owner.getSessionId(),
                                                             5000,
                                                             error);
      String s = HttpUtils.getSessionId(con); 
      
      if (!StringUtils.isEmpty(s))
        owner.setSessionId(s);
           
      in = HttpUtils.getInputStream(con, address, error);
      
      if (in != null && error.getError() == null)
        res = StreamUtils.inputStreamToString(in, "utf-8", error);

      HttpUtils.disconnect(con, error);
   
      // For the reply "ad.png|package:com.x|42" the image is "ad.png", the link is "package:com.x"
      // and the id is "42"; the image is then fetched from WEB + "thumbals/ad.png".
      if (res != null && error.getError() == null)
      {
        bannerImage = StringUtils.getParam(res, '|', 0);
        bannerLink  = StringUtils.getParam(res, '|', 1);
        bannerId    = StringUtils.getParam(res, '|', 2);
        
        if (bannerImage != null) 
        {
          String imgAdr = FileUtils.concatFolder(AppParams.WEB, "thumbals/" + bannerImage);

          // The download is skipped when the view was deactivated during the request, leaving the
          // previous banner.
          if (active)
            banner = AppParams.getHttpImage(imgAdr, "image", new ErrorEx());
        }
        else
          banner = null;
      }
      
      // Sent even when the fetch failed, so refresh runs every working tick and keeps the last
      // banner if nothing new arrived.
      Message msg = handler.obtainMessage();
      handler.sendMessage(msg);

      working = false;      
    }
  }
    
  public void refresh()
  {
    if (active)
    {
      if (banner != null)
      {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
    
        // Uses the shorter screen side so the strip fits in both orientations: 1080x1920 gives w
        // 1080, factor 3.375 and a height of 168 pixels.
        if (w > h) w = h; // width < height és el costat mes petit que ocuparia la publi quan estigues en landscape
    
        double wFactor = w / 320.0;
        LayoutParams lp = new LayoutParams(w, (int)(50.0 * wFactor)); //320 x 50
        setLayoutParams(lp);

        setBackgroundDrawable(banner);
      }
    
      // A new listener replaces the previous one on each refresh, and it reads the current
      // bannerLink when clicked.
      if (bannerImage != null)
        setOnClickListener(new OnClickListener() 
        {
          public void onClick(View v) 
          {
            String address  = bannerLink;
            String action   = StringUtils.getParam(bannerLink, ':', 0);
            
            // A null launch intent means the package is not installed, so the click is reported as
            // a new install; the click is reported only when the banner has an id.
            if (action.equalsIgnoreCase("package"))
            { 
              String pack = StringUtils.getParam(bannerLink, ':', 1);
              Intent intent =((Activity)owner.getActivity()).getPackageManager().getLaunchIntentForPackage(pack);
              boolean newInstall = false;
              
              if (intent == null)
                newInstall = true;
                
              if (StringUtils.isNotEmpty(bannerId))
                bannerClick(bannerId, newInstall);

              AppParams.openPackage((Activity)owner.getActivity(), pack);
            } 
            else if (action.equalsIgnoreCase("http"))
              AppParams.openUrl((Activity)owner.getActivity(), address);
            else
              AppParams.openUrl((Activity)owner.getActivity(), address);
          }
        });
    }
  }
  
  /**
   * Detaches and deactivates the view but leaves the timer running; later ticks skip fetching
   * because active is false.
   */
  public void removeView() 
  {
    active = false;
    ViewGroup parent = (ViewGroup)getParent();

    if (parent != null) 
    {
      parent.removeView(this);
    }
  }
  
  public void setEdat(int edat)
  {
    this.edat = edat;
  }
  
  public void setLanguage(String lang)
  {
    this.lang = lang;
  }
  
  /**
   * The timer starts only when stopped, so repeated calls do not stack timers; the first tick
   * comes after 10, then every DELAY. Call this after adding the view to a parent, or active stays
   * false and nothing is fetched or shown.
   */
  public void start()
  {
    if (timer.getStatus() == TimerEx.STOPPED)
      timer.start(this, 10, DELAY);
    
    initializated = true;
    
    if (getParent() != null)
      active = true;
  }
}
