package cat.lib.math;

import java.util.Random;

/**
 * Funcions de nombres aleatoris.
 */

public class RandomEx
{
    private static final Random random = new Random();


    /**
     * A random int from 0 to n - 1.
     */
    public static int random(int n)
    {
        return random.nextInt(n);
    }

}
