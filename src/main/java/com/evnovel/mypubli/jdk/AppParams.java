/*
 * Fetches ad and upgrade settings for an app from a remote service and applies them to the hosting
 * activity's views. init() posts the package name on a background thread, parses the JSON reply
 * into the shared params map, and reports back through PubliInterface.onHandle with
 * "INIT_PUBLICITAT". initPublicitat() then reads params to pick the banner network, interstitial
 * network and position, fills one of two surfaces, and checks whether an upgrade or a replacement
 * package must be offered. showInterstitial() and exit() depend on serverUrl, which init() sets.
 * openDialog() and openPackage() send the user to an installed app or its store page.
 */
package com.evnovel.mypubli.jdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.locale.LocaleUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.startapp.android.publish.banner.Banner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class AppParams
{
	//-- CONSTANTS --
	public static final int SHOW_NONE = 0;
	/**
	 * Network codes that initPublicitat picks from the server strings DEFAULT, ADMOB, MYPUBLI,
	 * APPBRAIN and NONE, and that showInterstitial dispatches on.
	 */
	public static final int SHOW_ADMOB = 1;
	public static final int SHOW_MY_PUBLI = 3;
	public static final int SHOW_APP_BRAIN = 4;
	public static final int POSITION_TOP = 0;
	public static final int POSITION_BOTTOM = 1;

	private final String PUBLI_JDK_VERSION = "v1.0.18";

	/**
	 * Read once when the class loads, from the system property "mypubli.url", or empty when that
	 * property is unset; init() uses it as the first server.
	 */
	final static String URL = System.getProperty("mypubli.url", "");
	final static String SECOND_URL = "";
	final static String WEB = System.getProperty("mypubli.url", "");

	//-- VARIABLES --
	private String serverUrl = null;
	/**
	 * Session id captured from each response in getHttpService and sent on the next request, so
	 * later calls reuse the same server session.
	 */
	private String sessionId = null;

	/**
	 * Fallbacks used when the server sends DEFAULT, nothing, or an unknown name; the no-argument
	 * initPublicitat passes them on, so setDefault, setDefaultPosition and the id setters must run
	 * before it.
	 */
	private int DEFAULT_PUBLI_NETWORK = SHOW_MY_PUBLI;
	private int DEFAULT_INTERSTITIAL = SHOW_NONE;
	private int DEFAULT_POSITION = POSITION_TOP;
	private String ADMOB_BANNER_ID = "none";
	private String ADMOB_INTERTITIAL_ID = "none";
	private String SETTINGS_FIRST_TIME = null;
	private boolean autoUpgrade = true;
	private boolean firstTime = true;

	private PubliInterface activity = null;
	private Banner admobView;
	private boolean initialitzed = false;
	private Gson json = null;
	private String lang = null;
	private PubliView myPubliView = null;
	/**
	 * Holds this instance so the anonymous Runnable and listeners can pass it on, since inside
	 * them "this" is the inner object.
	 */
	private AppParams owner = null;
	private String packageName = null;
	/**
	 * Holds both String and Boolean values (autoUpgrade, firstTime), which is why getParam falls
	 * back to toString.
	 */
	private Map params = null;
	private ErrorEx serverError = null;
	private SharedPreferences settings = null;
	private boolean showedNewPackageDialog = false;
	private boolean showedUpgradeVersionDialog = false;
	private ViewGroup surfaceBottom = null;
	private ViewGroup surfaceTop = null;

	/**
	 * Set from the defaults at construction and changed afterwards only by initPublicitat;
	 * showInterstitial() reads intertitialNetwork.
	 */
	int publiNetwork = DEFAULT_PUBLI_NETWORK;
	int intertitialNetwork = DEFAULT_INTERSTITIAL;

	private final int MESSAGE_LANGUAGE = 0;
	private final int MESSAGE_TITLE = 1;
	private final int MESSAGE_UPGRADE = 2;
	private final int MESSAGE_REPLACE = 3;
	private final int MESSAGE_OK = 4;
	/**
	 * Each row starts with an upper-case language code, then the title, upgrade text, replace text
	 * and button label, indexed by the MESSAGE_ constants; row 0 is the fallback.
	 */
	private final String[][] MESSAGES = {
			{"EN", // MESSAGE_LANGUAGE
			"Notice", // MESSAGE_TITLE
			"To run, you must upgrade the latest version of this application", //  MESSAGE_UPGRADE
			"To run, this version must be replaced", // MESSAGE_REPLACE
			"Go to a Google Play"}, // MESSAGE_OK
			{"CA", // MESSAGE_LANGUAGE
			"Avís", // MESSAGE_TITLE
		    "Per a poder utilitzar aquesta aplicació has de descarregar l'última versió", // MESSAGE_UPGRADE
		    "Per a poder utilitzar aquesta aplicació has de substituir-la per una de nova", // MESSAGE_REPLACE
		    "Anar a Google Play"},
			{"ES", // MESSAGE_LANGUAGE
		    "Aviso", // MESSAGE_TITLE
		    "Para poder funcionar debe descargar la última versión de esta aplicación", // MESSAGE_UPGRADE
		    "Para poder funcionar debe sustituir esta versión por otra más reciente", // MESSAGE_REPLACE
			"Ir a Google Play"},
			{"FR", // MESSAGE_LANGUAGE
			"Délai", // MESSAGE_TITLE
		    "Pour fonctionner, vous devez télécharger la dernière version", // MESSAGE_UPGRADE
		    "Pour exécuter cette version doit être remplacé", // MESSAGE_REPLACE
			"Accéder à Google Play" // MESSAGE_OK
			},
			{"IT", // MESSAGE_LANGUAGE
			"Avviso", // MESSAGE_TITLE
			"Per funzionare è necessario scaricare l'ultima versione", // MESSAGE_UPGRADE
		    "Per eseguire questa versione deve essere sostituito", // MESSAGE_REPLACE
			"Vai a Google Play" // MESSAGE_OK
			},
			{"PT", // MESSAGE_LANGUAGE
			"Aviso", // MESSAGE_TITLE
			"Para funcionar você deve baixar a versão mais recente", // MESSAGE_UPGRADE
		    "Para executar esta versão deve ser substituído", // MESSAGE_REPLACE
			"Vá para Google Play" // MESSAGE_OK
			}
	};

	//-- CONSTRUCTOR --
	public AppParams(PubliInterface publiActivity, String appPackageName)
	{
		packageName = appPackageName;
		activity = publiActivity;
		owner = this;
		// The key includes the package name, and getPreferences stores it in this activity's
		// private preferences, so the flag survives restarts until init() clears it.
		SETTINGS_FIRST_TIME = ((Activity) publiActivity).getPackageName() + ".publi.firstTime";
		settings = ((Activity) publiActivity).getPreferences(Activity.MODE_PRIVATE);
		firstTime = settings.getBoolean(SETTINGS_FIRST_TIME, true);
		// Only fields marked @Expose in PubliTransport are filled when the reply is parsed.
		json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		params = new HashMap();
		serverError = new ErrorEx();
	}

	//-- METHODS PRIVATE --
	private void addVariables(String variables)
	{
		if (StringUtils.isNotEmpty(variables))
		{
			// Each line of the server's variables text is one "name = value" pair; for example
			// "color = red" stores color -> "red". Blank names are skipped, and a repeated name
			// overwrites the earlier value.
			String[] ss = variables.split(System.getProperty("line.separator"));
			if ((ss != null) && (ss.length > 0))
			{
                for (int i = 0; i < ss.length; i++)
                {
					String paramName = StringUtils.getParam(ss[i], '=', 0).trim();
					String paramValue = StringUtils.getParam(ss[i], '=', 1).trim();
					if (StringUtils.isNotEmpty(paramName))
					{
						params.put(paramName, paramValue);
					}
                }
			}
		}
	}

	//-- METHODS STATIC --
	public static Drawable getHttpImage(String uri, String fileName, ErrorEx error)
	{
		Drawable d = null;
		// Plain GET with timeout value 5000; every failure is reported through error, and the
		// method then returns null.
		HttpURLConnection con = HttpUtils.requestUrlConnection(uri, HttpUtils.GET, null, null, null, 5000, error);
		if (error.getError() == null)
		{
			InputStream is = HttpUtils.getInputStream(con, uri, error);
			if ((is != null) && (error.getError() == null))
			{
				try
				{
					// fileName is passed only as the source name for the decoded drawable.
					d = Drawable.createFromStream(is, fileName);
				}
				catch (OutOfMemoryError e)
				{
					d = null;
					// Running out of memory while decoding a large image is recorded as
					// OUT_OF_MEMORY instead of crashing the caller.
					String[] s = {"CODE: OUT_OF_MEMORY", "DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + e.getMessage()};
					error.setError("OUT_OF_MEMORY", s);
				}
				catch (Exception e)
				{
					d = null;
					String[] s = {"DESCRIPTION: No s'ha pogut carregar la imatge", "EXCEPTION: " + e.getMessage()};
					error.setError("UNKNOW_ERROR", s);
				}
			}
		}
		con.disconnect();
		return d;
	}

    public static boolean openPackage(Activity activity, String _package)
    {
        return openPackage(activity, _package, true);
    }

    public static boolean openPackage(Activity activity, String _package, boolean current)
    {
        boolean ret = false;
        if (_package != null)
        {
            Intent intent = null;
            // Opens the app itself only when it is a different installed package and current is
            // true. Its own package, current=false, or a package with no launch intent (not
            // installed) falls through to the store page.
            boolean isCurrent = StringUtils.equals(activity.getApplicationContext().getPackageName(), _package, false);
            if (!isCurrent && current)
            {
                intent = activity.getPackageManager().getLaunchIntentForPackage(_package);
            }
            if (intent == null)
            {
                intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + _package));
            }
            activity.startActivity(intent);
        }
        else
        {
            ret = true;
        }
        return ret;
    }

    public static void openUrl(Activity activity, String url)
    {
    	if (url != null)
    	{
    		if (!StringUtils.copy(url, 0, 4).equalsIgnoreCase("http"))
    		{
    			url = "http://" + url;
    		}
    		Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
    		activity.startActivity(intent);
    	}
    }

	//-- METHODS PUBLIC --
	public void destroy()
	{
		if (myPubliView != null)
		{
			myPubliView.free();
		}
	}

	public void exit()
	{
		// startActivity does not block, so the completion event is sent right after the
		// interstitial is launched, not after it closes.
		showInterstitial();
		activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
	}

	PubliInterface getActivity()
	{
		return activity;
	}

	public int getAppVersion()
	{
		// Compared with the server's upgradeVersion in initPublicitat; any server version above 1
		// triggers the upgrade branch.
		return 1;
	}

	public boolean getAutoUpgrade()
	{
		return autoUpgrade;
	}

	public String getNewPackage()
	{
		return ((params == null) ? null : (String) params.get("newPackage"));
	}

	public String getParam(String param)
	{
		Object o = ((params == null) ? null : params.get(param));
		// Never returns null: a missing key gives "". So the null checks in initPublicitat never
		// match, and an absent value is handled as an unknown name.
		return ((o == null) ? "" : ((o instanceof String) ? (String) o : o.toString()));
	}

	public Map getParams()
	{
		return params;
	}

	public String getParamsAsString()
	{
		StringBuilder strB = new StringBuilder();
		Iterator it = params.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry e = (Map.Entry) it.next();
			strB.append(e.getKey()).append(" = ").append(e.getValue()).append("\n");
		}
		return strB.toString();
	}

	public String getPubliNetwork()
	{
		return ((params == null) ? null : (String) params.get("publiNetwork"));
	}

	String getSessionId()
	{
		return sessionId;
	}

	public int getVersion()
	{
		if (params == null)
		{
			return 0;
		}
		else
		{
			// A missing or unparsable upgradeVersion counts as 0, so it never triggers an upgrade.
			return StringToNumber.intValue((String) params.get("upgradeVersion"), 0);
		}
	}

	public void init()
	{
		(new Thread(new Runnable()
		{
			// Runs off the UI thread because it does network I/O; params, serverUrl and firstTime
			// are written here and read later by the UI-side methods.
			public void run()
			{
				ErrorEx error = new ErrorEx();
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("package", packageName);
				requestParams.put("action", "getApp");
				if (firstTime)
				{
					// Sent only until a reply has been parsed once, because success stores
					// firstTime=false in preferences.
					requestParams.put("firstTime", "T");
				}
				serverUrl = URL;
				String uri = FileUtils.concatFolder(serverUrl, "apis");
				String info = getHttpService(uri, requestParams, error);
				// On failure the error is cleared and the second server is tried; if both fail,
				// serverUrl becomes null, which later disables the MYPUBLI interstitial.
				if (error.getError() != null)
				{
					params.put("server 1 offline", uri);
					error.clearErrors();
					serverUrl = SECOND_URL;
					uri = FileUtils.concatFolder(serverUrl, "apis");
					info = getHttpService(uri, requestParams, error);
					if (error.getError() != null)
					{
						params.put("server 2 offline", uri);
						serverUrl = null;
					}
				}
				if (info != null)
				{
					PubliTransport pt;
		        	try
		        	{
		        		// Every parse failure is stored in serverError rather than the local
		        		// error, leaves pt null, and ends in the "Datos erróneos" entry below.
		        		pt = json.fromJson(info, PubliTransport.class);
		        	}
		        	catch (JsonSyntaxException e)
		        	{
		        		pt = null;
		        		String[] s = {"DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage()};
		        		serverError.setError("JSON_ERROR", s);
		        	}
		        	catch (JsonIOException e)
		        	{
		        		pt = null;
		        		String[] s = {"DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage()};
		        		serverError.setError("JSON_ERROR", s);
		        	}
		        	catch (IllegalArgumentException e)
		        	{
		        		pt = null;
		        		String[] s = {"DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage()};
		        		serverError.setError("JSON_ERROR", s);
		        	}
		        	catch (Exception e)
		        	{
		        		pt = null;
		        		String[] s = {"DESCRIPTION: Error de serialització", "CODE: SYNTAX_ERROR", "EXCEPTION: " + e.getMessage()};
		        		serverError.setError("JSON_ERROR", s);
		        	}
					if (pt != null)
					{
						// publiNetwork format: banner:bannerId:intertitial:intertitialId
						String pn = StringUtils.notEmpty(pt.getPubliNetwork(), "error");
						// A missing value becomes "error"; as a banner name it matches nothing, so
						// initPublicitat falls back to the default network. Empty ids are not
						// stored, so getParam later returns "" for them.
						String banner = StringUtils.getParam(pn, ':', 0);
						String bannerId = StringUtils.getParam(pn, ':', 1);
						String intertitial = StringUtils.getParam(pn, ':', 2);
						String intertitialId = StringUtils.getParam(pn, ':', 3);

						params.put("publiService", uri);
						params.put("banner", banner);
						if (StringUtils.isNotEmpty(bannerId))
						{
							params.put("bannerId", bannerId);
						}
						params.put("intertitial", intertitial);
						if (StringUtils.isNotEmpty(intertitialId))
						{
							params.put("intertitialId", intertitialId);
						}
						params.put("newPackage", pt.getPackage());
						params.put("upgradeVersion", NumberToString.toString(pt.getVersio()));
						addVariables(pt.getVariables());
						// Committed synchronously, so the next launch no longer sends firstTime=T.
						firstTime = false;
						SharedPreferences.Editor ed = settings.edit();
						ed.putBoolean(SETTINGS_FIRST_TIME, firstTime);
						ed.commit();
					}
					else
					{
						params.put("error", "Datos erróneos");
					}
				}
				else
				{
					params.put("error", "Servidor no encontrado");
				}
				// Added whether or not the server answered, so showVariables always lists these.
				params.put("publiJdkVersion", PUBLI_JDK_VERSION);
				params.put("appVersion", "v" + getAppVersion());
				params.put("autoUpgrade", autoUpgrade);
				params.put("firstTime", firstTime);
				
				if (activity != null)
				{
					// Called on the background thread, not the UI thread; a handler that touches
					// views must switch threads before calling initPublicitat.
					activity.onHandle(owner, "INIT_PUBLICITAT", null);
				}
			}
		})).start();
	}

	public void initPublicitat()
	{
		initPublicitat(DEFAULT_PUBLI_NETWORK, DEFAULT_INTERSTITIAL, ADMOB_BANNER_ID, ADMOB_INTERTITIAL_ID, surfaceTop, surfaceBottom);
	}

	public void initPublicitat(int defaultPubliNetwork, int defaultInterstitial, String admobBannerId, String admobInterstitialId, ViewGroup sTop, ViewGroup sBottom)
	{
		// View setup runs only on the first call; the upgrade check after this block runs on every
		// call.
		if (!initialitzed)
		{
			initialitzed = true;
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(new Date());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			String position = getParam("position");
			// An hourly key overrides the general one; for example at 13:xx "banner_13h" is read
			// first and "banner" only if it is empty.
			String banner = getParam("banner_" + hour + "h");
			if (StringUtils.isEmpty(banner))
			{
				banner = getParam("banner");
			}
			String intertitial = getParam("intertitial_" + hour + "h");
			if (StringUtils.isEmpty(intertitial))
			{
				intertitial = getParam("intertitial");
			}
			String bannerId = getParam("bannerId");
			String intertitialId = getParam("intertitialId");
	
			// Since getParam returns "" for a missing key, an absent position matches neither TOP
			// nor BOTTOM and takes DEFAULT_POSITION.
			int pos = POSITION_TOP;
			if (position == null)
			{
				pos = POSITION_TOP;
			}
			else
			{
				if (position.equalsIgnoreCase("TOP"))
				{
					pos = POSITION_TOP;
				}
				else
				{
					if (position.equalsIgnoreCase("BOTTOM"))
					{
						pos = POSITION_BOTTOM;
					}
					else
					{
						pos = DEFAULT_POSITION;
					}
				}
			}
	
			// Names are case-insensitive; an empty or unknown name, like DEFAULT, uses the
			// argument passed in, not the stored field.
			if ((banner == null) || banner.equalsIgnoreCase("DEFAULT"))
			{
				publiNetwork = defaultPubliNetwork;
			}
			else
			{
				if (banner.equalsIgnoreCase("ADMOB"))
				{
					publiNetwork = SHOW_ADMOB;
				}
				else
				{
					if (banner.equalsIgnoreCase("MYPUBLI"))
					{
						publiNetwork = SHOW_MY_PUBLI;
					}
					else
					{
						if (banner.equalsIgnoreCase("APPBRAIN"))
						{
							publiNetwork = SHOW_APP_BRAIN;
						}
						else
						{
							if (banner.equalsIgnoreCase("NONE"))
							{
								publiNetwork = SHOW_NONE;
							}
							else
							{
								publiNetwork = defaultPubliNetwork;
							}
						}
					}
				}
			}
	
			if ((intertitial == null) || intertitial.equalsIgnoreCase("DEFAULT"))
			{
				intertitialNetwork = defaultInterstitial;
			}
			else
			{
				if (intertitial.equalsIgnoreCase("ADMOB"))
				{
					intertitialNetwork = SHOW_ADMOB;
				}
				else
				{
					if (intertitial.equalsIgnoreCase("MYPUBLI"))
					{
						intertitialNetwork = SHOW_MY_PUBLI;
					}
					else
					{
						if (intertitial.equalsIgnoreCase("APPBRAIN"))
						{
							intertitialNetwork = SHOW_APP_BRAIN;
						}
						else
						{
							if (intertitial.equalsIgnoreCase("NONE"))
							{
								intertitialNetwork = SHOW_NONE;
							}
							else
							{
								intertitialNetwork = defaultInterstitial;
							}
						}
					}
				}
			}
			
			// Both surfaces are emptied first. Bottom is used only when the position is BOTTOM and
			// sBottom exists; otherwise top is used and bottom is hidden.
			if (sTop != null)
			{
				sTop.removeAllViews();
			}
			if (sBottom != null)
			{
				sBottom.removeAllViews();
			}
			ViewGroup surface = sTop;
			if ((pos == POSITION_BOTTOM) && (sBottom != null))
			{
				surface = sBottom;
				if (sTop != null)
				{
					sTop.setVisibility(View.GONE);
				}
			}
			else
			{
				if (sBottom != null)
				{
					sBottom.setVisibility(View.GONE);
				}
			}
			if (surface != null)
			{
				surface.setVisibility(View.VISIBLE);
				// With SHOW_NONE the chosen surface is hidden again, so neither surface stays
				// visible.
				if (publiNetwork == SHOW_NONE)
				{
					surface.setVisibility(View.GONE);
				}
				else
				{
					if (publiNetwork == SHOW_ADMOB)
					{
						if (StringUtils.isEmpty(bannerId))
						{
							bannerId = admobBannerId;
						}
					}
					if (publiNetwork == SHOW_MY_PUBLI)
					{
						// The view gets this instance so it can read params and the session;
						// destroy() frees it.
						myPubliView = new PubliView(owner);
						surface.addView(myPubliView);
						myPubliView.start();
					}
			
					// With no interstitial id, the banner id is used, including the passed id that
					// replaced an empty id for SHOW_ADMOB.
					if (StringUtils.isEmpty(intertitialId))
					{
						intertitialId = bannerId;
					}

					if (StringUtils.isEmpty(intertitialId) == false)
					{
					}
				}
			}
		}

		if (activity != null)
		{
			boolean au = StringToNumber.booleanValue(getParam("autoUpgrade"), autoUpgrade);
			String newPackage = getNewPackage();
			// For example upgradeVersion "2" gives 2 > 1, so with autoUpgrade on the upgrade
			// dialog appears once per instance; later calls, or autoUpgrade off, go to needUpgrade
			// instead.
			if (getVersion() > getAppVersion())
			{
				if (au && !showedNewPackageDialog)
				{
					showedNewPackageDialog = true;
					openDialog(MESSAGE_UPGRADE, packageName, false);
				}
				else
				{
					activity.needUpgrade();
				}
			}
			else
			{
				if (StringUtils.isNotEmpty(newPackage))
				{
					if (au && !showedUpgradeVersionDialog)
					{
						showedUpgradeVersionDialog = true;
						// No launch intent means the new package is not installed, so the replace
						// dialog points to its store page; otherwise it is opened and this
						// activity finishes.
						if (((Activity) activity).getPackageManager().getLaunchIntentForPackage(newPackage) == null)
						{
							openDialog(MESSAGE_REPLACE, newPackage, true);
						}
						else
						{
							openPackage((Activity) activity, newPackage, true);
							((Activity) activity).finish();
						}
					}
					else
					{
						activity.newPackage(newPackage);
					}
				}
			}
		}
	}

	public void openDialog(int what, final String _package, final boolean current)
	{
		// Matches the upper-cased ISO language code against column 0; for example "ca" finds the
		// "CA" row, while an unlisted language uses row 0.
		String lang = StringUtils.toUpperCase(LocaleUtils.getISO1Language(Locale.getDefault()));
		int pos = -1;
		for (int i = 0; ((pos == -1) && (i < MESSAGES.length)); i++)
		{
			if (MESSAGES[i][MESSAGE_LANGUAGE].equals(lang))
			{
				pos = i;
			}
		}
		if (pos == -1)
		{
			pos = 0;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity) activity);
		builder.setTitle(MESSAGES[pos][MESSAGE_TITLE]);
		builder.setMessage(MESSAGES[pos][what]);
		builder.setCancelable(true);
		builder.setPositiveButton(MESSAGES[pos][MESSAGE_OK], new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
	        	// dialog.cancel() also fires the OnCancelListener, so pressing the button finishes
	        	// the activity too, right after the store page or app opens.
	        	openPackage((Activity) activity, _package, current);
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			// Leaving the dialog with back also closes the activity, so the app cannot go on
			// without upgrading.
			public void onCancel(DialogInterface dialog)
			{
				((Activity) activity).finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void setAdmobId(String id)
	{
		ADMOB_BANNER_ID = id;
	}

	public void setAdmobIntertitialId(String id)
	{
		ADMOB_INTERTITIAL_ID = id;
	}

	public void setAutoUpgrade(boolean b)
	{
		autoUpgrade = b;
	}

	public void setDefault(int defaultPubliNetwork, int defaultInterstitial)
	{
		// Does not change publiNetwork or intertitialNetwork until initPublicitat runs.
		DEFAULT_PUBLI_NETWORK = defaultPubliNetwork;
		DEFAULT_INTERSTITIAL = defaultInterstitial;
	}

	public void setDefaultPosition(int position)
	{
		DEFAULT_POSITION = position;
	}

	public void setLanguage(String _lang)
	{
		lang = _lang;
		// Stored both for the interstitial intent and in params, and pushed to the live banner
		// view if one exists.
		params.put("language", _lang);
		if (myPubliView != null)
		{
			myPubliView.setLanguage(_lang);
		}
	}

	void setSessionId(String id)
	{
		sessionId = id;
	}

	public void setSurface(ViewGroup sTop, ViewGroup sBottom)
	{
		surfaceTop = sTop;
		surfaceBottom = sBottom;
	}

	public void showInterstitial()
	{
		showInterstitial(intertitialNetwork);
	}

	public void showInterstitial(int network)
	{
		if (network != SHOW_NONE)
		{
			if (network == SHOW_ADMOB)
			{
				// AdMob interstitials are not shown
			}
			else
			{
				if (network == SHOW_MY_PUBLI)
				{
					// serverUrl is null before init() sets it and after both servers failed; in
					// those cases no interstitial is shown.
					if (serverUrl != null)
					{
						Intent intent = new Intent((Activity) owner.getActivity(), InterstitialActivity.class);
						intent.putExtra("LANG", lang);
						intent.putExtra("URL", serverUrl);
						((Activity) owner.getActivity()).startActivity(intent);
					}
				}
			}
		}
	}

	public void showVariables()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity) activity);
		builder.setTitle("Variables");
		// Lines appear in HashMap order, which is not the order they were added.
		builder.setMessage(getParamsAsString());
		builder.setCancelable(true);
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private String getHttpService(String url, Map<String, String> requestParams, ErrorEx error)
	{
		String ret = null;
		// POSTs the encoded parameters with the current session id and timeout value 5000. A new
		// session id in the reply replaces the stored one, and the body is read as UTF-8 only if
		// no error occurred, otherwise null is returned.
		HttpURLConnection con = HttpUtils.requestUrlConnection(url, HttpUtils.POST, HttpUtils.encodeParams(requestParams), null, sessionId, 5000, error);
		String newSessionId = HttpUtils.getSessionId(con);
		if (!StringUtils.isEmpty(newSessionId))
		{
			setSessionId(newSessionId);
		}
		InputStream is = HttpUtils.getInputStream(con, url, error);
		if ((is != null) && (error.getError() == null))
		{
			ret = StreamUtils.inputStreamToString(is, "utf-8", error);
		}
		HttpUtils.disconnect(con, error);
		return ret;
	}
}
