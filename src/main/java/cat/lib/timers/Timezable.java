package cat.lib.timers;

/**
 * Objecte que rep els avisos d'un TimerEx.
 */

public interface Timezable
{
    public void onTimer(TimerEx sender);
}
