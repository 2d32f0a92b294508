/*
 * Unit tests of the cat.lib helpers: StringUtils fields and blanks, the null chain of HttpUtils
 * after a failed open, the MathEx rules, and a repeating TimerEx that must call back with itself
 * and stop cleanly.
 */
package cat.lib;

import static org.junit.Assert.*;

import cat.lib.errors.ErrorEx;
import cat.lib.math.MathEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.timers.TimerEx;
import cat.lib.utils.StringUtils;

import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class CatLibTest
{
    @Test
    public void stringUtilsFieldsBlanksAndSubstitution()
    {
        // "noEquals" has no '=', so field 1 does not exist and gives "".
        assertEquals("", StringUtils.getParam("noEquals", '=', 1));
        assertEquals("", StringUtils.getParam(null, '=', 0));
        // Split at '|', fields 0, 1 and 2 are "a.png", "package:x" and "7".
        assertEquals("7", StringUtils.getParam("a.png|package:x|7", '|', 2));
        assertTrue(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isEmpty(null));
        // A times of 1 replaces only the first "#TIME#", searching from char 0.
        assertEquals("Your time: 02:03.45", StringUtils.substString("Your time: #TIME#", "#TIME#", "02:03.45", (byte) 1, 0));
    }

    @Test
    public void malformedUrlGivesNullConnectionAndError()
    {
        ErrorEx error = new ErrorEx();
        // "apis" has no protocol, so the open fails before any connection exists.
        HttpURLConnection con = HttpUtils.requestUrlConnection("apis", HttpUtils.GET, null, null, null, 5000, error);
        assertNull(con);
        assertNotNull(error.getError());
        assertNull(HttpUtils.getInputStream(con, "apis", error));
        assertNull(HttpUtils.getSessionId(con));
        HttpUtils.disconnect(con, error);
    }

    @Test
    public void mathExRules()
    {
        assertEquals(3.14, MathEx.round(3.14159, 2), 0.0);
        // As asserted, 5 is cut to the upper bound 3, while -1 as a bound leaves that side open,
        // so -9 and 9 pass unchanged.
        assertEquals(3, MathEx.rang(5, -1, 3));
        assertEquals(-9, MathEx.rang(-9, -1, 3));
        assertEquals(9, MathEx.rang(9, 0, -1));
        // 370 degrees wraps to 10, and -370 to -10, before conversion.
        assertEquals(Math.toRadians(10), MathEx.grausToRadians(370), 1e-9);
        assertEquals(Math.toRadians(-10), MathEx.grausToRadians(-370), 1e-9);
    }

    @Test
    public void timerRepeatsUntilStopped() throws Exception
    {
        TimerEx timer = new TimerEx();
        AtomicInteger calls = new AtomicInteger();
        AtomicInteger wrongSender = new AtomicInteger();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // Released after three callbacks; the await allows 500 ms for three runs at a 10 ms
        // period.
        CountDownLatch three = new CountDownLatch(3);
        timer.start(sender ->
        {
            if (sender != timer)
            {
                wrongSender.incrementAndGet();
            }
            calls.incrementAndGet();
            thread.set(Thread.currentThread());
            three.countDown();
        }, 10);
        assertEquals(TimerEx.STARTED, timer.getStatus());
        assertTrue(three.await(500, TimeUnit.MILLISECONDS));
        timer.stop();
        assertEquals(TimerEx.STOPPED, timer.getStatus());
        // Lets a run already under way finish before the count is taken, so any later change means
        // the timer still fires.
        Thread.sleep(30);
        int afterStop = calls.get();
        Thread.sleep(100);
        assertEquals(afterStop, calls.get());
        assertEquals(0, wrongSender.get());
        // stop ends the timer's thread too
        thread.get().join(500);
        assertFalse(thread.get().isAlive());
    }
}
