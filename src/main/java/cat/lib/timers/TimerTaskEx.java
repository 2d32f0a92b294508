package cat.lib.timers;

import java.util.TimerTask;

/**
 * Tasca que TimerEx programa: cada execució avisa l'objecte amb el seu TimerEx.
 */

public class TimerTaskEx extends TimerTask
{
    private TimerEx timer = null;
    private Timezable timezableObject = null;


    public TimerTaskEx(TimerEx timer, Timezable timezableObject)
    {
        this.timer = timer;
        this.timezableObject = timezableObject;
    }


    @Override
    public void run()
    {
        timezableObject.onTimer(timer);
    }

}
