package cat.lib.utils;

/**
 * Conversions de text a números, amb un valor per defecte quan el text no és vàlid.
 */

public class StringToNumber
{
    public static int intValue(String valor, int def)
    {
        int res = def;

        try
        {
            res = Integer.parseInt(valor.trim());
        }
        catch (Exception e)
        {
            res = def;
        }
        return res;
    }


    /**
     * "true" or "false" in any case; anything else gives def.
     */
    public static boolean booleanValue(String valor, boolean def)
    {
        boolean res = def;
        String text = StringUtils.notNull(valor).trim();

        if ("true".equalsIgnoreCase(text))
        {
            res = true;
        }
        else if ("false".equalsIgnoreCase(text))
        {
            res = false;
        }
        return res;
    }

}
