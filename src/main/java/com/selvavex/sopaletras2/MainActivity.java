/*
 * Runs the word-search game screen. onCreate loads the private preferences, sets up the ad
 * parameters and starts a board through newGame, restoring a game that onPause saved. Menu choices
 * open ComboActivity with a request code, and onActivityResult stores the chosen index under the
 * matching preference key and starts a fresh board. When the board reports its end, the saved game
 * is dropped, and either the score screen follows, whose answer may add to the record list kept as
 * Gson JSON, or the rating screen does. Ad library callbacks reach onHandle off the main thread
 * and come back through the handler to refresh.
 */
package com.selvavex.sopaletras2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cat.lib.locale.LocaleUtils;

import com.evnovel.mypubli.jdk.AppParams;
import com.evnovel.mypubli.jdk.PubliInterface;
import com.google.gson.Gson;
import com.selvavex.sopaletras2.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Starts the game: the board, its settings and records, the score and rating screens, the promo
 * and the ads.
 */
public class MainActivity extends Activity implements AppActivity, PubliInterface
{
    /**
     * Set to the latest created instance in onCreate and never cleared here.
     */
    public static Activity act = null;

    /**
     * Each request code tells onActivityResult which screen answered; codes 1 to 4 map to a
     * setting, while 5 to 7 have their own handling.
     */
    private static final int REQUEST_TEMA = 1;
    private static final int REQUEST_DIFICULTAT = 2;
    private static final int REQUEST_AJUDA = 3;
    private static final int REQUEST_PARAULES = 4;
    private static final int REQUEST_SCORE = 5;
    private static final int REQUEST_VOTE = 6;
    private static final int REQUEST_RECORDS = 7;
    private static final int MAX_RECORDS = 10;

    /**
     * Keys of the activity's private preferences; tema, dificultat, ajuda and paraules hold an
     * index chosen from a list.
     */
    private static final String SETTINGS_TEMA = "tema";
    private static final String SETTINGS_DIFICULTAT = "dificultat";
    private static final String SETTINGS_AJUDA = "ajuda";
    private static final String SETTINGS_PARAULES = "paraules";
    private static final String SETTINGS_NAME = "name";
    private static final String SETTINGS_RECORDS = "records";
    private static final String SETTINGS_PARTIDA = "partida";
    private static final String SETTINGS_VOTED = "voted";

    private AppHandler handler = null;
    private AppParams appParams = null;
    private GameView gameView = null;
    private FrameLayout gameSurface = null;
    private Gson json = null;
    /**
     * True only between onResume and onPause; isInFront reports it to the ad library.
     */
    private boolean inFront = false;
    private SharedPreferences settings = null;


    /**
     * A record of the list kept in the preferences.
     */
    private static class Record
    {
        /**
         * Gson maps these fields by name to the stored JSON, as in [{"name":"X","time":6234}];
         * time is in hundredths of a second, as tempsAsString reads it.
         */
        String name;
        int time;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        act = this;
        setContentView(R.layout.activity_main);

        // Preferences private to this activity, holding its settings, records and saved game.
        settings = getPreferences(MODE_PRIVATE);
        json = new Gson();
        handler = new AppHandler(this);
        gameSurface = (FrameLayout) findViewById(R.id.gameSurface);

        new Ads(this);
        new PromoInit(this);

        // Surfaces and language are set before init, which then works from them.
        appParams = new AppParams(this, getPackageName());
        appParams.setSurface((ViewGroup) findViewById(R.id.publiTop), (ViewGroup) findViewById(R.id.publiBottom));
        appParams.setLanguage(LocaleUtils.getISO1Language(Locale.getDefault()));
        appParams.init();

        // Null when no game was saved, which gives a new board.
        newGame(settings.getString(SETTINGS_PARTIDA, null));
    }


