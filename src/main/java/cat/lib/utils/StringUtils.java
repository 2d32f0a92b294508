package cat.lib.utils;

/**
 * Funcions de text que accepten null.
 */

public class StringUtils
{
    /**
     * True for null or a text of only white space.
     */
    public static boolean isEmpty(String s)
    {
        return ((s == null) || (s.trim().length() == 0));
    }


    public static boolean isNotEmpty(String s)
    {
        return !isEmpty(s);
    }


    public static String notNull(String s)
    {
        return ((s == null) ? "" : s);
    }


    /**
     * An empty text gives null.
     */
    public static String notEmpty(String s)
    {
        return notEmpty(s, null);
    }


    public static String notEmpty(String s, String def)
    {
        return (isEmpty(s) ? def : s);
    }


    public static String toUpperCase(String s)
    {
        return ((s == null) ? null : s.toUpperCase());
    }


    /**
     * At most count chars from start; a shorter text gives what there is.
     */
    public static String copy(String s, int start, int count)
    {
        String text = notNull(s);
        int begin = Math.min(start, text.length());
        int end = Math.min(start + count, text.length());
        return text.substring(begin, end);
    }


    /**
     * The index-th field of s split at the separator; "" where there is no such field or s is null.
     */
    public static String getParam(String s, char separator, int index)
    {
        String res = "";
        int start = 0;

        if (s != null)
        {
            for (int cont1 = 0; (start != -1) && (cont1 < index); cont1++)
            {
                start = s.indexOf(separator, start);
                if (start != -1)
                {
                    start++;
                }
            }
            if (start != -1)
            {
                int end = s.indexOf(separator, start);
                res = ((end == -1) ? s.substring(start) : s.substring(start, end));
            }
        }
        return res;
    }


    /**
     * Two nulls are equal; ignoreCase compares regardless of case.
     */
    public static boolean equals(String a, String b, boolean ignoreCase)
    {
        boolean res;

        if ((a == null) || (b == null))
        {
            res = (a == b);
        }
        else
        {
            res = (ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b));
        }
        return res;
    }


    /**
     * Replaces find by replace in text, at most times occurrences (0 for all), searching from the
     * char fromIndex on.
     */
    public static String substString(String text, String find, String replace, byte times, int fromIndex)
    {
        StringBuilder res = new StringBuilder(notNull(text));
        int count = 0;
        int pos = res.indexOf(find, fromIndex);

        while ((pos != -1) && ((times == 0) || (count < times)))
        {
            res.replace(pos, pos + find.length(), replace);
            count++;
            pos = res.indexOf(find, pos + replace.length());
        }
        return res.toString();
    }

}
