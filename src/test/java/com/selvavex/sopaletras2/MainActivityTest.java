/*
 * Drives MainActivity's word-search game end to end under Robolectric. Before each test a fresh
 * activity is set up and the looper is run until its board is generated and drawn; after each test
 * it is torn down. The board is read back by decoding the GameView's JSON into a Mapa, so every
 * read is a separate snapshot that later moves don't change. Touches are synthesized at the
 * centres of the cells' stored rects. Menu items and the screens they open are driven by helpers
 * that check the started intent, build that screen from it, let a lambda act on it and feed its
 * result back through receiveResult.
 */
package com.selvavex.sopaletras2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.selvavex.sopaletras2.classes.Mapa;
import com.selvavex.sopaletras2.classes.Paraula;
import com.selvavex.sopaletras2.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Reassigned by start(), which aGameUnderWayComesBack calls a second time to build a new
     * activity after stop().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;


    @Before
    public void start() throws Exception
    {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup() alone is not enough because the board is only ready after the looper runs, so
        // every test starts with a finished board.
        waitBoard();
    }


    @After
    public void stop()
    {
        controller.pause().stop().destroy();
    }


    private GameView gameView()
    {
        // Looked up on each call because a new game replaces the container's first child, and
        // tests compare these views by identity.
        return (GameView) ((ViewGroup) activity.findViewById(R.id.gameSurface)).getChildAt(0);
    }


    private Mapa mapa()
    {
        // A new Mapa is decoded on every call, so one taken earlier keeps its old values and can
        // serve as the "before" state.
        return new Gson().fromJson(gameView().getJsonMapa(), Mapa.class);
    }


    /**
     * Runs the main looper until the board is generated and drawn.
     */
    private Mapa waitBoard() throws Exception
    {
        // At most 500 rounds, each an idle pass plus a 20 ms sleep, so about ten seconds before
        // failing with "no board".
        for (int cont1 = 0; cont1 < 500; cont1++)
        {
            shadowOf(activity.getMainLooper()).idle();
            Mapa mapa = mapa();
            // Ready means preparat is set and the last cell, rect[cols - 1][lins - 1] (rect is
            // indexed column first), already has its screen rectangle; on an 8x8 map that is
            // rect[7][7].
            if ((mapa != null) && mapa.preparat && (mapa.rect[mapa.cols - 1][mapa.lins - 1] != null))
            {
                return mapa;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no board");
    }


    private void drag(Mapa mapa, int x1, int y1, int x2, int y2)
    {
        // All three events share one down time and event time; only the action and position
        // differ.
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int action : actions)
        {
            // DOWN lands on (x1, y1), while MOVE and UP both land on (x2, y2), so the gesture
            // jumps straight from the start cell to the end cell.
            int col = (action == MotionEvent.ACTION_DOWN) ? x1 : x2;
            int lin = (action == MotionEvent.ACTION_DOWN) ? y1 : y2;
            // Positions come from the rects stored in the decoded map, so they match the layout
            // the view itself used.
            MotionEvent event = MotionEvent.obtain(time, time, action, mapa.rect[col][lin].centerX(), mapa.rect[col][lin].centerY(), 0);
            gameView().dispatchTouchEvent(event);
            event.recycle();
        }
    }


    private Intent findAll() throws Exception
    {
        Mapa mapa = waitBoard();
        for (Paraula paraula : mapa.paraules)
        {
            // Each word is dragged from its end back to its start, so finding must also work
            // against the word's direction.
            drag(mapa, paraula.x2, paraula.y2, paraula.x1, paraula.y1);
        }
        // Finding the last word makes the activity start the score screen for a result; that
        // request is returned, and this throws NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }


    private Intent menu(int id)
    {
        // Selects the item as the options panel would; the activity must report it handled, and
        // the screen it started for a result is returned.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(id)));
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }


    /**
     * Builds the screen that the request starts, lets the player act on it, and hands its result
     * back.
     */
    private void answer(Intent request, Class<? extends Activity> type, Consumer<Activity> player)
    {
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, request).setup().get();
        player.accept(screen);
        // Every player action used here must finish the screen, otherwise its result code and data
        // would not be final.
        assertTrue(screen.isFinishing());
        // Hands the screen's result code and data back to MainActivity as the result of this same
        // request.
        shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }


    private String[] records()
    {
        // The records menu passes the saved records as the STRINGS extra, so the list is read
        // without building that screen.
        return menu(R.id.menuRecords).getStringArrayExtra("STRINGS");
    }


    @Test
    public void newGameFillsTheBoardWithItsWords() throws Exception
    {
        Mapa mapa = waitBoard();
        List<String> animals = Arrays.asList(activity.getResources().getStringArray(R.array.tema_animals));

        // At least four words are placed, and numParaules starts equal to the word count because
        // nothing has been found yet.
        assertTrue(mapa.paraules.length >= 4);
        assertEquals(mapa.paraules.length, mapa.numParaules);
        for (Paraula paraula : mapa.paraules)
        {
            assertTrue(animals.contains(paraula.paraula));
            // signum gives the step on each axis, -1, 0 or 1; from (2,5) to (5,2) the step is
            // (1,-1), so letter i must sit at (2 + i, 5 - i).
            int dx = Integer.signum(paraula.x2 - paraula.x1);
            int dy = Integer.signum(paraula.y2 - paraula.y1);
            for (int cont1 = 0; cont1 < paraula.paraula.length(); cont1++)
            {
                assertEquals(paraula.paraula.charAt(cont1), mapa.mapa[paraula.x1 + dx * cont1][paraula.y1 + dy * cont1]);
            }
        }
        for (char[] col : mapa.mapa)
        {
            for (char c : col)
            {
                assertTrue(c >= 'A' && c <= 'Z');
            }
        }
        // A frame exists only once the view has locked a canvas on the surface, so this shows the
        // board was actually drawn.
        assertNotNull(((ShadowScreen) Shadow.extract(gameView())).getFrame());
    }


    @Test
    public void dragAlongAWordFindsIt() throws Exception
    {
        Mapa mapa = waitBoard();
        Paraula paraula = mapa.paraules[0];

        // two cells are no word
        int x2 = (paraula.x1 + 1 < mapa.cols) ? paraula.x1 + 1 : paraula.x1 - 1;
        // x2 is the next column, or the previous one when x1 is the last column, so the short drag
        // stays on the board and must leave the count unchanged.
        drag(mapa, paraula.x1, paraula.y1, x2, paraula.y1);
        assertEquals(mapa.numParaules, mapa().numParaules);

        // A full drag in the word's own direction must lower numParaules by one, mark only that
        // word trobada and store its line.
        drag(mapa, paraula.x1, paraula.y1, paraula.x2, paraula.y2);
        Mapa after = mapa();
        assertEquals(mapa.numParaules - 1, after.numParaules);
        assertTrue(after.paraules[0].trobada);
        assertFalse(after.paraules[1].trobada);
        assertNotNull(after.paraules[0].line);
    }


    @Test
    public void lastWordOpensTheScoreAndOkKeepsTheRecord() throws Exception
    {
        Intent score = findAll();
        // The clock stops when the game ends: 100 ms later the time is the same and equals the
        // TIME extra sent to the score screen.
        int time = gameView().getTime();
        Thread.sleep(100);
        assertEquals(time, gameView().getTime());
        assertEquals(time, score.getIntExtra("TIME", -1));

        answer(score, GameScoreActivity.class, screen ->
        {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.adjust_width).getVisibility());
            ((EditText) screen.findViewById(R.id.eNewName)).setText("Ann");
            screen.findViewById(R.id.btnAccept).performClick();
        });
        // Accepting a score is followed by the vote screen, started for a result.
        assertEquals(GooglePlayVoteActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A record is the name, two spaces and tempsAsString(time, true).
        assertArrayEquals(new String[] {"Ann  " + AppUtils.tempsAsString(time, true)}, records());

        // the name is offered next time, and a faster record goes first
        activity.onGameEnd();
        score = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Ann", score.getStringExtra("NAME"));
        // Lowering TIME by one in the request yields a faster record, which must be listed first.
        score.putExtra("TIME", time - 1);
        answer(score, GameScoreActivity.class, screen -> screen.findViewById(R.id.btnAccept).performClick());
        assertEquals("Ann  " + AppUtils.tempsAsString(time - 1, true), records()[0]);
    }


    @Test
    public void cancelOnTheScoreKeepsNoRecord() throws Exception
    {
        // Cancelling the score screen saves no record.
        answer(findAll(), GameScoreActivity.class, screen -> screen.findViewById(R.id.btnCancel).performClick());
        assertEquals(0, records().length);
    }


    @Test
    public void aChoiceStartsANewGameWithItAndCancelChangesNothing() throws Exception
    {
        GameView before = gameView();
        Intent theme = menu(R.id.menuTheme);
        assertEquals("Theme", theme.getStringExtra("CAPTION"));
        answer(theme, ComboActivity.class, screen -> screen.findViewById(R.id.btnCancel).performClick());
        // Cancelling the theme choice keeps the same GameView, so no new game was started.
        assertSame(before, gameView());

        // Picking the entry at index 2 must start a new game whose words all come from the
        // countries array.
        answer(menu(R.id.menuTheme), ComboActivity.class, screen -> ((LinearLayout) screen.findViewById(R.id.comboSurface)).getChildAt(2).performClick());
        assertNotSame(before, gameView());
        List<String> countries = Arrays.asList(activity.getResources().getStringArray(R.array.tema_countries));
        for (Paraula paraula : waitBoard().paraules)
        {
            assertTrue(countries.contains(paraula.paraula));
        }

        // The help entry at index 1 must turn showAjuda off in the next board.
        answer(menu(R.id.menuHelp), ComboActivity.class, screen -> ((LinearLayout) screen.findViewById(R.id.comboSurface)).getChildAt(1).performClick());
        assertFalse(waitBoard().showAjuda);
        // The difficulty and word-count menus offer exactly their resource arrays as choices.
        assertArrayEquals(activity.getResources().getStringArray(R.array.dificultats), menu(R.id.menuDifficulty).getStringArrayExtra("STRINGS"));
        assertArrayEquals(activity.getResources().getStringArray(R.array.quantitats), menu(R.id.menuWords).getStringArrayExtra("STRINGS"));

        before = gameView();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuNewGame));
        assertNotSame(before, gameView());
    }


    @Test
    public void aGameUnderWayComesBack() throws Exception
    {
        Mapa mapa = waitBoard();
        Paraula paraula = mapa.paraules[0];
        drag(mapa, paraula.x1, paraula.y1, paraula.x2, paraula.y2);
        Thread.sleep(100);
        stop();
        // The time is read after stop(), so it includes what was saved when the activity went
        // away; the rebuilt game must restore the letters, the found word and the count, and its
        // time must not go back.
        int time = mapa().time;

        start();
        Mapa resumed = mapa();
        assertArrayEquals(mapa.mapa, resumed.mapa);
        assertTrue(resumed.paraules[0].trobada);
        assertEquals(mapa.numParaules - 1, resumed.numParaules);
        assertTrue(resumed.time >= time);
    }


    @Test
    public void theVoteScreenAsksAgainOnlyAfterAnotherDay() throws Exception
    {
        // After a cancelled score the vote screen follows, and "another day" closes it.
        answer(findAll(), GameScoreActivity.class, screen -> screen.findViewById(R.id.btnCancel).performClick());
        answer(shadowOf(activity).getNextStartedActivityForResult().intent, GooglePlayVoteActivity.class,
                screen -> screen.findViewById(R.id.btnAnotherDay).performClick());

        activity.onGameEnd();
        // Backing out of the score screen also finishes it, and the vote screen is started again.
        answer(shadowOf(activity).getNextStartedActivityForResult().intent, GameScoreActivity.class, screen -> screen.onBackPressed());
        answer(shadowOf(activity).getNextStartedActivityForResult().intent, GooglePlayVoteActivity.class, screen ->
        {
            screen.findViewById(R.id.btnGotoGoogle).performClick();
            // The store button must open a view intent for the app's store page.
            assertEquals("https://play.google.com/store/apps/details?id=com.selvavex.sopaletras2", shadowOf(screen).getNextStartedActivityForResult().intent.getDataString());
        });

        activity.onGameEnd();
        answer(shadowOf(activity).getNextStartedActivityForResult().intent, GameScoreActivity.class, screen -> screen.onBackPressed());
        // After the store button, the next game end starts nothing after the score screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A vote screen built without any request; "already voted" must finish it with result code
        // 3.
        Activity vote = Robolectric.buildActivity(GooglePlayVoteActivity.class).setup().get();
        vote.findViewById(R.id.btnAlreadyVoted).performClick();
        assertEquals(3, shadowOf(vote).getResultCode());
    }
}