    /**
     * Replaces the board by a game of the chosen settings: the saved one when partidaJson is given.
     */
    private void newGame(String partidaJson)
    {
        if (gameView != null)
        {
            // Stops the old board before it is dropped, so it does not keep running behind the new
            // one.
            gameView.stop();
        }
        gameSurface.removeAllViews();

        // The same index picks the theme name from temes and the word list from paraules_temes, so
        // both arrays must list the themes in one order.
        int tema = settings.getInt(SETTINGS_TEMA, 0);
        TypedArray temes = getResources().obtainTypedArray(R.array.paraules_temes);
        // paraules_temes holds resource ids of string arrays, with 0 as the fallback when an entry
        // has none; the typed array is recycled once read.
        String[] paraules = getResources().getStringArray(temes.getResourceId(tema, 0));
        temes.recycle();

        gameView = new GameView(this, getResources().getStringArray(R.array.temes)[tema], new Vector<String>(Arrays.asList(paraules)),
                settings.getInt(SETTINGS_DIFICULTAT, 0), settings.getInt(SETTINGS_AJUDA, 0), settings.getInt(SETTINGS_PARAULES, 0), partidaJson);
        gameSurface.addView(gameView);
    }


    public Gson getJson()
    {
        return json;
    }


    public int getPixels(int dps)
    {
        // Converts density-independent units to pixels by screen density and truncates, so 10 dp
        // at density 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.menuNewGame)
        {
            newGame(null);
        }
        else if (id == R.id.menuTheme)
        {
            openCombo(getResources().getStringArray(R.array.temes), item, REQUEST_TEMA);
        }
        else if (id == R.id.menuDifficulty)
        {
            openCombo(getResources().getStringArray(R.array.dificultats), item, REQUEST_DIFICULTAT);
        }
        else if (id == R.id.menuHelp)
        {
            openCombo(getResources().getStringArray(R.array.ajudes), item, REQUEST_AJUDA);
        }
        else if (id == R.id.menuWords)
        {
            openCombo(getResources().getStringArray(R.array.quantitats), item, REQUEST_PARAULES);
        }
        else if (id == R.id.menuRecords)
        {
            List<Record> records = getRecords();
            String[] strings = new String[records.size()];
            for (int cont1 = 0; cont1 < records.size(); cont1++)
            {
                // Each line is the name, two spaces and the time; 6234 hundredths shows as
                // "01:02.34".
                strings[cont1] = records.get(cont1).name + "  " + AppUtils.tempsAsString(records.get(cont1).time, true);
            }
            openCombo(strings, item, REQUEST_RECORDS);
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    private void openCombo(String[] strings, MenuItem item, int requestCode)
    {
        Intent intent = new Intent(this, ComboActivity.class);
        // ComboActivity gets the choices and the menu title as its caption.
        intent.putExtra("STRINGS", strings);
        intent.putExtra("CAPTION", item.getTitle().toString());
        startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Stays null for the score, vote and records screens, so the closing block stores nothing
        // for them.
        String setting = null;
        if (requestCode == REQUEST_TEMA)
        {
            setting = SETTINGS_TEMA;
        }
        else if (requestCode == REQUEST_DIFICULTAT)
        {
            setting = SETTINGS_DIFICULTAT;
        }
        else if (requestCode == REQUEST_AJUDA)
        {
            setting = SETTINGS_AJUDA;
        }
        else if (requestCode == REQUEST_PARAULES)
        {
            setting = SETTINGS_PARAULES;
        }
        else if (requestCode == REQUEST_SCORE)
        {
            // RESULT_FIRST_USER with data means a name was given; other results still lead on to
            // the rating screen.
            if ((resultCode == RESULT_FIRST_USER) && (data != null))
            {
                addRecord(data.getStringExtra("NAME"), data.getIntExtra("TIME", 0));
            }
            showVote();
        }
        else if ((requestCode == REQUEST_VOTE) && ((resultCode == 1) || (resultCode == 3)))
        {
            // Results 1 and 3 from the rating screen set voted, after which showVote no longer
            // opens it.
            settings.edit().putBoolean(SETTINGS_VOTED, true).commit();
        }

        // ComboActivity returns the chosen index, -1 for Cancel or Back
        if ((setting != null) && (resultCode >= 0))
        {
            // Any new setting discards the current board for a fresh one.
            settings.edit().putInt(setting, resultCode).commit();
            newGame(null);
        }
    }


    private List<Record> getRecords()
    {
        // Falls back to "[]" when nothing is stored, which gives an empty list.
        Record[] records = json.fromJson(settings.getString(SETTINGS_RECORDS, "[]"), Record[].class);
        // Copied into an ArrayList because Arrays.asList has a fixed size, and addRecord inserts
        // and removes.
        return new ArrayList<Record>(Arrays.asList(records));
    }


    /**
     * Keeps the name for next time and the record in the list, fastest first, ten at most.
     */
    private void addRecord(String name, int time)
    {
        List<Record> records = getRecords();
        Record record = new Record();
        record.name = name;
        record.time = time;

        int pos = 0;
        // Stops at the first strictly slower time, so a tie goes after the earlier records: with
        // times 100, 200, 200, 300, a new 200 lands at position 3.
        while ((pos < records.size()) && (records.get(pos).time <= time))
        {
            pos++;
        }
        records.add(pos, record);
        // With ten records kept, a new time slower than all of them lands at index 10 and is
        // removed at once.
        while (records.size() > MAX_RECORDS)
        {
            records.remove(MAX_RECORDS);
        }
        // The name is kept even when the time did not make the list, and it prefills the next
        // score screen.
        settings.edit().putString(SETTINGS_NAME, name).putString(SETTINGS_RECORDS, json.toJson(records)).commit();
    }


    private void showVote()
    {
        if (!settings.getBoolean(SETTINGS_VOTED, false))
        {
            startActivityForResult(new Intent(this, GooglePlayVoteActivity.class), REQUEST_VOTE);
        }
    }


    @Override
    public void onGameEnd()
    {
        // The game is over, so nothing is left to restore at the next start.
        settings.edit().remove(SETTINGS_PARTIDA).commit();
        // Only a valid record opens the score screen; its answer then leads to showVote in
        // onActivityResult.
        if (gameView.isValidRecord())
        {
            Intent intent = new Intent(this, GameScoreActivity.class);
            intent.putExtra("TIME", gameView.getTime());
            intent.putExtra("NAME", settings.getString(SETTINGS_NAME, null));
            startActivityForResult(intent, REQUEST_SCORE);
        }
        else
        {
            showVote();
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        inFront = true;
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        inFront = false;
        // Only a game under way is kept for the next start
        if ((gameView != null) && !gameView.isGameOver())
        {
            settings.edit().putString(SETTINGS_PARTIDA, gameView.getJsonMapa()).commit();
        }
    }


    @Override
    protected void onDestroy()
    {
        if (gameView != null)
        {
            gameView.stop();
        }
        // The board stops before the ad parameters are released.
        appParams.destroy();
        super.onDestroy();
    }


    @Override
    public void onBackPressed()
    {
        // Back does not finish the activity directly; the ad library acts first, and finish comes
        // through refresh on "INTERTITIAL_COMPLITED".
        appParams.exit();
    }


    @Override
    public void refresh(Bundle bundle)
    {
        // Bundles built by onHandle carry the action under "action" and its data under "data".
        String action = bundle.getString("action");

        if ("INIT_PUBLICITAT".equals(action))
        {
            appParams.initPublicitat();
        }
        else if ("INTERTITIAL_COMPLITED".equals(action))
        {
            finish();
        }
    }


    @Override
    public boolean isInFront()
    {
        return inFront;
    }


    @Override
    public void needUpgrade()
    {
        // Opens this app's own package, as the ad library asks when a newer version is required.
        AppParams.openPackage(this, getPackageName(), false);
    }


    @Override
    public void newPackage(String name)
    {
        AppParams.openPackage(this, name);
    }


    /**
     * Comes on AppParams' worker thread: the action goes on to refresh on the UI thread.
     */
    @Override
    public void onHandle(AppParams owner, String action, String data)
    {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("data", data);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
