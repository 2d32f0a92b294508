package cat.lib.utils;

/**
 * Conversions de números a text.
 */

public class NumberToString
{
    public static String toString(int valor)
    {
        return Integer.toString(valor);
    }

}
