/*
 * Tests Mapa's board logic on an 8x8 board without Android. placeWords clears the map and tries
 * seven words, passing true only while none has been placed and keeping those colocaParaula
 * returns. cells() rebuilds each word's cells from its two ends, checking that the letters are on
 * the board and that the end lies length - 1 steps from the start. The tests check crossings and
 * filled blanks, lookup in both directions, setLine's marking of valid cells, and the time
 * formatter.
 */
package com.selvavex.sopaletras2.classes;

import static org.junit.Assert.*;

import com.selvavex.sopaletras2.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class MapaTest
{
    private final Mapa mapa = new Mapa(8, 8);

    private List<Paraula> placeWords()
    {
        List<Paraula> placed = new ArrayList<>();
        mapa.clearMapa();
        for (String w : new String[] {"CAVALL", "VACA", "CABRA", "LLAMA", "BALENA", "CAMELL", "ANEC"})
        {
            // A word that doesn't fit comes back null and is skipped; at least two must fit.
            Paraula p = mapa.colocaParaula(w, placed.isEmpty());
            if (p != null)
            {
                placed.add(p);
            }
        }
        assertTrue(placed.size() >= 2);
        return placed;
    }

    private Set<Integer> cells(Paraula p)
    {
        Set<Integer> res = new HashSet<>();
        int dx = Integer.signum(p.x2 - p.x1), dy = Integer.signum(p.y2 - p.y1);
        int n = p.paraula.length();
        // A 4-letter word from (1,2) with step (1,1) must end at (4,5).
        assertEquals(p.x2, p.x1 + dx * (n - 1));
        assertEquals(p.y2, p.y1 + dy * (n - 1));
        for (int i = 0; i < n; i++)
        {
            int x = p.x1 + dx * i, y = p.y1 + dy * i;
            assertEquals(p.paraula.charAt(i), mapa.mapa[x][y]);
            // Each cell is encoded as x * 100 + y, which stays unique because the board is only 8
            // wide and high.
            res.add(x * 100 + y);
        }
        return res;
    }

    @Test
    public void wordsLieOnTheirLinesCrossAndBlanksAreFilled()
    {
        List<Paraula> placed = placeWords();
        // Nine letters can't fit in 8 cells along any direction, so nothing is placed.
        assertNull(mapa.colocaParaula("ABCDEFGHI", false));
        mapa.fillCelesBuides();
        Set<Integer> earlier = cells(placed.get(0));
        for (Paraula p : placed.subList(1, placed.size()))
        {
            Set<Integer> own = cells(p);
            // Each later word must share at least one cell with the words placed before it.
            assertFalse(p.paraula, Collections.disjoint(earlier, own));
            earlier.addAll(own);
        }
        for (char[] col : mapa.mapa)
        {
            for (char c : col)
            {
                assertTrue(c >= 'A' && c <= 'Z');
            }
        }
    }

    @Test
    public void comprobaParaulaFindsWordsEitherWay()
    {
        Map<Integer, Paraula> map = new HashMap<>();
        for (Paraula p : placeWords())
        {
            map.put(map.size(), p);
        }
        mapa.setParaules(map);
        for (Paraula p : map.values())
        {
            assertSame(p, mapa.comprobaParaula(new MapLine(p.x1, p.y1, p.x2, p.y2)));
            assertSame(p, mapa.comprobaParaula(new MapLine(p.x2, p.y2, p.x1, p.y1)));
        }
        assertNull(mapa.comprobaParaula(new MapLine(0, 0, 0, 0)));
    }

    @Test
    public void setLineMarksRowColumnAndDiagonals()
    {
        // A one-cell line at (3,4), indexed [x][y]: (7,4) shares its row, (3,0) its column, (5,6)
        // and (0,7) its diagonals, and (4,6) lies on none of them.
        mapa.setLine(new MapLine(3, 4, 3, 4));
        assertTrue(mapa.valids[7][4]);
        assertTrue(mapa.valids[3][0]);
        assertTrue(mapa.valids[5][6]);
        assertTrue(mapa.valids[0][7]);
        assertFalse(mapa.valids[4][6]);
        // A null line clears both the line and every valid mark.
        mapa.setLine(null);
        assertNull(mapa.getLine());
        for (boolean[] col : mapa.valids)
        {
            for (boolean v : col)
            {
                assertFalse(v);
            }
        }
    }

    @Test
    public void tempsAsString()
    {
        // 12345 is read as hundredths: 123.45 s gives 02:03, and the flag adds .45.
        assertEquals("02:03", AppUtils.tempsAsString(12345, false));
        assertEquals("02:03.45", AppUtils.tempsAsString(12345, true));
    }
}
