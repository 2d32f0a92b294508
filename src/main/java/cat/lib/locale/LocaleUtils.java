package cat.lib.locale;

import java.util.Locale;

/**
 * Funcions d'idioma.
 */

public class LocaleUtils
{
    /**
     * The two-letter language code of the locale, null for no locale.
     */
    public static String getISO1Language(Locale locale)
    {
        return ((locale == null) ? null : locale.getLanguage());
    }

}
