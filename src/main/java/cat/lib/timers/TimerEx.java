package cat.lib.timers;

import java.util.Timer;

/**
 * Clase para gestionar timers en cualquier App de forma rápida y sencilla.
 *
 * private TimerEx timer = new TimerEx();
 *
 * y para arrancar:
 *
 * timer.start(this, delay, period);
 *
 * y para parar:
 *
 * timer.stop();
 */

public class TimerEx
{
    public static final int STOPPED = 0;
    public static final int STARTED = 1;

    int status = STOPPED;
    TimerTaskEx task = null;
    Timer timer = null;


    /**
     * Ignored while a task is running. Each start creates a new Timer thread with delay and period
     * in milliseconds. A period <= 0 throws IllegalArgumentException.
     */
    public void start(Timezable timezableObject, int delay, int period)
    {
        if (task == null)
        {
            task = new TimerTaskEx(this, timezableObject);
            timer = new Timer();
            timer.scheduleAtFixedRate(task, delay, period);
            status = STARTED;
        }
    }


    public void start(Timezable timezableObject, int period)
    {
        start(timezableObject, period, period);
    }


    /**
     * Cancels the task and ends its Timer thread; start can then schedule a new one.
     */
    public void stop()
    {
        if (task != null)
        {
            task.cancel();
            timer.cancel();
            task = null;
            status = STOPPED;
        }
    }


    public int getStatus()
    {
        return status;
    }

}
